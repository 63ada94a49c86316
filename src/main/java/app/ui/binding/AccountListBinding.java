/*
 * Holds the views of the component_account_list layout: the inflated root plus the list, the
 * search icon, the title and the search field. inflate() builds one with a null parent and no
 * attaching, so the caller must add the root to a view hierarchy itself.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import passwatch.co.R;

public final class AccountListBinding {
    public final ConstraintLayout root;
    public final RecyclerView recyclerView;
    public final ImageView icon;
    public final TextView titleView;
    public final EditText searchField;

    /**
     * Only five of the ten parameters are kept; the rest are accepted and dropped, and inflate
     * passes null for them.
     */
    public AccountListBinding(final ConstraintLayout root, final RecyclerView recyclerView, final ConstraintLayout constraintLayout, final FrameLayout frameLayout, final TextView textView, final FrameLayout frameLayout2, final ImageView icon, final ImageView imageView, final TextView titleView, final EditText searchField) {
        this.root = root;
        this.recyclerView = recyclerView;
        this.icon = icon;
        this.titleView = titleView;
        this.searchField = searchField;
    }

    public static AccountListBinding inflate(final LayoutInflater inflater) {
        final ConstraintLayout root = (ConstraintLayout) inflater.inflate(R.layout.component_account_list, null, false);
        // findViewById returns null when an id is absent from the layout, and that null is stored
        // as it is.
        return new AccountListBinding(root, root.findViewById(R.id.recycler_view), null, null, null, null, root.findViewById(R.id.search_icon), null, root.findViewById(R.id.title_view), root.findViewById(R.id.search_field));
    }
}
