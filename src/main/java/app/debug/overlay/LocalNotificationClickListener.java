/*
 * The overlay, notification and config are all captured when the handler is created. Each tap
 * therefore reposts the same notification through the overlay's scheduler. The target component
 * class is read from the config on every tap instead of being cached.
 */
package app.debug.overlay;

import android.view.View;

import app.error.ComponentConfig;
import app.notification.LocalNotification;

/**
 * Posts the captured notification through the overlay's NotificationScheduler, targeting the component class
 * named in the config.
 */
public final class LocalNotificationClickListener implements View.OnClickListener {
    public final DebugOverlay probeView;
    public final LocalNotification localNotification;
    public final ComponentConfig sdkOptions;

    public LocalNotificationClickListener(DebugOverlay probeView, LocalNotification localNotification, ComponentConfig componentConfig) {
        this.probeView = probeView;
        this.localNotification = localNotification;
        this.sdkOptions = componentConfig;
    }

    @Override
    public final void onClick(View view) {
        DebugOverlay this$0 = this.probeView;
        LocalNotification onClick$localNotification = this.localNotification;
        ComponentConfig onClick$sdkOptions = this.sdkOptions;
        // The scheduler is fetched from the overlay at click time, so it must already be available
        // whenever the button can be pressed.
        this$0.getNotificationScheduler().schedule(onClick$localNotification, onClick$sdkOptions.getComponentClass());
    }
}
