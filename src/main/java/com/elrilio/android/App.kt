/*
 * Registers the Spongy Castle security provider as soon as the application object is constructed,
 * before onCreate runs.
 */
package com.elrilio.android

import android.app.Application
import org.spongycastle.jce.provider.BouncyCastleProvider
import java.security.Security

class App : Application() {
    override fun onCreate() {
        super.onCreate()
    }

    init {
        Security.addProvider(BouncyCastleProvider())
    }
}
