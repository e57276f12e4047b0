/*
 * Contract for the now-playing detail screen: event info, an additional-content list, album art
 * and blurred art URLs, a Google Play card and animation between the standard and extra layouts.
 * It extends CTAView.
 */
package com.altelor.nextradio.views

import com.altelor.core.objects.AdditionalContent
import com.altelor.core.objects.CTA
import com.altelor.core.objects.NextRadioEventInfo

interface NowPlayingDetailView : CTAView {

    fun setEventInfo(model: NextRadioEventInfo)

    fun setList(additionalContent: List<AdditionalContent>)

    fun displayAlbumArt()

    fun hideAlbumArt()

    fun hideGooglePlayCard()

    /**
     * Takes both the event and the specific AdditionalContent the card is built from.
     */
    fun displayGooglePlayCard(info: NextRadioEventInfo, content: AdditionalContent)

    /**
     * All three art URL setters accept null.
     */
    fun setExtraCtaBarArtUrl(imageUrl: String?)

    fun setArtUrl(imageUrl: String?)

    fun setBlurredArtUrl(imageUrl: String?)

    fun animateToExtraView()

    fun animateToStandardView()

    fun displayDisplayExtrasButton()

    /**
     * Redeclares CTAView's method here; the event may be null, while the CTA list may not.
     */
    override fun displayCtaBottomSheet(event: NextRadioEventInfo?, ctas: List<CTA>)

    fun hideExtrasButton()


}
