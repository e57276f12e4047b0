/*
 * Binds one station grid cell. The constructor looks up the child views once, and each bind fills
 * them from a StationElement: favorite marker, FM indicator icon, song, station and artist text,
 * and images. A blur flag set at construction decides whether the background image view is looked
 * up and whether images are also sent to it. Images load through a wrapper that receives a
 * tracking payload built from the element.
 */
package com.altelor.nextradio.adapters.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.altelor.core.objects.ActionPayload;
import com.altelor.core.reporting.ReportingTracker;
import com.altelor.nextradio.R;
import com.altelor.nextradio.data.StationElement;
import com.altelor.nextradio.imageloaders.GlideImageWrapper;

public class StationsGridViewHolder extends BaseViewHolder<StationElement> {

  private static final String TAG = "StationsGridViewHolder";
  private ImageView gridImage;
  private ImageView stationBgImageView;
  private ImageView imageViewGridFave;
  private ImageView fmIndicatorIcon;
  private TextView artistName;
  private TextView stationName;
  private TextView songName;
  private View clickableView;
  private boolean stopDisplayingBlurImage;
  private GlideImageWrapper glideImageWrapper;

  /**
   * The flag must match the inflated layout: when false, station_bg_imageView is looked up and
   * later used for images; when true the field stays null and is never touched.
   */
  public StationsGridViewHolder(View convertView, boolean stopDisplayingBlurrImage) {
    super(convertView);
    stopDisplayingBlurImage = stopDisplayingBlurrImage;
    gridImage = convertView.findViewById(R.id.gridImage);
    imageViewGridFave = convertView.findViewById(R.id.imageViewGridFave);
    fmIndicatorIcon = convertView.findViewById(R.id.fmIndicatorIcon);
    artistName = convertView.findViewById(R.id.txtName);
    stationName = convertView.findViewById(R.id.txtStationName);
    songName = convertView.findViewById(R.id.songName);
    clickableView = convertView.findViewById(R.id.clickableView);
    if (!stopDisplayingBlurrImage) {
      stationBgImageView = convertView.findViewById(R.id.station_bg_imageView);
    }
    glideImageWrapper = new GlideImageWrapper(itemView.getContext());
  }

  @Override
  public void setOnClickListener(View.OnClickListener clickListener) {
    // Clicks go to the inner clickableView, not to the item root.
    clickableView.setOnClickListener(clickListener);
  }

  @Override
  public void bind(StationElement stationElement) {
    super.bind(stationElement);
    String imageURL = stationElement.imageURL;
    String stationImageURL = stationElement.station.imageURL;
    // INVISIBLE rather than GONE keeps the icon's space, so the cell layout is the same whether or
    // not the station is a favorite.
    imageViewGridFave.setVisibility(stationElement.station.isFavorited ? View.VISIBLE : View.INVISIBLE);
    fmIndicatorIcon.setVisibility(stationElement.headPhoneVisibility);
    // The resource is set only when the icon is shown, so a hidden icon keeps whatever resource an
    // earlier bind left on it.
    if (stationElement.headPhoneVisibility == View.VISIBLE) {
      fmIndicatorIcon.setImageResource(stationElement.headPhoneResource);
    }

    // The tracking payload goes to the image wrapper, and the element is marked triggeredTracking
    // on every bind.
    ActionPayload actionPayload = new ActionPayload(stationElement.trackingID, stationElement.teID,
        "-1", "-1", stationElement.station.publicStationID);
    actionPayload.setTrackingDetails(stationElement.title, 0, ReportingTracker.stopVisualReport, 5);
    actionPayload.setStreamingReportTypes(stationElement.type, stationElement.market, 0);
    stationElement.triggeredTracking = true;


    displayImageView(actionPayload, imageURL, stationImageURL);

    // An empty title counts as missing, so a title of "" shows the station call letters instead.
    songName.setText(stationElement.title != null && !stationElement.title.isEmpty() ? stationElement.title
        : stationElement.station.callLetters);
    stationName.setText(stationElement.station.getSlogan());

    // Only null falls back to headlineText; an empty artist name is still set and shows blank.
    if (stationElement.artistName != null) {
      artistName.setText(stationElement.artistName);
    } else {
      artistName.setText(stationElement.station.headlineText);
    }
  }

  /**
   * Both branches add the element image URL before the station image URL. Only the branch taken
   * when the blur flag is false also sends images to stationBgImageView.
   */
  private void displayImageView(ActionPayload actionPayload, String imageURL, String stationImageURL) {
    if (!stopDisplayingBlurImage) {
      glideImageWrapper.setUpTracking(actionPayload)
          .addImageURL(imageURL)
          .addImageURL(stationImageURL)
          .display(gridImage)
          .display(gridImage, false)
          .display(stationBgImageView, true);
    } else {
      glideImageWrapper.setUpTracking(actionPayload)
          .addImageURL(imageURL)
          .addImageURL(stationImageURL)
          .display(gridImage, false);
    }
  }
}
