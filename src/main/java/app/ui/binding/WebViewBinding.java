/*
 * Bundles a container frame, its toolbar and the web view so a screen reaches them as fields; all
 * three arguments are stored as given.
 */
package app.ui.binding;

import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;

public final class WebViewBinding {
    public final FrameLayout container;
    public final Toolbar toolbar;
    public final WebView webView;

    public WebViewBinding(final FrameLayout container, final Toolbar toolbar, final WebView webView) {
        this.container = container;
        this.toolbar = toolbar;
        this.webView = webView;
    }
}
