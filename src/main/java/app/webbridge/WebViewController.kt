/*
 * Builds a web view inside its container, limits file, content and mixed-content access, and
 * installs itself as the client so that page loads and navigations reach two callbacks. Each
 * navigation whose URL starts with baseUrl goes to onUrlMatched, and each finished page's URL goes
 * to onPageLoaded. Navigation itself is never blocked.
 */
package app.webbridge

import android.content.Context
import android.os.Build
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import app.debug.overlay.SsoWebView
import app.util.ui.ConsoleSilencer

/*
 * Sets up a WebView and reports finished pages and URLs starting
 * with the base URL to the registered callbacks.
 */
class WebViewController(context: Context) : WebViewClient() {
    /**
     * Prefix compared with each navigation URL; set it before loading pages.
     */
    var baseUrl = ""
    var onUrlMatched: ((String) -> Unit)? = null
    var onPageLoaded: ((String) -> Unit)? = null
    val container: SsoWebView = SsoWebView(context)
    val webView: WebView = container.getWebView()

    init {
        // Without this, the overrides below would never be called.
        webView.setWebViewClient(this)
        val webSettings = webView.settings
        webSettings.run {
            javaScriptEnabled = true
            domStorageEnabled = true
            @Suppress("DEPRECATION")
            setAppCacheEnabled(false)
            @Suppress("DEPRECATION")
            setRenderPriority(WebSettings.RenderPriority.HIGH)
            setAllowFileAccess(false)
            setAllowContentAccess(false)
            @Suppress("DEPRECATION")
            setAllowFileAccessFromFileURLs(false)
            @Suppress("DEPRECATION")
            setAllowUniversalAccessFromFileURLs(false)
            // Blocks insecure subresources on secure pages.
            mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        }
        webView.setLayerType(android.view.View.LAYER_TYPE_HARDWARE, null)
        webView.setWebChromeClient(ConsoleSilencer())
        webView.settings.userAgentString =
            "Mozilla/5.0 (Linux; Android) AppleWebKit/537.36 (KHTML, like Gecko)"
    }

    /**
     * Null URLs are skipped, and the callback runs before the default handling.
     */
    override fun onPageFinished(view: WebView?, url: String?) {
        url?.let { onPageLoaded?.invoke(it) }
        super.onPageFinished(view, url)
    }

    @Suppress("DEPRECATION")
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        // On API 24 and up, the request overload does the matching and its super call lands here,
        // so this guard stops a second report.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            if (url.toString().startsWith(baseUrl)) {
                this.onUrlMatched?.let { it(url.toString()) }
            }
        }
        // The default returns false, so the web view still loads the URL.
        return super.shouldOverrideUrlLoading(view, url)
    }

    override fun shouldOverrideUrlLoading(
        view: WebView?,
        request: WebResourceRequest?
    ): Boolean {
        if (request != null && request.url.toString().startsWith(baseUrl)) {
            this.onUrlMatched?.let { it(request.url.toString()) }
        }
        return super.shouldOverrideUrlLoading(view, request)
    }
}
