/*
 * Welcome dialog for the news feed that sets SettingsAlertDialog's shared isAnyDialogDisplaying
 * flag while it is open. Its close button clears that flag, records two news-feed promotion
 * preferences and dismisses the dialog.
 */
package com.altelor.nextradio.fragments;

import android.os.Bundle;

import com.altelor.nextradio.R;
import com.altelor.utils.AppPreferences;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;

@EFragment(R.layout.dialog_news_feed_welcome)
public class WelcomeNewsFeedDialogFragment extends StateLossDialogFragment {

    public static final String TAG = "news_feed_dialog";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(STYLE_NO_TITLE, R.style.DialogCustomTheme);
        SettingsAlertDialog.isAnyDialogDisplaying = true;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Click(R.id.dialog_nf_close_btn)
    void basicTuner_Click() {
        SettingsAlertDialog.isAnyDialogDisplaying = false;
        AppPreferences.getInstance().shouldDisplayNFPromotion(2);
        AppPreferences.getInstance().saveDisplayWelcomeNewsFeed(false);
        dismiss();
    }
}
