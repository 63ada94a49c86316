package app.debug.overlay;

import android.view.View;

import app.error.ComponentConfig;
import app.notification.LocalNotification;

import i.i.b.Intrinsics;

/**
 * Posts the captured notification through the probe view's helper, targeting the component class
 * named in the config.
 */
public final class LocalNotificationClickListener implements View.OnClickListener {
    public final ProbeView probeView;
    public final LocalNotification localNotification;
    public final ComponentConfig sdkOptions;

    public LocalNotificationClickListener(ProbeView probeView, LocalNotification localNotification, ComponentConfig componentConfig) {
        this.probeView = probeView;
        this.localNotification = localNotification;
        this.sdkOptions = componentConfig;
    }

    @Override
    public final void onClick(View view) {
        ProbeView this$0 = this.probeView;
        LocalNotification onClick$localNotification = this.localNotification;
        ComponentConfig onClick$sdkOptions = this.sdkOptions;
        Intrinsics.e(this$0, "this$0");
        Intrinsics.e(onClick$localNotification, "$localNotification");
        Intrinsics.e(onClick$sdkOptions, "$sdkOptions");
        // getComponentClass is read on every click, not once at construction, so it reflects the
        // config's value at tap time.
        this$0.helper.notifyWithAction(onClick$localNotification, onClick$sdkOptions.getComponentClass());
    }
}
