/*
 * Fills one event row from an EventElement: the event title, the artist as subtitle, the station's
 * frequency and call letters as caption, and an image. bind stores the event in a field before
 * calling setImage, which reads that field, so this order must be kept. Clicks and long clicks go
 * to the inner clickable view, not the whole row.
 */
package com.altelor.nextradio.adapters.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.altelor.core.objects.NextRadioEventInfo;
import com.altelor.core.util.StringUtil;
import com.altelor.nextradio.R;
import com.altelor.nextradio.data.EventElement;
import com.altelor.nextradio.imageloaders.GlideImageWrapper;

public class EventViewHolder extends BaseViewHolder<EventElement> {

    private NextRadioEventInfo event;
    private final TextView title;
    private final View clickableView;
    private final TextView caption;
    private final TextView subtitle;
    private final ImageView image;

    public EventViewHolder(final View itemView) {
        super(itemView);
        title = itemView.findViewById(R.id.txtTitle);
        clickableView = itemView.findViewById(R.id.clickableView);
        caption = itemView.findViewById(R.id.txtCaption);
        subtitle = itemView.findViewById(R.id.txtSubtitle);
        image = itemView.findViewById(R.id.imageStationLogo);
    }

    @Override
    public void bind(EventElement item) {
        super.bind(item);
        event = item.event;
        setImage();
        title.setText(event.title);
        subtitle.setText(event.artist);
        // event.stationInfo may be null; the caption is cleared in that case.
        caption.setText(event.stationInfo != null
                ? event.stationInfo.frequencyAndCallLetters() : "");
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        clickableView.setOnClickListener(listener);
    }

    @Override
    public void setOnLongClickListener(View.OnLongClickListener listener) {
        clickableView.setOnLongClickListener(listener);
    }

    /**
     * Picks the image in this order: the event's own URL, then the station's URL when a station is
     * present, then the bundled default. A null or empty URL counts as absent, so an event with no
     * image on a station with a logo shows the station logo.
     */
    private void setImage() {
        if (!StringUtil.isNullOrEmpty(event.imageURL)) {
            GlideImageWrapper glideImageWrapper =
                    new GlideImageWrapper(itemView.getContext());
            glideImageWrapper.display(image, event.imageURL, false);
        } else if (event.stationInfo != null &&
                !StringUtil.isNullOrEmpty(event.stationInfo.imageURL)) {
            GlideImageWrapper glideImageWrapper =
                    new GlideImageWrapper(itemView.getContext());
            glideImageWrapper.display(image, event.stationInfo.imageURL, false);
        } else {
            // Set explicitly so that a recycled row does not keep the previous event's image.
            image.setImageResource(R.drawable.default_450);
        }
    }
}
