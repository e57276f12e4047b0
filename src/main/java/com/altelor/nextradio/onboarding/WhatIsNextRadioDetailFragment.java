/*
 * Builds one onboarding detail page from the arguments that newInstance packs into a Bundle:
 * title, subtitle, page position, allow-button flag, theme flag and location-permission flag. Once
 * AndroidAnnotations has injected the views, afterView reads that Bundle and fills in the texts.
 * It then chooses between the allow prompt and the preference-updated text, and picks the icon and
 * background through colorTheme or darkTheme. Taps on the background or the allow text reach the
 * hosting activity only if it implements WhatNextRadioDetailListener.
 */
package com.altelor.nextradio.onboarding;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altelor.nextradio.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.what_is_next_radio_detail_layout)
public class WhatIsNextRadioDetailFragment extends Fragment {

    /**
     * Bundle keys that newInstance writes and afterView reads back, so renaming one side alone
     * would make the reads fall back to their defaults.
     */
    private static final String TITLE_TEXT = "TITLE_TEXT";
    private static final String SUBTITLE_TEXT = "SUBTITLE_TEXT";
    private static final String POSITION = "POSITION";
    private static final String SHOW_ALLOW_BUTTON = "SHOW_ALLOW_BUTTON";
    private static final String USE_COLOR_THEME = "USE_COLOR_THEME";
    private static final String HAS_LOCATION_PREMISSION = "HAS_LOCATION_PREMISSION";
    /**
     * Assigned from the activity on each tap rather than once at attach time, and left null when
     * the host does not implement the interface.
     */
    WhatNextRadioDetailListener whatNextRadioDetailListener;

    @ViewById(R.id.whatisNextRadioBackground)
    LinearLayout background;

    @ViewById(R.id.whatIsNextRadioDetailImageView)
    ImageView detailImageView;

    @ViewById(R.id.whatIsNextRadioTitleTextview)
    TextView titleTextView;

    @ViewById(R.id.whatIsNextRadioSubTitleTextview)
    TextView subTitleTextView;

    @ViewById(R.id.whatIsNextRadioAllowTextView)
    TextView allowTextView;

    @ViewById(R.id.whatIsNextRadioLocationPrefUpdated)
    TextView locationPrefTextView;

    @AfterViews
    public void afterView() {
        // Requires arguments to have been set, which newInstance does.
        String title = getArguments().getString(TITLE_TEXT);
        String subTitle = getArguments().getString(SUBTITLE_TEXT);
        // A missing position defaults to 0, which selects the intro images in both themes.
        int position = getArguments().getInt(POSITION, 0);
        boolean showAllowButton = getArguments().getBoolean(SHOW_ALLOW_BUTTON, false);
        boolean hasLocationPremission = getArguments().getBoolean(HAS_LOCATION_PREMISSION, false);

        titleTextView.setText(title);
        subTitleTextView.setText(subTitle);

        // With the allow path on, locationCheck picks either the prompt or the updated-preference
        // text; otherwise the prompt is just removed from layout.
        if (showAllowButton) {
            locationCheck(hasLocationPremission);
        } else {
            allowTextView.setVisibility(View.GONE);
        }


        // A missing flag reads as false, so the page falls back to the dark theme.
        if (getArguments().getBoolean(USE_COLOR_THEME)) {
            colorTheme(position, showAllowButton);

        } else {

            darkTheme(position, showAllowButton);
        }

    }

    @Click(R.id.whatisNextRadioBackground)
    public void onBackGroundClicked() {

        // The instanceof test is false for a null activity, so a tap after detaching does nothing.
        if (getActivity() instanceof WhatNextRadioDetailListener) {
            whatNextRadioDetailListener = (WhatNextRadioDetailListener) getActivity();
            whatNextRadioDetailListener.onScreenTapped();

        }
    }

    @Click(R.id.whatIsNextRadioAllowTextView)
    public void onAllowLocationClicked() {

        if (getActivity() instanceof WhatNextRadioDetailListener) {
            whatNextRadioDetailListener = (WhatNextRadioDetailListener) getActivity();
            whatNextRadioDetailListener.onClicked();

        }
    }


