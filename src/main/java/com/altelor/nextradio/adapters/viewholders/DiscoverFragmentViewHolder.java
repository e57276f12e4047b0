/*
 * Grid holder for the discover screen. A tap toggles the item's favorite, and bindElements shows
 * either a station's call letters and slogan or a genre/artist's name, each with its favorite
 * state and image.
 */
package com.altelor.nextradio.adapters.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altelor.nextradio.R;
import com.altelor.nextradio.data.PersonalizeElement;

public class DiscoverFragmentViewHolder extends DiscoverBaseViewHolder {

    public DiscoverFragmentViewHolder(View itemView) {
        super(itemView);

        // Set before the views are looked up; it only runs on a tap, by which time the fields are
        // assigned.
        itemView.setOnClickListener(view -> onPersonalizeElementClicked());

        favLayout = itemView.findViewById(R.id.personalizeViewHolderFavLayout);
        gridImage = itemView.findViewById(R.id.personalizeViewHolderImageView);
        heart_image = itemView.findViewById(R.id.personalizeHeartImage);
        titleTextView = itemView.findViewById(R.id.personalizeViewHolderTitleTextView);
        subTitleTextView = itemView.findViewById(R.id.personalizeViewHolderSubTitleTextView);
    }

    @Override
    public void bindElements(PersonalizeElement newItem) {
        // Stations show the slogan subtitle, while genre/artist items hide it with GONE. That is
        // why it is made VISIBLE again when a recycled row is bound to a station.
        if (newItem.stationInfo != null) {
            updatePersonalizeElement(newItem.stationInfo.isFavorited, newItem.stationInfo.imageURL);
            titleTextView.setText(newItem.stationInfo.callLetters);
            subTitleTextView.setText(newItem.stationInfo.slogan);
            subTitleTextView.setVisibility(View.VISIBLE);
        } else {
            updatePersonalizeElement(newItem.genreArtists.isFavorited(), newItem.genreArtists.imageURL);
            titleTextView.setText(newItem.genreArtists.name);
            subTitleTextView.setVisibility(View.GONE);
        }
    }

    @Override
    public void dismissKeyboard() {
    }
}
