/*
 * Shows a long toast listing the keys stored in the encrypted preferences file named by the
 * config. Only the key set is printed, not the values. The file is opened again on every tap, so
 * the list reflects its current contents.
 */
package app.debug.overlay;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import app.auth.storage.EncryptedPrefs;
import app.error.ComponentConfig;
import app.error.PrefsNamed;

public final class StoredKeysToastClickListener implements View.OnClickListener {
    public final DebugOverlay probeView;
    public final ComponentConfig sdkOptions;

    public StoredKeysToastClickListener(DebugOverlay probeView, ComponentConfig componentConfig) {
        this.probeView = probeView;
        this.sdkOptions = componentConfig;
    }

    @Override
    public final void onClick(View view) {
        DebugOverlay this$0 = this.probeView;
        PrefsNamed onClick$sdkOptions = this.sdkOptions;
        Context context = this$0.getContext();
        // The 1 is Toast.LENGTH_LONG. The key set's toString produces bracketed, comma-separated
        // text, and an empty file shows as "[]".
        Toast.makeText(this$0.getContext(), EncryptedPrefs.INSTANCE.openEncryptedPrefs(context, onClick$sdkOptions.getPrefsName()).getAll().keySet().toString(), 1).show();
    }
}
