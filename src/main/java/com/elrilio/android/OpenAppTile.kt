/*
 * Quick Settings tile that shows as active whenever the panel is visible, and that opens
 * MainActivity and collapses the panel when tapped.
 */
package com.elrilio.android

import android.annotation.TargetApi
import android.content.Intent
import android.os.Build
import android.service.quicksettings.Tile
import android.service.quicksettings.TileService

@TargetApi(Build.VERSION_CODES.N)
class OpenAppTile : TileService() {
    override fun onStartListening() {
        qsTile.state = Tile.STATE_ACTIVE
        // Setting the state alone does not redraw the tile; updateTile pushes it to the system UI.
        qsTile.updateTile()
        super.onStartListening()
    }

    override fun onClick() {
        super.onClick()
        val newIntent = Intent(applicationContext, MainActivity::class.java)
        // A service has no task of its own, so starting an activity from it needs
        // FLAG_ACTIVITY_NEW_TASK.
        newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivityAndCollapse(newIntent)
    }
}
