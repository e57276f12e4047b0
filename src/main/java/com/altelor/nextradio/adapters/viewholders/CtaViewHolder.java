/*
 * Shows one CTA as an icon and a title, and starts its EventAction when the row is tapped. The
 * icon comes from a fixed, unmodifiable map keyed by action type. Unknown types clear the icon, so
 * a recycled row does not keep the previous one. Taps use ReportingTracker.SOURCE_NOW_DEFAULT as
 * the reporting source and record analytics.
 */
package com.altelor.nextradio.adapters.viewholders;

import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.TextView;

import com.altelor.core.objects.CTA;
import com.altelor.core.objects.EventAction;
import com.altelor.core.reporting.ReportingTracker;
import com.altelor.nextradio.R;
import com.altelor.nextradio.data.CtaElement;
import com.altelor.nextradio.nranalytics.AnalyticHelper;
import com.altelor.sdk.androidSDK.NextRadioAndroid;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class CtaViewHolder extends BaseViewHolder<CtaElement> {

    private AppCompatImageView image;
    private TextView title;

    /**
     * Built once per class and wrapped unmodifiable. Keys must match action type strings exactly.
     */
    private static final Map<String, Integer> IMAGE_MAP = createImageMap();

    private static Map<String, Integer> createImageMap() {
        Map<String, Integer> images = new HashMap<>();
        images.put("thumbsdown", R.drawable.ic_thumb_down_grey);
        images.put("thumbsup", R.drawable.ic_thumb_up_grey);
        images.put("phone", R.drawable.ic_call_grey);
        images.put("findnearby", R.drawable.ic_place_grey);
        images.put("sms", R.drawable.ic_textsms_grey);
        images.put("mp3search", R.drawable.action_icon_playstore);
        images.put("calendar", R.drawable.ic_event_grey);
        images.put("share", R.drawable.ic_share_grey);
        images.put("coupon", R.drawable.ic_local_activity_grey);
        images.put("favoritestation", R.drawable.ic_favorite_grey);
        images.put("web", R.drawable.ic_open_in_new_grey);
        return Collections.unmodifiableMap(images);
    }

    public CtaViewHolder(View itemView) {
        super(itemView);
        image = itemView.findViewById(R.id.cta_image);
        title = itemView.findViewById(R.id.cta_text);

        itemView.setOnClickListener(this::onCtaClicked);
    }

    @Override
    public void bind(CtaElement newItem) {
        super.bind(newItem);
        CTA cta = newItem.getData();
        title.setText(cta.getTitle());
        setImage(cta);
    }

    private void setImage(CTA cta) {
        // For example, "share" maps to ic_share_grey, while an unlisted type gets null and the
        // image is cleared.
        Integer imageResId = IMAGE_MAP.get(cta.getActionType());
        if(imageResId != null) {
            image.setImageResource(imageResId);
        } else {
            image.setImageDrawable(null);
        }
    }

    private void onCtaClicked(View view) {
        CTA cta = item.getData();
        EventAction eventAction = cta.getAction();
        // A thumbsup action first updates listening data through NextRadioAndroid, with false,
        // before the action starts. The check uses eventAction.getType(), not the CTA's action
        // type.
        if(eventAction != null && eventAction.getType().equals("thumbsup")) {
            NextRadioAndroid.getInstance().updateListeningData(item.getEvent(), false);
        }
        // A CTA without an action does nothing and records no analytics.
        if(eventAction != null) {
            eventAction.start(ReportingTracker.SOURCE_NOW_DEFAULT);
            AnalyticHelper.getInstance().recordCtaAction(cta.getActionType(), eventAction.getType());
        }
    }
}
