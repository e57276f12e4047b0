/*
 * Calls a presenter uses to drive a call-to-action bar. It sets the text and ActionListener of two
 * CTA buttons and shows or hides each of them along with the like and dislike buttons and the bar
 * itself. It can also close the additional-info and more views, or open a bottom sheet that lists
 * the CTAs for one event.
 */
package com.altelor.nextradio.views;

import com.altelor.core.objects.CTA;
import com.altelor.core.objects.NextRadioEventInfo;
import com.altelor.nextradio.listeners.ActionListener;

import java.util.List;

public interface CTAView {
    void hideLikeAndDislikeView();
    void setFirstCtaText(String text);
    void setSecondCtaText(String text);
    void displayCtaBar();
    void hideCtaBar();
    void hideAdditionInfoView(boolean shouldSnapBack);
    void hideCTASMoreViews();
    void updateBothButtons();
    void updateDisLikeButton();
    void updateLikeButtonClicked();
    void hideLikeButton();
    void displayLikeButton();
    void hideFirstCtaButton();
    void displayFirstCtaButton();
    void displaySecondCtaButton();
    void hideSecondCtaButton();
    void hideDislikeButton();
    void displayDislikeButton();
    void setFirstCtaAction(ActionListener actionListener);
    void setSecondCtaAction(ActionListener actionListener);

    void displayCtaBottomSheet(NextRadioEventInfo eventInfo, List<CTA> ctas);
}
