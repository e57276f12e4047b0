/*
 * Base holder for grid items that are either a station or a genre/artist, with a heart overlay
 * marking favorites. Subclasses find the views and implement bindElements and dismissKeyboard;
 * bind delegates to bindElements after storing the item. A tap toggles the favorite flag on the
 * element's object and stores it through NRUtils.addToFavList and NextRadioAndroid. Favoriting
 * also plays a grow animation on the heart.
 */
package com.altelor.nextradio.adapters.viewholders;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altelor.nextradio.data.PersonalizeElement;
import com.altelor.nextradio.imageloaders.GlideImageWrapper;
import com.altelor.nextradio.imageloaders.GlideTypes;
import com.altelor.sdk.androidSDK.NextRadioAndroid;
import com.altelor.utils.AppUsageProperties;
import com.altelor.utils.NRUtils;

public abstract class DiscoverBaseViewHolder extends BaseViewHolder<PersonalizeElement>{
    /**
     * Subclass constructors assign these views, and the methods here use them without null checks.
     */
    protected ImageView gridImage;
    protected ImageView heart_image;
    TextView titleTextView;
    TextView subTitleTextView;
    TextView stationCategoryTextView;
    RelativeLayout favLayout;

    DiscoverBaseViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * An element without stationInfo is treated as a genre/artist item, so genreArtists must be
     * set in that case. The keyboard is dismissed after either branch.
     */
    void onPersonalizeElementClicked() {
        if (item.stationInfo == null) {
            favoriteGenreArtists();
        } else {
            favoriteStationInfo();
        }
        dismissKeyboard();
    }

    public abstract void dismissKeyboard();

    /**
     * Unfavoriting hides the overlay at once, while favoriting shows it through the heart
     * animation.
     */
    private void favoriteGenreArtists()
    {
        if(item.genreArtists.isFavorited())
        {
            favLayout.setVisibility(View.GONE);
            item.genreArtists.setFavorited(false);
            NRUtils.addToFavList(item.genreArtists.ID, false);

            NextRadioAndroid.getInstance().updatePersonalizeItemFavorite(item.genreArtists, false);
        }
        else
        {
            NRUtils.addToFavList(item.genreArtists.ID, true);
            item.genreArtists.setFavorited(true);
            NextRadioAndroid.getInstance().updatePersonalizeItemFavorite(item.genreArtists, true);
            heart();
        }

    }

    private void favoriteStationInfo() {
        // Stores the tapped station's public id in the static AppUsageProperties.selectedFavId
        // before toggling, in both directions.
        AppUsageProperties.selectedFavId = item.stationInfo.publicStationID;
        if(item.stationInfo.isFavorited)
        {
            favLayout.setVisibility(View.GONE);
            item.stationInfo.isFavorited = false;
            NRUtils.addToFavList(item.stationInfo.publicStationID, false);
            // Passes the flag just written, so NextRadioAndroid receives the new state.
            NextRadioAndroid.getInstance().updateFavoriteStatus(item.stationInfo, item.stationInfo.isFavorited);
        }
        else
        {
            item.stationInfo.isFavorited = true;
            NRUtils.addToFavList(item.stationInfo.publicStationID, true);
            NextRadioAndroid.getInstance().updateFavoriteStatus(item.stationInfo, item.stationInfo.isFavorited);
            heart();
        }
    }

    /**
     * Starts the heart at 10% scale and grows both axes to full size together over 300 ms with a
     * decelerating interpolator.
     */
    private void heart() {
        favLayout.setVisibility(View.VISIBLE);
        heart_image.setVisibility(View.VISIBLE);
        heart_image.setScaleY(.1f);
        heart_image.setScaleX(.1f);

        AnimatorSet a1 = new AnimatorSet();
        ObjectAnimator anim1, anim2;

        anim1 = ObjectAnimator.ofFloat(heart_image, "scaleY", 0.1f,
                1f);
        anim1.setDuration(300);
        anim1.setInterpolator(NRUtils.DECCELERATE_INTERPOLATOR);
        anim2 = ObjectAnimator.ofFloat(heart_image, "scaleX", 0.1f,
                1f);
        anim2.setDuration(300);
        anim2.setInterpolator(NRUtils.DECCELERATE_INTERPOLATOR);

        a1.playTogether(anim1, anim2);

        a1.addListener(new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationEnd(Animator animation)
            {
                heart_image.setVisibility(View.VISIBLE);
            }
        });
        a1.start();
    }

    @Override
    public void bind(PersonalizeElement newItem) {
        super.bind(newItem);
        bindElements(newItem);
    }

    /**
     * When the item is not favorited, the heart and overlay are INVISIBLE rather than GONE, so
     * they keep their layout space. The image loads in both cases.
     */
    void updatePersonalizeElement(boolean isFavorited, String imageUrl) {
        heart_image.setVisibility(isFavorited ? View.VISIBLE : View.INVISIBLE);
        favLayout.setVisibility(isFavorited ? View.VISIBLE : View.INVISIBLE);

        displayImageView(imageUrl);
    }
    
    /**
     * Loads the URL into gridImage in the CIRCLE style through GlideImageWrapper.
     */
    void displayImageView(String imageURL) {
        new GlideImageWrapper(itemView.getContext())
                .addImageURL(imageURL)
                .display(gridImage, GlideTypes.CIRCLE);
    }

    public abstract void bindElements(PersonalizeElement newItem);
}
