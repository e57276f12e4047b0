package com.altelor.nextradio.activities

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import com.altelor.nextradio.R
import com.altelor.utils.deviceinfo.LinkManager

/**
 * Shown when this device has no FM tuner and streaming is not offered in its country.
 */
class RadioNotSupportedActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_radio_not_supported)
        findViewById<View>(R.id.radioNotSupportedWhyButton).setOnClickListener {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(LinkManager().getUnsupportedUrl(this))))
        }
    }
}
