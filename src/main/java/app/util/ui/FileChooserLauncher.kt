/*
 * Registers an activity-result launcher on an activity or fragment and routes picked files back to
 * a waiting WebView callback. FileChooserClient stores filePathCallback and then launches the
 * picker. When the result arrives, the parsed URIs are delivered once and the callback is cleared.
 */
package app.util.ui

import android.content.Intent
import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

class FileChooserLauncher{
    var filePathCallback: ValueCallback<Array<Uri>>? = null

    /**
     * Registration runs in the constructor, which androidx requires to happen before the owner
     * reaches the started state.
     */
    constructor( activity: FragmentActivity ){
        fileChooserLauncher = activity.registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { handleImportResult(it) }
    }
    constructor( fragment: Fragment ){
        fileChooserLauncher = fragment.registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ){ handleImportResult(it) }
    }

    val fileChooserLauncher: ActivityResultLauncher<Intent>

    private fun handleImportResult(activityResult: ActivityResult) {
        // A result that arrives with no waiting callback is dropped.
        val callback = (filePathCallback ?:return)
        callback.onReceiveValue(
            WebChromeClient.FileChooserParams.parseResult(
                activityResult.resultCode,
                activityResult.data
            )
        )


        // Clearing the callback stops a later result from answering a callback that has already
        // been answered.
        filePathCallback = null
    }
}
