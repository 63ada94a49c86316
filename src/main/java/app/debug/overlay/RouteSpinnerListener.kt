/*
 * Navigates the overlay's component to the route chosen in the spinner, using the selected
 * position as an index into Routes.ROUTES.
 */
package app.debug.overlay

import android.view.View
import android.widget.AdapterView
import app.routes.Routes

class RouteSpinnerListener(private val overlay: DebugOverlay) : AdapterView.OnItemSelectedListener {
  override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
    overlay.pwmComponent.navigateTo(Routes.ROUTES[position])
  }

  override fun onNothingSelected(parent: AdapterView<*>?) {
  }
}
