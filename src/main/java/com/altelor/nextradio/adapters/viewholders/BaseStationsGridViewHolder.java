/*
 * Binds a StationElement into a grid cell that shows a station logo, a name line and a frequency
 * line, and toggles the station's favorite status when the cell's clickable area is tapped. bind
 * stores the element's station in a field that the getters and the click handler read later, so a
 * tap acts on whichever station was bound last. A tap flips the station's isFavorited flag and
 * shows or hides the favorite overlay, animating a heart in when favoriting. It then reports the
 * new status to NextRadioAndroid and posts an NRGenreSelectedEvent to the application bus.
 */
package com.altelor.nextradio.adapters.viewholders;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.altelor.core.objects.StationInfo;
import com.altelor.nextradio.NextRadioApplication;
import com.altelor.nextradio.R;
import com.altelor.nextradio.activities.AddFavoritesActivity;
import com.altelor.nextradio.data.StationElement;
import com.altelor.nextradio.imageloaders.GlideImageWrapper;
import com.altelor.nextradio.nranalytics.AnalyticEvents;
import com.altelor.nextradio.nranalytics.AnalyticHelper;
import com.altelor.nextradio.ottos.NRGenreSelectedEvent;
import com.altelor.sdk.androidSDK.NextRadioAndroid;
import com.altelor.utils.NRUtils;

import io.fabric.sdk.android.services.common.CommonUtils;

public class BaseStationsGridViewHolder extends BaseViewHolder<StationElement> {

    /**
     * Reassigned on every bind and shared with the click handler, which changes its isFavorited
     * flag in place.
     */
    private StationInfo stationInfo;

    private final ImageView heartImageView;
    private final View favLayout;
    private final TextView firstRow;
    private final TextView secondRow;
    private final ImageView stationLogo;
    private final View clickableView;

    public BaseStationsGridViewHolder(View view) {
        super(view);
        firstRow = view.findViewById(R.id.txt_first_row);
        secondRow = view.findViewById(R.id.txt_second_row);
        stationLogo = view.findViewById(R.id.imageStationLogo);
        heartImageView = view.findViewById(R.id.heart_image);
        favLayout = view.findViewById(R.id.fav_layout);
        clickableView = view.findViewById(R.id.clickableView);
    }

    @Override
    public void bind(StationElement event) {
        super.bind(event);

        // Must be assigned before the helper calls below, since each of them reads this field.
        stationInfo = event.station;

        setStationLogo();
        firstRow.setText(getSlogan());
        secondRow.setText(getFreq());
        updateFavStations(stationInfo.isFavorited);
        // The listener is replaced on each bind, so a reused cell toggles the station bound now
        // rather than an earlier one.
        clickableView.setOnClickListener((v) -> heart());
    }

    private String getFreq() {
        // HD channels show the frequency together with the program, and other stations show only
        // the frequency in MHz.
        return stationInfo.isHdChannel() ? stationInfo.frequencyMHzAndProgram() : stationInfo.frequencyMHz();
    }

    private String getSlogan() {
        // Falls back to the call letters when the slogan is null or empty.
        return CommonUtils.isNullOrEmpty(stationInfo.slogan) ? stationInfo.callLetters : stationInfo.slogan;
    }

    private void updateFavStations(boolean val) {
        if (val) {
            favLayout.setVisibility(View.VISIBLE);
        } else {
            favLayout.setVisibility(View.GONE);
        }
    }

    private String getDesc() {
        return CommonUtils.isNullOrEmpty(stationInfo.headline) ? stationInfo.genre : stationInfo.slogan;
    }

    private void setStationLogo() {
        // Without an image URL the bundled default drawable is shown, and no loading takes place.
        if (CommonUtils.isNullOrEmpty(stationInfo.imageURL)) {
            stationLogo.setImageResource(R.drawable.default_450);
        } else {
            new GlideImageWrapper(itemView.getContext()).display(stationLogo, stationInfo.imageURL, false);
        }
    }

    private void heart() {
        if (!stationInfo.isFavorited) {
            // The welcome-selection analytic is recorded only while
            // AddFavoritesActivity.isFirstRun is set, and only when favoriting, never when
            // unfavoriting.
            if (AddFavoritesActivity.isFirstRun) {
                AnalyticHelper.getInstance().recordStationSelection(
                        stationInfo,
                        AnalyticEvents.WELCOME_STATION_SELECTED
                );
            }
            stationInfo.isFavorited = true;
            favLayout.setVisibility(View.VISIBLE);

            heartImageView.setVisibility(View.VISIBLE);
            // The heart starts at 10% scale so that the two animators below grow it to full size
            // on both axes together over 300 ms.
            heartImageView.setScaleY(0.1f);
            heartImageView.setScaleX(0.1f);

            AnimatorSet animatorSet = new AnimatorSet();


            ObjectAnimator imgScaleUpYAnim = ObjectAnimator.ofFloat(heartImageView, "scaleY", 0.1f, 1f);
            imgScaleUpYAnim.setDuration(300);
            imgScaleUpYAnim.setInterpolator(NRUtils.DECCELERATE_INTERPOLATOR);

            ObjectAnimator imgScaleUpXAnim = ObjectAnimator.ofFloat(heartImageView, "scaleX", 0.1f, 1f);
            imgScaleUpXAnim.setDuration(300);
            imgScaleUpXAnim.setInterpolator(NRUtils.DECCELERATE_INTERPOLATOR);


            animatorSet.playTogether(imgScaleUpYAnim, imgScaleUpXAnim);
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    heartImageView.setVisibility(View.VISIBLE);
                }
            });
            animatorSet.start();


        } else {
            stationInfo.isFavorited = false;
            favLayout.setVisibility(View.GONE);
        }
        // Runs after either branch and passes the flag as just updated, so the SDK receives true
        // after favoriting and false after unfavoriting.
        NextRadioAndroid.getInstance().updateFavoriteStatus(stationInfo, stationInfo.isFavorited);
        // Posted on every tap, whichever direction the toggle went.
        NextRadioApplication.postToBus(BaseStationsGridViewHolder.this, new NRGenreSelectedEvent());
    }
}
