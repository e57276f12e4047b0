package com.altelor.nextradio.activities

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import com.altelor.nextradio.R
import com.altelor.utils.ActivityHelper
import com.altelor.utils.deviceinfo.LinkManager

/**
 * The licence agreement and privacy policy, shown before onboarding where the country asks for
 * them. Accepting goes on to the welcome screen.
 */
class TermsAndPrivacyActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_terms_and_privacy)
        val linkManager = LinkManager()
        findViewById<View>(R.id.termsEulaLink).setOnClickListener { openLink(linkManager.getEULAUrl(this)) }
        findViewById<View>(R.id.termsPrivacyLink).setOnClickListener { openLink(linkManager.getPrivacyUrl(this)) }
        findViewById<View>(R.id.termsAcceptButton).setOnClickListener { ActivityHelper.navigateToWelcomePage(this) }
    }

    private fun openLink(url: String) {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }
}
