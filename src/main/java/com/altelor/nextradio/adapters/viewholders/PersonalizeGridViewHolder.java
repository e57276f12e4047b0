/*
 * Binds a StationElement into a grid cell that shows a circular logo, a name, a frequency and a
 * heart for the favorite state. bind caches the element's StationInfo in a field. The display
 * helpers read that field, and so does heart(), which runs when the heart area is tapped. heart()
 * flips the favorite flag on that shared StationInfo, animates or hides the heart, saves the new
 * state through NextRadioAndroid and posts an NRGenreSelectedEvent on the bus.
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
import com.altelor.nextradio.imageloaders.GlideTypes;
import com.altelor.nextradio.nranalytics.AnalyticEvents;
import com.altelor.nextradio.nranalytics.AnalyticHelper;
import com.altelor.nextradio.ottos.NRGenreSelectedEvent;
import com.altelor.sdk.androidSDK.NextRadioAndroid;
import com.altelor.utils.NRUtils;

import io.fabric.sdk.android.services.common.CommonUtils;

public class PersonalizeGridViewHolder extends BaseViewHolder<StationElement> {

    private static final String TAG = "StationsGridViewHolder";

    private ImageView gridImage;
    private ImageView heart_image;
    private TextView   stationFreq;
    private TextView   stationName;
    private View heartClickLayout;

    /**
     * This is the same StationInfo object the element holds, so the isFavorited change in heart()
     * is seen by anything else that references that station.
     */
    private StationInfo stationInfo;

    public PersonalizeGridViewHolder(View convertView) {
        super(convertView);

        gridImage = (ImageView) convertView.findViewById(R.id.gridImage);
        heart_image = (ImageView) convertView.findViewById(R.id.heart_image);
        stationFreq = (TextView) convertView.findViewById(R.id.stationFreq);
        stationName = (TextView) convertView.findViewById(R.id.stationName);

        heartClickLayout = convertView.findViewById(R.id.heartClickLayout);
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        // This viewholder handles its own actions within bind.
    }

    @Override
    public void bind(StationElement stationElement) {
        // The superclass bind runs first so its own handling of the element happens before this
        // cell's views are filled.
        super.bind(stationElement);
        stationInfo = stationElement.station;
        // INVISIBLE keeps the heart's space in the layout when the station is not a favorite.
        heart_image.setVisibility(stationElement.station.isFavorited ? View.VISIBLE : View.INVISIBLE);
        stationName.setText(getSlogan());
        stationFreq.setText(getFreq());
        setStationLogo();

        // The listener is set again on every bind, and the lambda reads the field at tap time, so
        // a recycled cell always toggles its current station.
        heartClickLayout.setOnClickListener((v) -> heart());
    }

    private void setStationLogo() {
        new GlideImageWrapper(itemView.getContext())
                .addImageURL(stationInfo.imageURL)
                .display(gridImage, GlideTypes.CIRCLE);
    }

    private String getSlogan(){
        // If the slogan is null or empty the call letters are shown instead; for example, slogan
        // "" and call letters "WXYZ" gives "WXYZ".
        return CommonUtils.isNullOrEmpty(stationInfo.slogan) ? stationInfo.callLetters : stationInfo.slogan;
    }

    private String getFreq(){
        // HD channels show the frequency together with the program; other stations show the
        // frequency alone.
        return stationInfo.isHdChannel() ?  stationInfo.frequencyMHzAndProgram() : stationInfo.frequencyMHz();
    }

    /**
     * Toggles the favorite state. The flag is flipped before updateFavoriteStatus is called, so
     * the call always receives the new value.
     */
    private void heart() {
        if (!stationInfo.isFavorited) {
            // A selection is recorded for analytics only when a station is favorited during the
            // first run of AddFavoritesActivity; unfavoriting records nothing.
            if (AddFavoritesActivity.isFirstRun) {
                AnalyticHelper.getInstance().recordStationSelection(stationInfo, AnalyticEvents.WELCOME_STATION_SELECTED);
            }

            stationInfo.isFavorited = true;
            heart_image.setVisibility(View.VISIBLE);
            // The heart starts at 10% scale so it grows from small instead of first appearing at
            // full size.
            heart_image.setScaleY(.1f);
            heart_image.setScaleX(.1f);

            final AnimatorSet animatorSet = new AnimatorSet();

            // Both axes scale from 0.1 to 1 over 300 ms with the same interpolator, and
            // playTogether runs them in step so the heart grows evenly.
            ObjectAnimator imgScaleUpYAnim = ObjectAnimator.ofFloat(heart_image, "scaleY", .1f, 1f);
            imgScaleUpYAnim.setDuration(300);
            imgScaleUpYAnim.setInterpolator(NRUtils.DECCELERATE_INTERPOLATOR);

            ObjectAnimator imgScaleUpXAnim = ObjectAnimator.ofFloat(heart_image, "scaleX", .1f, 1f);
            imgScaleUpXAnim.setDuration(300);
            imgScaleUpXAnim.setInterpolator(NRUtils.DECCELERATE_INTERPOLATOR);

            animatorSet.playTogether(imgScaleUpYAnim, imgScaleUpXAnim);

            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    heart_image.setVisibility(View.VISIBLE);
                }
            });
            animatorSet.start();
        } else {
            stationInfo.isFavorited = false;
            // Unfavoriting uses GONE, while bind uses INVISIBLE for a non-favorite.
            heart_image.setVisibility(View.GONE);
        }
        NextRadioAndroid.getInstance().updateFavoriteStatus(stationInfo, stationInfo.isFavorited);

        // The posted event has no payload, so subscribers must look up the current favorites
        // themselves.
        NextRadioApplication.postToBus(this, new NRGenreSelectedEvent());
    }
}
