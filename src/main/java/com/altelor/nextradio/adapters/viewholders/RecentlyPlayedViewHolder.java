/*
 * Fills a recently played row with the event title, artist name and image, and lets the whole row
 * take clicks. The image is loaded through GlideImageWrapper with a tracking ActionPayload
 * attached, built from the event and its station.
 */
package com.altelor.nextradio.adapters.viewholders;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.altelor.core.objects.ActionPayload;
import com.altelor.core.objects.NextRadioEventInfo;
import com.altelor.core.reporting.ReportingTracker;
import com.altelor.nextradio.R;
import com.altelor.nextradio.data.NextRadioEventElement;
import com.altelor.nextradio.imageloaders.GlideImageWrapper;

public class RecentlyPlayedViewHolder extends BaseViewHolder<NextRadioEventElement> {

    TextView title;
    private TextView subtitle;
    private ImageView image;

    public RecentlyPlayedViewHolder(final View itemView) {
        super(itemView);
        title = itemView.findViewById(R.id.recently_played_title);
        subtitle = itemView.findViewById(R.id.recently_played_subtitle);
        image = itemView.findViewById(R.id.recently_played_image);
    }

    @Override
    public void bind(NextRadioEventElement item) {
        super.bind(item);
        NextRadioEventInfo event = item.getEvent();
        title.setText(event.getTitle());
        subtitle.setText(event.getArtistName());

        Context context = itemView.getContext();

        // Without a context no image load starts, and the view keeps whatever image it had.
        if (context != null) {
            new GlideImageWrapper(context)
                    .setUpTracking(createPayLoad(event))
                    .display(image, event.getImageUrl(), false);
        }
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        itemView.setOnClickListener(listener);
    }

    /**
     * Returns null for a null event. Otherwise it builds the payload from the event's tracking IDs
     * and its station, so event.stationInfo must be non-null here.
     */
    private ActionPayload createPayLoad(NextRadioEventInfo event) {
        if (event != null) {

        ActionPayload payload = new ActionPayload(event.trackingID, event.teID,
                "-1",  event.UFIDIdentifier,
                event.stationInfo.publicStationID);
        // Reads the title from the bound item, which super.bind sets before bind calls this
        // method, so it matches the event passed in.
        payload.setTrackingDetails(item.getEvent().getTitle(),
                0,
            ReportingTracker.stopVisualReport,
            12);

            payload.setStreamingReportTypes(event.stationInfo.getListeningType(),
                                            event.stationInfo.getMarket(),
                                            event.getItemType());
            return payload;
        }

        return null;

    }
}
