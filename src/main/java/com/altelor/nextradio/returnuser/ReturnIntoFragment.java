/*
 * Shows one page of the returning-user intro. The position passed to newInstance picks a
 * ReturnUserData entry, whose image, title and description fill the views once they are bound. The
 * listen button closes the hosting activity, shows a loading dialog, records the
 * completed-onboarding attribute, marks the tutorial as shown and requests hot stations.
 */
package com.altelor.nextradio.returnuser;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.altelor.nextradio.R;
import com.altelor.nextradio.nranalytics.AnalyticEvents;
import com.altelor.nextradio.nranalytics.AnalyticHelper;
import com.altelor.nextradio.util.ActivityHelper;
import com.altelor.sdk.androidSDK.NextRadioAndroid;
import com.altelor.utils.AppPreferences;
import com.altelor.utils.viewutils.ViewPressEffectHelper;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_return_into)
public class ReturnIntoFragment extends Fragment {
    @ViewById(R.id.title_text_view)
    public TextView title_text_view;
    @ViewById(R.id.display_image_view)
    public ImageView display_image_view;
    @ViewById(R.id.desc_text_view)
    public TextView desc_text_view;

    @ViewById(R.id.listenNowBtn)
    public Button listenNowBtn;

    public ReturnIntoFragment() {
        // Required empty public constructor
    }

    public static ReturnIntoFragment newInstance(int page) {
        Bundle args = new Bundle();
        args.putInt("position", page);
        // The underscore subclass, which @EFragment processing provides, is the one that inflates
        // the layout and binds the views.
        ReturnIntoFragment fragment = new ReturnIntoFragment_();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @AfterViews
    public void afterViews() {
        int pos = getArguments().getInt("position");
        // The position is used as an enum ordinal: 0 gives TWO and 1 gives THREE. Any position of
        // 2 or more would throw ArrayIndexOutOfBoundsException.
        ReturnUserData returnUserData = ReturnUserData.values()[pos];
        display_image_view.setImageResource(returnUserData.getDrawableResId());
        title_text_view.setText(returnUserData.getTitleResId());
        desc_text_view.setText(returnUserData.getDesResId());
        ViewPressEffectHelper.attach(listenNowBtn);
    }

    @Click(R.id.listenNowBtn)
    public void listenNow(){
        // finish() only requests the close, so getActivity() still returns the activity for the
        // dialog that follows.
        getActivity().finish();
        ActivityHelper.showLoadingDialog(getActivity());
        AnalyticHelper.getInstance().recordUserAttributes(AnalyticEvents.onboardingReturnUserComplete, true);
        AppPreferences.getInstance().saveValueAndKey(AppPreferences.HAS_TUTORIAL_DISPLAYED, true);
        NextRadioAndroid.getInstance().makeRequestForHotStations();
    }
}
