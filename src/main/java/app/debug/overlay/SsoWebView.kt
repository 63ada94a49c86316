/*
 * A FrameLayout that inflates the sso_window layout, holds its toolbar and web view in a binding,
 * and gives callers the web view through getWebView. The toolbar's navigation click goes to an
 * SsoBackClickListener that is given this view.
 */
package app.debug.overlay

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.appcompat.widget.Toolbar
import app.ui.binding.WebViewBinding
import passwatch.co.R

class SsoWebView : FrameLayout {

    private val binding: WebViewBinding
    var ssoBackButtonPressedListener: (() -> Unit)? = null

    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
        // Inflated with no parent, the layout's root loses its XML layout params. addView below
        // then gives it FrameLayout's default MATCH_PARENT in both directions.
        val view = LayoutInflater.from(context).inflate(R.layout.sso_window, null, false)
        val ssoToolbar = view.findViewById<Toolbar>(R.id.sso_toolbar) ?: throw NullPointerException("Missing required view with ID: ${view.resources.getResourceName(R.id.sso_toolbar)}")
        val ssoWebview = view.findViewById<WebView>(R.id.sso_webview) ?: throw NullPointerException("Missing required view with ID: ${view.resources.getResourceName(R.id.sso_webview)}")
        binding = WebViewBinding(view as FrameLayout, ssoToolbar, ssoWebview)
        ssoToolbar.setNavigationOnClickListener(SsoBackClickListener(this))
        addView(binding.container)

    }

    fun getWebView() = binding.webView
}
