/*
 * Saves a byte buffer to a location the user picks and opens the system autofill-service settings,
 * through two activity-result launchers registered in the constructor. A caller sets pendingData
 * and launches downloadLauncher with an intent whose result carries a target URI.
 * handleDownloadResult then writes the buffer there and shows a toast, and cancel clears the
 * buffer so a later result writes nothing. The autofill settings result only fires onComplete,
 * whatever its result code.
 */
package app.util.ui

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.error.ErrorReporter
import passwatch.co.R
import java.io.IOException

class FileDownloader {
    var onComplete: (() -> Unit)? = null

    /**
     * These are the bytes written when the save result arrives; if this is null, nothing is
     * written.
     */
    var pendingData: ByteArray? = null

    private val activity: FragmentActivity
    val exceptionHandler: ErrorReporter

    val downloadLauncher: ActivityResultLauncher<Intent>

    private val autoFillLauncher: ActivityResultLauncher<Intent>

    constructor(activity: FragmentActivity, exceptionHandler: ErrorReporter) {
        this.activity = activity
        this.exceptionHandler = exceptionHandler
        downloadLauncher = activity.registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { handleDownloadResult(it) }
        autoFillLauncher = activity.registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { handleAutoFillResult(it) }
    }

    constructor(fragment: Fragment, exceptionHandler: ErrorReporter) {
        // requireActivity throws if the fragment is not attached yet.
        activity = fragment.requireActivity()
        this.exceptionHandler = exceptionHandler
        downloadLauncher = fragment.registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { handleDownloadResult(it) }
        autoFillLauncher = fragment.registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { handleAutoFillResult(it) }
    }

    /**
     * Drops the file waiting to be saved, so a later result writes nothing.
     */
    fun cancel() {
        pendingData = null
    }

    fun openAutofillSettings() {
        // The autofill settings action exists from Android O (API 26), so on earlier versions this
        // does nothing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return
        }
        val intent = Intent().apply{
            action = """android.settings.REQUEST_SET_AUTOFILL_SERVICE"""
            // The package URI names this app as the autofill service the system should offer to
            // set.
            data = Uri.parse("package:${activity.packageName}")
        }
        autoFillLauncher.launch(intent)
    }



    private fun handleDownloadResult(activityResult: ActivityResult) {
        // Result codes other than OK and CANCELED do nothing.
        if (activityResult.resultCode == Activity.RESULT_OK) {
            val uri: Uri? = activityResult.data?.data
            // An OK result that carries no URI is ignored without a message.
            if (uri != null) {
                // An I/O error in opening or writing goes to the error reporter, and an opened
                // stream is closed on every path.
                try {
                    val outputStream = activity.contentResolver.openOutputStream(uri)
                    // openOutputStream may return null, and then nothing is written.
                    if (outputStream != null) {
                        try {
                            val data = pendingData
                            // After cancel, the picked file gets no bytes and no success toast is
                            // shown.
                            if (data != null) {
                                outputStream.write(data)
                                outputStream.flush()
                                // Flush and close run before the toast, so an IOException from
                                // either reaches the catch instead of showing a false success.
                                outputStream.close()

                                Toast.makeText(
                                    activity,
                                    activity.applicationContext.getText(R.string.FILE_SAVE_SUCCESS),
                                    Toast.LENGTH_LONG
                                ).show()
                            }
                        } finally {
                            outputStream.close()
                        }
                    }
                } catch (e: IOException) {
                    exceptionHandler.reportException(e)
                }
            }
        } else if (activityResult.resultCode == Activity.RESULT_CANCELED) {
            Toast.makeText(
                activity,
                activity.applicationContext.getText(R.string.FILE_SAVE_USER_CANCEL),
                Toast.LENGTH_LONG
            ).show()
        }

    }

    private fun handleAutoFillResult(activityResult: ActivityResult) {
        // This runs for any result code, including a cancelled settings screen.
        onComplete?.invoke()
    }

}
