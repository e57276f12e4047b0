/*
 * Extends CTAView with the now-playing detail screen's calls: setting large, blurred and extra-bar
 * art URLs and an additional-content list, animating between standard and extra views, and showing
 * or hiding album art, the extras button and a Google Play card.
 */
package com.altelor.nextradio.views;

import com.altelor.core.objects.AdditionalContent;
import com.altelor.core.objects.CTA;
import com.altelor.core.objects.NextRadioEventInfo;

import java.util.List;

public interface NowPlayingDetailView extends CTAView {
  void setExtraCtaBarArtUrl(String largeArtUrl);

  void setArtUrl(String largeArtUrl);

  void setBlurredArtUrl(String smallArtUrl);

  void setList(List<AdditionalContent> list);

  void animateToStandardView();

  void animateToExtraView();

  void displayDisplayExtrasButton();

  void hideExtrasButton();

  /**
   * Redeclared with the same signature as in CTAView, so one implementation satisfies both
   * interfaces.
   */
  @Override
  void displayCtaBottomSheet(NextRadioEventInfo eventInfo, List<CTA> list);

  void displayAlbumArt();

  void hideAlbumArt();

  void displayGooglePlayCard(NextRadioEventInfo eventInfo, AdditionalContent googlePlayContent);

  void hideGooglePlayCard();

  void setEventInfo(NextRadioEventInfo eventInfo);
}
