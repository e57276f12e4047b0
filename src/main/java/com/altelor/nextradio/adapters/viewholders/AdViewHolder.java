/*
 * Binds an AdElement into a row with a title, ad image, call-to-action button and sponsored
 * marker, and serves as the AdLoadListener that receives a loaded Advertisement. Each bind first
 * puts the row into its loading state. It then runs the unbind, connect and load steps in that
 * order, so a recycled row is reset before the new ad is wired up.
 */
package com.altelor.nextradio.adapters.viewholders;

import com.altelor.nextradio.data.Advertisement;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.altelor.nextradio.R;
import com.altelor.nextradio.data.AdElement;
import com.altelor.nextradio.listeners.AdLoadListener;

public class AdViewHolder extends BaseViewHolder<AdElement> implements AdLoadListener {

    private final TextView title;
    private final ImageView adImage;
    private final Button callToAction;
    private final View sponsoredAd;
    private final View loadingText;

    public AdViewHolder(View itemView) {
        super(itemView);
        title = itemView.findViewById(R.id.txt_title);
        adImage = itemView.findViewById(R.id.image_ad);
        callToAction = itemView.findViewById(R.id.button_call_to_action);
        sponsoredAd = itemView.findViewById(R.id.view_sponsored_ad);
        loadingText = itemView.findViewById(R.id.loading_text_ad);
    }

    @Override
    public void bind(AdElement newItem) {
        super.bind(newItem);
        resetView();
        unbindOldAdvertisement();
        connectNewAdvertisement();
        loadAd();
    }

    /**
     * Title and button use INVISIBLE rather than GONE, so the row keeps its size while loading.
     * The sponsored view and loading text are null-checked because findViewById returns null when
     * a layout lacks those ids.
     */
    private void resetView() {
        title.setVisibility(View.INVISIBLE);
        callToAction.setVisibility(View.INVISIBLE);
        if(sponsoredAd != null) {
            sponsoredAd.setVisibility(View.INVISIBLE);
        }
        if(loadingText != null) {
            loadingText.setVisibility(View.VISIBLE);
        }
    }

    private void loadAd() {

    }

    private void connectNewAdvertisement() {

    }

    @Override
    public void onAdLoad(Advertisement ad) {

    }

    public void unbindOldAdvertisement() {

    }

}
