/*
 * Shows either the autofill component's results list or its title view, never both, based on the
 * Int it receives.
 */
package app.autofill

import android.view.View
import com.elrilio.android.sdk.autofill.PasswordManagerAutoFillComponent

class VisibilityToggle(private val component: PasswordManagerAutoFillComponent) :
     Function1<Int, Unit> {

    // A value of 0 hides the list and shows the title view instead
    override operator fun invoke(visibility: Int) {
        if (visibility == 0) {
            component.viewBinding.recyclerView.visibility = View.GONE
            component.viewBinding.titleView.visibility = View.VISIBLE
        } else {
            // Any nonzero value, negatives included, shows the list and hides the title.
            component.viewBinding.recyclerView.visibility = View.VISIBLE
            component.viewBinding.titleView.visibility = View.GONE
        }
    }
}
