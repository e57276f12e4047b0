/*
 * Fills a personalize list cell from a PersonalizeElement, using the view fields it inherits from
 * PersonalizeElementViewHolder, and sends a tap anywhere on the row to
 * onPersonalizeElementClicked. Station data is used when the element carries stationInfo;
 * otherwise the genre/artist data is used.
 */
package com.altelor.nextradio.adapters.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altelor.nextradio.R;
import com.altelor.nextradio.data.PersonalizeElement;

 public class PersonalizeFragmentViewHolder extends PersonalizeElementViewHolder {

     public PersonalizeFragmentViewHolder(final View convertView) {
        super(convertView);
        // The lambda runs only on a later tap, so it can be registered before the view fields
        // below are looked up.
        convertView.setOnClickListener(v -> onPersonalizeElementClicked());

        // These are inherited fields, so updatePersonalizeElement and the other shared superclass
        // code work on this layout's views.
        favLayout = (RelativeLayout) convertView.findViewById(R.id.personalizeViewHolderFavLayout);
        gridImage = (ImageView) convertView.findViewById(R.id.personalizeViewHolderImageView);
        heart_image = (ImageView) convertView.findViewById(R.id.personalizeHeartImage);
        titleTextView = (TextView) convertView.findViewById(R.id.personalizeViewHolderTitleTextView);
        subTitleTextView = (TextView) convertView.findViewById(R.id.personalizeViewHolderSubTitleTextView);
    }

     @Override
     public void dismissKeyboard() {
     }

     @Override
     public void bindElements(PersonalizeElement personalizeElement) {
         // When stationInfo is null, genreArtists must be set, because the else branch reads it
         // without a null check.
         if (personalizeElement.stationInfo != null){
             updatePersonalizeElement(personalizeElement.stationInfo.isFavorited, personalizeElement.stationInfo.imageURL);
             titleTextView.setText(personalizeElement.stationInfo.callLetters);
             subTitleTextView.setText(personalizeElement.stationInfo.slogan);
             subTitleTextView.setVisibility(View.VISIBLE);
         } else {
             updatePersonalizeElement(personalizeElement.genreArtists.isFavorited(), personalizeElement.genreArtists.imageURL);
             titleTextView.setText(personalizeElement.genreArtists.name);
             // The genreArtists branch hides the subtitle; the station branch sets its text and
             // shows it.
             subTitleTextView.setVisibility(View.GONE);
         }
     }
 }
