/*
 * Header for a station's event list, showing the station slogan as title, its description as
 * caption, banner and logo images, and call and website buttons. The button listeners are set once
 * in the constructor and read the item field when clicked, so a recycled holder acts on the
 * station it was last bound to. Each button starts a CTA built from the station's phone number or
 * URL. That CTA is tagged with the current event info and the station, and its actions are
 * recorded.
 */
package com.altelor.nextradio.adapters.viewholders;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.altelor.core.builders.CtaBuilder;
import com.altelor.core.objects.StationInfo;
import com.altelor.nextradio.NextRadioApplication;
import com.altelor.nextradio.R;
import com.altelor.nextradio.data.StationEventHeaderElement;
import com.altelor.nextradio.imageloaders.GlideImageWrapper;
import com.altelor.utils.AppUsageProperties;

public class StationEventHeaderViewHolder extends BaseViewHolder<StationEventHeaderElement> {

    private final ImageView bannerImage;
    private final ImageView stationImage;
    private final Button phoneButton;
    private final Button websiteButton;
    private final TextView caption;
    private final TextView title;

    public StationEventHeaderViewHolder(final View itemView) {
        super(itemView);
        bannerImage = itemView.findViewById(R.id.station_banner_image);
        stationImage = itemView.findViewById(R.id.station_image);
        title = itemView.findViewById(R.id.station_title);
        caption = itemView.findViewById(R.id.station_caption);
        phoneButton = itemView.findViewById(R.id.station_phone_button);
        websiteButton = itemView.findViewById(R.id.station_website_button);
        phoneButton.setOnClickListener(v -> callPhone());
        websiteButton.setOnClickListener(v -> openWebsite());
    }

    private void callPhone() {
        StationInfo station = item.getStation();
        CtaBuilder.fromCallNumber(station.phoneNumber)
                .setEvent(AppUsageProperties.getInstance().getEventInfo())
                .attachActionWithStation(station)
                .recordCtaActions()
                .getAction()
                .start(11);
    }

    private void openWebsite() {
        StationInfo station = item.getStation();
        CtaBuilder.fromUrl(station.websiteUrl)
                .setEvent(AppUsageProperties.getInstance().getEventInfo())
                .attachActionWithStation(station)
               .recordCtaActions()
               .getAction()
               .start(11);
    }

    @Override
    public void bind(StationEventHeaderElement item) {
        super.bind(item);
        StationInfo station = item.getStation();
        title.setText(station.getSlogan());
        caption.setText(station.description);
        // Images load through the current activity rather than the row's context; with no current
        // activity, both images are left as they were.
        Activity activity = NextRadioApplication.getInstance().getCurrentActivity();

        if (activity != null) {
            GlideImageWrapper glideImageWrapper = new GlideImageWrapper(activity);
            // The chained call loads the same hi-res URL into both the banner and the logo view.
            glideImageWrapper.display(bannerImage, station.imageURLHiRes, false)
                    .display(stationImage, station.imageURLHiRes, false);
        }

        // Visibility is set both ways on every bind, so a recycled header does not keep the
        // buttons of the previous station.
        setButtonVisibility(station);
    }

    private void setButtonVisibility(final StationInfo station) {
        // The call button is also hidden on devices that AppUsageProperties reports as Amazon
        // devices, even when a phone number exists.
        if (station.hasPhoneNumber() && !AppUsageProperties.getInstance().isAmazonDevice()) {
            phoneButton.setVisibility(View.VISIBLE);
        } else {
            phoneButton.setVisibility(View.GONE);
        }

        if (station.hasWebsiteUrl()) {
            websiteButton.setVisibility(View.VISIBLE);
        } else {
            websiteButton.setVisibility(View.GONE);
        }
    }
}
