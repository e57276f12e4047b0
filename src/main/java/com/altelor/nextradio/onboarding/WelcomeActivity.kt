/*
 * Hosts the onboarding pager and runs the location step that ends onboarding. onCreate starts SDK
 * init in the background, registers this activity for permission callbacks, and wires the adapter,
 * indicator and page transformer. A welcome page calls onLocationSelected, which either shows
 * LocationDialogFragment or asks for location permission. The permission answer comes back through
 * onRequestPermissionsResult into PermissionUtil and then onLocationPermissionRequested. The
 * dialog reports back through onLocationStationsLoaded or onNoStationFound, and both can hand off
 * to ActivityHelper.finishUpStationSelection.
 */
package com.altelor.nextradio.onboarding

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import com.altelor.nextradio.R
import com.altelor.nextradio.adapters.WelcomePagerAdapter
import com.altelor.nextradio.fragments.LocationDialogFragment
import com.altelor.nextradio.imageloaders.transformation.WelComePageTransformer
import com.altelor.nextradio.listeners.OnWelComeClickListener
import com.altelor.utils.ActivityHelper
import com.altelor.utils.AppPreferences
import com.altelor.utils.NRUtils
import com.altelor.utils.NetworkUtils
import com.altelor.utils.PermissionUtil
import com.altelor.utils.deviceinfo.RegisterDeviceInfo
import android.support.v4.view.ViewPager
import me.relex.circleindicator.CircleIndicator

/**
 * WelCome Screen
 */
class WelcomeActivity : AppCompatActivity(), OnWelComeClickListener,
        PermissionUtil.OnPermissionRequestListener, LocationDialogFragment.OnLocationDialogListener {

    /**
     * Lazy so the lookup runs after setContentView; these views must not be touched before
     * onCreate has set the layout.
     */
    private val welcomeViewpager by lazy { findViewById<ViewPager>(R.id.welcomeViewpager) }
    private val circleIndicator by lazy { findViewById<CircleIndicator>(R.id.circleIndicator) }

    override fun onLocationStationsLoaded() {
        ActivityHelper.finishUpStationSelection(this, false, false)
    }

    /**
     * Three outcomes: with permission, network, an incompatible device and isNoStationsAtAll
     * false, the dialog is shown again; otherwise, being online or having a compatible device
     * finishes with the first flag true; if neither applies, nothing happens and the user stays
     * here.
     */
    override fun onNoStationFound(isNoStationsAtAll: Boolean) {
        val fusedLocation = PermissionUtil.getInstance().isLocationPermissionGranted(this) && NetworkUtils.isNetworkConnectionAvailable(this)
        if (fusedLocation && !AppPreferences.getInstance().isDeviceCompatible && !isNoStationsAtAll) {
            displayLocationDialog()
            return
        }
        if (NetworkUtils.isNetworkConnectionAvailable(this) || AppPreferences.getInstance().isDeviceCompatible) {
            ActivityHelper.finishUpStationSelection(this, true, false)
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_welcome)
        RegisterDeviceInfo.doSDKInitInBackground()
        PermissionUtil.getInstance().setPermissionListener(this)
        welcomeViewpager.adapter = WelcomePagerAdapter(supportFragmentManager)
        circleIndicator.setViewPager(welcomeViewpager)
        // The true argument makes the pager draw pages in reverse order while
        // WelComePageTransformer animates them.
        welcomeViewpager.setPageTransformer(true, WelComePageTransformer())
        // On an incompatible device only the dots are hidden; the pager itself still swipes.
        if (!AppPreferences.getInstance().isDeviceCompatible) {
            circleIndicator.visibility = View.GONE
        }
    }

    override fun onResume() {
        super.onResume()
        NRUtils.setUpOrientation(this)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>,
                                            grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // A NoSuchMethodError from PermissionUtil is printed and swallowed, in which case no
        // onLocationPermissionRequested callback follows.
        try {
            PermissionUtil.getInstance().onRequestPermissionsResult(requestCode,
                    permissions,
                    grantResults,
                    this,
                    true)
        } catch (e: NoSuchMethodError) {
            e.printStackTrace()
        }

    }


    override fun onAudioPermissionRequested(isAccepted: Boolean) {

    }

    /**
     * The dialog opens whether or not permission was granted, so the flow continues after a
     * denial.
     */
    override fun onLocationPermissionRequested(isAccepted: Boolean) {
        displayLocationDialog()
    }

    override fun onStoragePermissionRequested(isAccepted: Boolean) {

    }

    /**
     * The dialog opens directly when permission is held or no prompt is required; only when a
     * prompt is needed is permission requested, and the dialog then follows from
     * onLocationPermissionRequested.
     */
    override fun onLocationSelected() {
        if (PermissionUtil.getInstance().isLocationPermissionGranted(this)) {
            displayLocationDialog()
        } else if (PermissionUtil.getInstance().isLocationPromptRequiredToShow) {
            PermissionUtil.getInstance().requestLocationPermission(this)
        } else {
            displayLocationDialog()
        }
    }

    private fun displayLocationDialog() {
        // Skipped while finishing; showAllowingStateLoss lets it open even after state has been
        // saved, and any exception is printed rather than thrown.
        if (!this@WelcomeActivity.isFinishing) {
            try {
                val dialog = LocationDialogFragment.getInstance(true, true)
                dialog.showAllowingStateLoss(supportFragmentManager, "locationDialog")
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    /**
     * Back steps to the previous welcome page, and only on the first page does it leave the
     * activity.
     */
    override fun onBackPressed() {
        if (welcomeViewpager.currentItem == 0) {
            super.onBackPressed()
        } else {
            welcomeViewpager.currentItem = welcomeViewpager.currentItem - 1
        }
    }
}