    private void locationCheck(boolean hasLocationPremission) {

        if (hasLocationPremission) {
            showLocationPrefTextView();
        } else {
            // Made visible explicitly because the page may start with the prompt hidden.
            allowTextView.setVisibility(View.VISIBLE);
            allowTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (getActivity() instanceof WhatNextRadioDetailListener) {
                        whatNextRadioDetailListener = (WhatNextRadioDetailListener) getActivity();
                        whatNextRadioDetailListener.onClicked();


                    }

                }
            });
        }
    }


    /**
     * The dark background is the same on every page and only the icon changes. For example,
     * position 2 with the allow button shows the location icon, and position 2 without it shows
     * headphones. Positions outside 0 to 3 keep whatever image the layout declares.
     */
    private void darkTheme(int position, boolean showAllowButton) {
        background.setBackgroundResource(R.drawable.onboarding_nextradio_darkbackground);
        switch (position) {
            case 0:
                detailImageView.setImageResource(R.drawable.whatisnextradiodarkintroicon);
                break;
            case 1:
                detailImageView.setImageResource(R.drawable.whatisnextradiodarkmusicicon);
                break;
            case 2:
                if (showAllowButton) {
                    detailImageView.setImageResource(R.drawable.whatisnextradiodarklocationicon);
                } else {
                    detailImageView.setImageResource(R.drawable.whatisnextradiodarkheadphoneicon);
                }
                break;
            case 3:
                detailImageView.setImageResource(R.drawable.whatisnextradiodarklocationicon);
                break;
        }

    }

    /**
     * Here the icon and background change together per position, and the position 2 choice depends
     * on showAllowButton the same way as in darkTheme.
     */
    private void colorTheme(int position, boolean showAllowButton) {

        switch (position) {
            case 0:
                detailImageView.setImageResource(R.drawable.whatisnextradiocolorintroicon);
                background.setBackgroundResource(R.drawable.whatisnextradiocolorintrobackground);
                break;
            case 1:
                detailImageView.setImageResource(R.drawable.whatisnextradiocolormusicicon);
                background.setBackgroundResource(R.drawable.whatisnextradiocolormusicbackground);

                break;
            case 2:
                if (showAllowButton) {
                    detailImageView.setImageResource(R.drawable.whatisnextradiocolorlocationicon);
                    background.setBackgroundResource(R.drawable.whatisnextradiocolorlocationbackground);
                } else {
                    detailImageView.setImageResource(R.drawable.whatisnextradiocolorheadphoneicon);
                    background.setBackgroundResource(R.drawable.whatisnextradiocolorheadphonebackground);
                }
                break;
            case 3:
                detailImageView.setImageResource(R.drawable.whatisnextradiocolorlocationicon);
                background.setBackgroundResource(R.drawable.whatisnextradiocolorlocationbackground);
                break;
        }
    }


    /**
     * Called by afterView when permission is already held; it swaps the allow prompt for the
     * confirmation text.
     */
    public void showLocationPrefTextView() {
        allowTextView.setVisibility(View.GONE);
        locationPrefTextView.setVisibility(View.VISIBLE);
    }

    /**
     * The fifth argument is stored under SHOW_ALLOW_BUTTON and read back as showAllowButton. The
     * instance is the generated WhatIsNextRadioDetailFragment_ subclass, which performs the view
     * binding and click wiring.
     */
    public static WhatIsNextRadioDetailFragment newInstance(String titleId, String subTitleID, int position, boolean hideAllowButton, boolean useColorTheme, boolean hasLocationPremission) {
        Bundle args = new Bundle();
        args.putString(TITLE_TEXT, titleId);
        args.putString(SUBTITLE_TEXT, subTitleID);
        args.putInt(POSITION, position);
        args.putBoolean(SHOW_ALLOW_BUTTON, hideAllowButton);
        args.putBoolean(USE_COLOR_THEME, useColorTheme);
        args.putBoolean(HAS_LOCATION_PREMISSION, hasLocationPremission);

        WhatIsNextRadioDetailFragment fragment = new WhatIsNextRadioDetailFragment_();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Implemented by the hosting activity: onClicked for the allow text, onScreenTapped for taps
     * on the background.
     */
    public interface WhatNextRadioDetailListener {
        void onClicked();

        void onScreenTapped();
    }
}
