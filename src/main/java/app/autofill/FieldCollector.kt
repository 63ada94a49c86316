/*
 * Finds the login fields on a screen that is to be autofilled. collectFields walks every window's
 * view tree depth first. It classifies each node that has an AutofillId by its declared autofill
 * hints, or else by its input type. On the way it records the first web domain it sees. domain is
 * only filled as a side effect of collectFields, so read it afterwards.
 */
package app.autofill

import android.app.assist.AssistStructure
import android.text.InputType
import android.view.View
import android.view.autofill.AutofillId

/**
 * Walks a screen's view structure for the username and password fields and the web domain.
 */
class FieldCollector(private val structure: AssistStructure) {
    var domain: String? = null
        private set

    /**
     * Maps each field's hint ("username", "emailAddress" or "password") to its AutofillId.
     */
    fun collectFields(): Map<String, AutofillId> {
        // If two fields share a hint, the later one in the walk wins. The map keeps the key's
        // first position but takes the later AutofillId.
        val fields = LinkedHashMap<String, AutofillId>()
        for (index in 0 until structure.windowNodeCount) {
            collect(structure.getWindowNodeAt(index).rootViewNode, fields)
        }
        return fields
    }

    private fun collect(node: AssistStructure.ViewNode, fields: MutableMap<String, AutofillId>) {
        // Parents are visited before children, so the domain comes from the outermost node that
        // has one; once set, it stays set across later calls.
        if (domain == null) domain = node.webDomain
        val id = node.autofillId
        // Nodes without an AutofillId cannot be filled and are skipped, but their children are
        // still walked.
        if (id != null) hintOf(node)?.let { fields[it] = id }
        for (index in 0 until node.childCount) collect(node.getChildAt(index), fields)
    }

    private fun hintOf(node: AssistStructure.ViewNode): String? {
        // Declared hints win over the input type. A hint outside HINTS, such as phone, is passed
        // over in favour of the next one.
        node.autofillHints?.firstOrNull { it in HINTS }?.let { return it }
        // For example, inputType 0x81 is TYPE_CLASS_TEXT with TYPE_TEXT_VARIATION_PASSWORD, so it
        // is a password field. A plain text field (0x1) gives null and is found only through a
        // username hint.
        val variation = node.inputType and InputType.TYPE_MASK_VARIATION
        return when {
            // A web page's input has no Android input type: its html type tells its kind.
            node.inputType and InputType.TYPE_MASK_CLASS != InputType.TYPE_CLASS_TEXT ->
                when (node.htmlInfo?.attributes?.firstOrNull { it.first == "type" }?.second) {
                    "password" -> View.AUTOFILL_HINT_PASSWORD
                    "email" -> View.AUTOFILL_HINT_EMAIL_ADDRESS
                    else -> null
                }
            variation == InputType.TYPE_TEXT_VARIATION_PASSWORD ||
                variation == InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD -> View.AUTOFILL_HINT_PASSWORD
            variation == InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS ||
                variation == InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS -> View.AUTOFILL_HINT_EMAIL_ADDRESS
            else -> null
        }
    }

    companion object {
        private val HINTS = setOf(
            View.AUTOFILL_HINT_USERNAME,
            View.AUTOFILL_HINT_EMAIL_ADDRESS,
            View.AUTOFILL_HINT_PASSWORD
        )
    }
}
