/*
 * Binds a StationElement into a station row: three text rows, a logo, an optional blurred
 * background copy of the logo, and a headphone/FM indicator. bind stores the station in a field
 * that the row-text helpers and the logo methods read, so those helpers depend on bind having run.
 * Clicks and long clicks go to clickableView rather than the whole row.
 */
package com.altelor.nextradio.adapters.viewholders;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.altelor.core.objects.StationInfo;
import com.altelor.core.util.StringUtil;
import com.altelor.nextradio.NextRadioApplication;
import com.altelor.nextradio.R;
import com.altelor.nextradio.data.StationElement;
import com.altelor.nextradio.imageloaders.GlideImageLoader;
import com.altelor.utils.AppUsageProperties;

public class BaseStationsViewHolder extends BaseViewHolder<StationElement> {
    private final TextView firstRow;
    private final TextView secondRow;
    private final TextView thirdRow;
    public final View clickableView;

    private ImageView favImageView;
    private ImageView stationLogo;
    private ImageView fmIndicatorIcon;
    private ImageView bgBlurImageView;

    private GlideImageLoader glideImageLoader;

    private StationInfo stationInfo;

    public BaseStationsViewHolder(View itemView) {
        super(itemView);
        firstRow = itemView.findViewById(R.id.txt_first_row);
        secondRow = itemView.findViewById(R.id.txt_second_row);
        thirdRow = itemView.findViewById(R.id.txt_third_row);
        clickableView = itemView.findViewById(R.id.clickableView);

        stationLogo = itemView.findViewById(R.id.imageStationLogo);
        favImageView = itemView.findViewById(R.id.fav_image_view);
        fmIndicatorIcon = itemView.findViewById(R.id.fmIndicatorIcon);
        bgBlurImageView = itemView.findViewById(R.id.bg_blur_image_view);
        glideImageLoader = new GlideImageLoader(itemView.getContext());
    }

    @Override
    public void bind(StationElement newItem) {
        super.bind(newItem);
        stationInfo = newItem.station;
        setStationLogo();
        firstRow.setText(getFirstRowText());
        secondRow.setText(getSecondRowText());
        thirdRow.setText(getThirdRowText());
        // Selecting the third row lets it scroll its text when the layout uses marquee
        // ellipsizing.
        thirdRow.setSelected(true);
        favImageView.setVisibility(View.GONE);
        // headPhoneVisibility is a View visibility constant applied directly. The icon image is
        // only replaced when it is VISIBLE.
        fmIndicatorIcon.setVisibility(newItem.headPhoneVisibility);
        if(newItem.headPhoneVisibility == View.VISIBLE) {
            fmIndicatorIcon.setImageResource(newItem.headPhoneResource);
        }
    }

    private String getFirstRowText() {
        // HD channels show the frequency plus the program; other stations show just the frequency.
        return stationInfo.isHdChannel() ? stationInfo.frequencyMHzAndProgram() : stationInfo.frequencyMHz();
    }

    private String getSecondRowText() {
        // Falls back to the call letters when the slogan is null or empty. The third row likewise
        // falls back from the description to the genre.
        return StringUtil.isNullOrEmpty(stationInfo.slogan) ? stationInfo.callLetters : stationInfo.slogan;
    }

    private String getThirdRowText() {
        return StringUtil.isNullOrEmpty(stationInfo.description) ? stationInfo.genre : stationInfo.description;
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        clickableView.setOnClickListener(listener);
    }

    @Override
    public void setOnLongClickListener(View.OnLongClickListener listener) {
        clickableView.setOnLongClickListener(listener);
    }

    @SuppressLint("CheckResult")
    private void setStationLogo() {
        // Runs first, so the background is cleared before the logo loads.
        makeStationLogoBlur();
        // Stations with a null or empty image URL get the bundled default logo.
        if(StringUtil.isNullOrEmpty(stationInfo.imageURL)) {
            stationLogo.setImageResource(R.drawable.default_450);

        } else {
            glideImageLoader.display(stationLogo, stationInfo.imageURL, false);
        }
    }

    @SuppressLint("CheckResult")
    private void makeStationLogoBlur() {
        // Clearing first stops a recycled row from keeping the previous station's background when
        // the load below is skipped.
        bgBlurImageView.setImageDrawable(null);
        // No background image on devices flagged by isAmazonDevice or when isCurrentOSLollipop is
        // true.
        if (AppUsageProperties.getInstance().isAmazonDevice() || AppUsageProperties.getInstance().isCurrentOSLollipop()) return;
        NextRadioApplication application = NextRadioApplication.getInstance();
        if (stationInfo.imageURL != null && application != null) {
            // Same loader and URL as the logo, differing only in the final true argument.
            glideImageLoader.display(bgBlurImageView, stationInfo.imageURL, true);
        }
    }
}
