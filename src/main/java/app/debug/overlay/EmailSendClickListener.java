/*
 * On every tap, asks the overlay's password manager component to log in with a fixed Credentials
 * pair built in place. Each tap sends a fresh, identical login request.
 */
package app.debug.overlay;

import android.view.View;

import app.auth.model.Credentials;

public final class EmailSendClickListener implements View.OnClickListener {
    public final DebugOverlay probeView;

    public EmailSendClickListener(DebugOverlay probeView) {
        this.probeView = probeView;
    }

    @Override
    public final void onClick(View view) {
        DebugOverlay this$0 = this.probeView;
        this$0.getPwmComponent().login(new Credentials("qa.user@mail.example", "qa.user@mail.exampleqa.user@mail.example"));
    }
}
