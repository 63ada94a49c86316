/*
 * Logs the overlay's component in with a pairing id and shows any thrown exception as a long
 * toast.
 */
package app.debug.overlay

import android.widget.Toast

class SendTextTask(private val overlay: DebugOverlay, private val pairingId: String) {
  suspend fun send() {
    try {
      overlay.pwmComponent.loginWithPairingId(pairingId, "usa")
    } catch (ex: Exception) {
      // A null exception message appears as "Error: null".
      Toast.makeText(overlay.context, "Error: ${ex.message}", Toast.LENGTH_LONG).show()
    }
  }
}
