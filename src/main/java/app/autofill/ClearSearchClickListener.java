package app.autofill;

import android.view.View;

import app.ui.binding.AccountListBinding;

import com.elrilio.android.sdk.autofill.PasswordManagerAutoFillComponent;

import kotlin.jvm.internal.Intrinsics;

/**
 * Listener that clears the search field
 */
public final class ClearSearchClickListener implements View.OnClickListener {
    public final PasswordManagerAutoFillComponent component;

    public ClearSearchClickListener(final PasswordManagerAutoFillComponent component) {
        this.component = component;
    }

    /**
     * Clears the search field in the component's account list binding.
     */
    @Override
    public final void onClick(View view) {
        PasswordManagerAutoFillComponent component = this.component;
        int code = PasswordManagerAutoFillComponent.defaultCode;
        AccountListBinding binding = component.viewBinding;
        // With no binding yet, this throws UninitializedPropertyAccessException; should it return, throw null
        // raises a NullPointerException.
        if (binding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewBinding");
            throw null;
        }
        binding.searchField.setText("");
    }
}
