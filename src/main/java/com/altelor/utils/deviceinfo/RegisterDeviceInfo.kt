/*
 * Prepares the radio SDK. doSDKInitInBackground then starts device registration and a
 * GDPR-approval lookup, and saves the lookup result to AppPreferences. Both doSDKInitInBackground
 * and initDevice call initSdkObjects first. All subscriptions started here go into one shared
 * CompositeDisposable, which killRegisterDeviceInstance clears.
 */
package com.altelor.utils.deviceinfo

import android.content.Context
import android.util.Log
import com.altelor.nextradio.NextRadioApplication
import com.altelor.radioadapters.AdapterListing
import com.altelor.sdk.androidSDK.NextRadioAndroid
import com.altelor.sdk.androidSDK.ext.DeviceDescriptor
import com.altelor.utils.AppPreferences
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

object RegisterDeviceInfo {

    /**
     * Holds every subscription started by this object, so one clear() call can cancel them all.
     */
    private val disposable = CompositeDisposable()


    /**
     * Saves a detected radio source name only when none is stored yet, so an existing choice is
     * kept. It then initialises the SDK with whatever name is stored.
     */
    private fun initSdkObjects() {
        if (AppPreferences.getInstance()
                        .radioSourceName
                        .isEmpty()
        ) {
            AppPreferences.getInstance()
                    .saveRadioSourceName(
                            AdapterListing.getFMRadioImplementationString(NextRadioApplication.getInstance() as Context)
                    )
        }
        NextRadioApplication.getInstance()
                .initSDK(AppPreferences.getInstance().radioSourceName)
    }


    fun doSDKInitInBackground() {
        initSdkObjects()
        registerDevice()
        initForGDPRState()
    }

    fun initDevice() {
        initSdkObjects()

        DeviceDescriptor.getAdID()
    }


     private fun registerDevice(){
        disposable.add(NextRadioAndroid.getInstance()
                .registerDevice()
                .subscribe(
                        { isRegistered -> Log.d("Register", "accept: $isRegistered") },
                        { throwable -> throwable.printStackTrace() }
                )
        )
    }

    /**
     * Asks the station API whether this device's country is GDPR approved; the client answers its
     * own fallback when the call fails. Either is stored.
     */
    private fun initForGDPRState() {
        val tagAPI = NextRadioAndroid.getInstance().core.tagAPI
        val sdkVersion = DeviceDescriptor(NextRadioApplication.getInstance()).deviceVersionCode
        // fromCallable defers the blocking API call so that subscribeOn can move it to the IO
        // scheduler. A failure only prints the stack trace and leaves the saved GDPR state
        // unchanged.
        disposable.add(Observable.fromCallable { tagAPI.initForGDPRState(sdkVersion) }
                .subscribeOn(Schedulers.io())
                .subscribe(
                        { gdpr -> AppPreferences.getInstance().saveGDPRState(gdpr.gdprApproved) },
                        { throwable -> throwable.printStackTrace() }
                )
        )
    }

    fun killRegisterDeviceInstance(){
        // clear() rather than dispose() cancels running work but keeps the container usable, so
        // later calls can still add new subscriptions.
        disposable.clear()

    }


}
