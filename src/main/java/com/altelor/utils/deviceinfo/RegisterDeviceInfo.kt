package com.altelor.utils.deviceinfo

import android.content.Context
import android.util.Log
import com.altelor.nextradio.NextRadioApplication
import com.altelor.radioadapters.AdapterListing
import com.altelor.sdk.androidSDK.NextRadioAndroid
import com.altelor.sdk.androidSDK.ext.DeviceDescriptor
import com.altelor.utils.AppPreferences
import io.reactivex.disposables.CompositeDisposable

object RegisterDeviceInfo {

    private val disposable = CompositeDisposable()


    /**
     * Keeps a radio source name already stored and saves the detected FM implementation only when
     * none is stored. The SDK is then always started with the stored name.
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
    }

    fun initDevice() {
        initSdkObjects()

        DeviceDescriptor.getAdID()
    }


     private fun registerDevice(){
        // The subscription is held in the shared container so killRegisterDeviceInstance can
        // cancel it. The result and any error are only logged.
        disposable.add(NextRadioAndroid.getInstance()
                .registerDevice()
                .subscribe(
                        { isRegistered -> Log.d("Register", "accept: $isRegistered") },
                        { throwable -> throwable.printStackTrace() }
                )
        )
    }

    fun killRegisterDeviceInstance(){
        // clear() disposes pending subscriptions but leaves the container usable, so later
        // registerDevice calls still work.
        disposable.clear()

    }


}
