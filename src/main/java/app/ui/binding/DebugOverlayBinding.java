/*
 * Holds the views of the debug overlay layout. They are looked up once by id when bind is called,
 * so callers reach each control through a field instead of searching the tree again. A caller
 * inflates the layout, passes its root to bind and wires the returned fields.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import passwatch.co.R;

/**
 * Views of the debug overlay: the fab, the panel it shows and hides, and one control per debug
 * action.
 */
public final class DebugOverlayBinding {
    public final FrameLayout root;
    public final FloatingActionButton debugFab;
    public final View debugOverlay;
    public final Button hideButton;
    public final Button logoutButton;
    public final Button backButton;
    public final Button resumeButton;
    public final Button testLoginButton;
    public final Button resetReviewButton;
    public final Button notificationButton;
    public final Button storedKeysButton;
    public final EditText inputField;
    public final Button sendButton;
    public final Spinner routeSpinner;
    public final Button ssoButton;
    public final Button currentScreenButton;

    /**
     * Private, so bind is the only way to create one.
     */
    private DebugOverlayBinding(final View root) {
        // The root must be a FrameLayout; any other view throws ClassCastException here.
        this.root = (FrameLayout) root;
        // findViewById searches the root's whole subtree. An id missing from the layout leaves its
        // field null. A view whose type differs from the field's type throws ClassCastException
        // when assigned.
        this.debugFab = root.findViewById(R.id.debug_fab);
        this.debugOverlay = root.findViewById(R.id.debug_overlay);
        this.hideButton = root.findViewById(R.id.debug_hide);
        this.logoutButton = root.findViewById(R.id.debug_logout);
        this.backButton = root.findViewById(R.id.debug_back);
        this.resumeButton = root.findViewById(R.id.debug_resume);
        this.testLoginButton = root.findViewById(R.id.debug_test_login);
        this.resetReviewButton = root.findViewById(R.id.debug_reset_review);
        this.notificationButton = root.findViewById(R.id.debug_notification);
        this.storedKeysButton = root.findViewById(R.id.debug_stored_keys);
        this.inputField = root.findViewById(R.id.debug_input_field);
        this.sendButton = root.findViewById(R.id.debug_send);
        this.routeSpinner = root.findViewById(R.id.debug_route_spinner);
        this.ssoButton = root.findViewById(R.id.debug_sso);
        this.currentScreenButton = root.findViewById(R.id.debug_current_screen);
    }

    public static DebugOverlayBinding bind(final View root) {
        return new DebugOverlayBinding(root);
    }
}
