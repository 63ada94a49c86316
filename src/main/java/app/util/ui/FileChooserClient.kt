/*
 * Answers a WebView file-chooser request by widening the system chooser intent to any file type
 * and handing it, together with the page's callback, to a shared FileChooserLauncher, whose result
 * handler later answers the page.
 */
package app.util.ui

import android.content.Intent
import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView

class FileChooserClient( val fileChooserHolder: FileChooserLauncher ) : WebChromeClient() {

    override fun onShowFileChooser(
        view: WebView?,
        filePathCallback: ValueCallback<Array<Uri>>,
        params: FileChooserParams?
    ): Boolean {
        try {

            val intent = params?.createIntent()
            intent?.type = "*/*"
            intent?.removeExtra(Intent.EXTRA_MIME_TYPES)

            // The callback is stored before launching so the result handler has a target when the
            // picker returns.
            fileChooserHolder.filePathCallback = filePathCallback
            fileChooserHolder.fileChooserLauncher.launch(intent)
        }
        catch (exception: Exception) {
            // Returning false tells the WebView that no chooser was shown.
            return false
        }
        return true
    }

}
