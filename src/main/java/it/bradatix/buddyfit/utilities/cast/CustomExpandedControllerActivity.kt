package it.bradatix.buddyfit.utilities.cast

import android.view.Menu

import com.google.android.gms.cast.framework.CastButtonFactory
import com.google.android.gms.cast.framework.media.widget.ExpandedControllerActivity

import it.bradatix.buddyfit.R

/**
 * The full-screen remote control of a cast replay (and the target of the cast notification), with
 * the cast button in its bar to leave the device.
 */
class CustomExpandedControllerActivity : ExpandedControllerActivity() {

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        menuInflater.inflate(R.menu.expanded_controller, menu)
        CastButtonFactory.setUpMediaRouteButton(this, menu, R.id.media_route_menu_item)
        return true
    }
}
