/*
 * Base for personalize holders that toggle the favorite state of a bound PersonalizeElement, which
 * carries either station info or a genre/artist entry. A click flips the entry's flag, updates the
 * NRUtils favorite list and the NextRadioAndroid SDK, then either pops a heart in or hides the
 * favorite layout, and finally asks the subclass to dismiss its keyboard. Views are not looked up
 * here, so subclasses must assign them before clicks or updatePersonalizeElement calls. Subclasses
 * bind through bindElements and show the stored state and a circular image through
 * updatePersonalizeElement.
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
import com.altelor.utils.NRUtils;

public abstract class PersonalizeElementViewHolder extends BaseViewHolder<PersonalizeElement>{
    TextView titleTextView;
    TextView stationCategoryTextView;
    TextView subTitleTextView;
    protected ImageView heart_image;
    protected ImageView gridImage;
    RelativeLayout favLayout;

    PersonalizeElementViewHolder(View convertView) {
        super(convertView);
    }

    void onPersonalizeElementClicked(){
        // A null stationInfo selects the genre/artist path, which then expects genreArtists to be
        // set.
        if(item.stationInfo==null){
            favoriteGenreArtists();
        }else{
            favoriteStationInfo();
        }
        dismissKeyboard();
    }

    private void favoriteGenreArtists() {
        // Unfavoriting hides the layout at once with no animation; favoriting updates the flag,
        // list and SDK first, then animates.
        if(item.genreArtists.isFavorited()){
            favLayout.setVisibility(View.GONE);
            item.genreArtists.setFavorited(false);
            NRUtils.addToFavList(item.genreArtists.ID, false);
            NextRadioAndroid.getInstance().updatePersonalizeItemFavorite(item.genreArtists, false);
        } else {
            NRUtils.addToFavList(item.genreArtists.ID,true);
            item.genreArtists.setFavorited(true);
            NextRadioAndroid.getInstance().updatePersonalizeItemFavorite(item.genreArtists, true);
            heart();
        }
    }

    private void favoriteStationInfo() {
        if(item.stationInfo.isFavorited){
            favLayout.setVisibility(View.GONE);
            item.stationInfo.isFavorited = false;
            NRUtils.addToFavList(item.stationInfo.publicStationID, false);
            // The flag has just been flipped, so the SDK receives the new value, here false.
            NextRadioAndroid.getInstance().updateFavoriteStatus(item.stationInfo, item.stationInfo.isFavorited);
        }else {
            item.stationInfo.isFavorited = true;
            NRUtils.addToFavList(item.stationInfo.publicStationID, true);
            NextRadioAndroid.getInstance().updateFavoriteStatus(item.stationInfo, item.stationInfo.isFavorited);
            heart();
        }
    }
    public abstract void dismissKeyboard();

    /**
     * The heart starts at 10% scale and grows to full size over 300 ms on both axes together.
     */
    private void heart(){
        favLayout.setVisibility(View.VISIBLE);
        heart_image.setVisibility(View.VISIBLE);
        heart_image.setScaleY(0.1f);
        heart_image.setScaleX(0.1f);
        //Image animation
        AnimatorSet imgAnimSet = new AnimatorSet();

        //Image scaleY animation
        ObjectAnimator imgScaleUpYAnim = ObjectAnimator.ofFloat(heart_image, "scaleY", 0.1f, 1f);
        imgScaleUpYAnim.setDuration(300);
        imgScaleUpYAnim.setInterpolator(NRUtils.DECCELERATE_INTERPOLATOR);

        //Image scaleX animation
        ObjectAnimator imgScaleUpXAnim = ObjectAnimator.ofFloat(heart_image, "scaleX", 0.1f, 1f);
        imgScaleUpXAnim.setDuration(300);
        imgScaleUpXAnim.setInterpolator(NRUtils.DECCELERATE_INTERPOLATOR);

        imgAnimSet.playTogether(imgScaleUpYAnim, imgScaleUpXAnim);
        // Sets the heart visible again when the animation ends.
        imgAnimSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                heart_image.setVisibility(View.VISIBLE);
            }
        });
        imgAnimSet.start();
    }

    @Override
    public void bind(PersonalizeElement element) {
        super.bind(element);
        bindElements(element);
    }

    public abstract void bindElements(PersonalizeElement element);

    void updatePersonalizeElement(boolean isFav, String imageURL) {
        // INVISIBLE rather than GONE, so the grid cell keeps its size when not favorited.
        heart_image.setVisibility(isFav ? View.VISIBLE : View.INVISIBLE);
        favLayout.setVisibility(isFav ? View.VISIBLE : View.INVISIBLE);
        displayImageView(imageURL);
    }
    void displayImageView(String imageURL) {
        // A new wrapper is made on each call and the image is shown cropped to a circle.
        new GlideImageWrapper(itemView.getContext())
                .addImageURL(imageURL)
                .display(gridImage, GlideTypes.CIRCLE);
    }

}
