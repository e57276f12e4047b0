package com.altelor.nextradio.fragments

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.preference.PreferenceFragmentCompat

import com.altelor.nextradio.R
import com.altelor.utils.deviceinfo.LinkManager

/**
 * The settings page (page 4 of NavigationViewPresenter). Its values live in the default shared
 * preferences under the keys the app reads: "notifications" and "useFavoritesForSeek". The
 * about entries open the pages LinkManager builds.
 */
class PrefFragment : PreferenceFragmentCompat() {

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.preference_settings, rootKey)
        val linkManager = LinkManager()
        setUpLink("faq") { linkManager.getFAQUrl(requireContext()) }
        setUpLink("help") { linkManager.getZenDeskURL(requireContext()) }
        setUpLink("privacy") { linkManager.getPrivacyUrl(requireContext()) }
        setUpLink("eula") { linkManager.getEULAUrl(requireContext()) }
    }

    private fun setUpLink(key: String, url: () -> String) {
        findPreference(key)?.setOnPreferenceClickListener {
            try {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url())))
            } catch (e: Exception) {
                e.printStackTrace()
            }
            true
        }
    }
}
