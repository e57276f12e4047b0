/*
 * Fills a fixed list of ten card slots inside the root view's card LinearLayout, where each slot
 * is a ViewAnimator holding two views so that a new card can be swapped in with an animation.
 * updateCards stores the tracking identifiers and then, for each slot, either rebuilds the card
 * through adaptCard or blanks it through clearCard. adaptCard inflates the card with its content
 * rows and buttons, and wires click handlers to event actions. Content images are not loaded right
 * away: each row's ImageLoadingWrapper is kept in mCardImages until testForViewVisible finds its
 * ImageView on screen.
 */
package com.altelor.nextradio.adapters;

import android.content.Context;
import android.graphics.Rect;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.altelor.core.objects.ActionPayload;
import com.altelor.core.objects.Card;
import com.altelor.core.objects.CardButton;
import com.altelor.core.objects.CardData;
import com.altelor.core.objects.EventAction;
import com.altelor.core.objects.NextRadioEventInfo;
import com.altelor.core.reporting.ReportingTracker;
import com.altelor.nextradio.NextRadioApplication;
import com.altelor.nextradio.NextRadioSDKWrapperProvider;
import com.altelor.nextradio.R;
import com.altelor.nextradio.mixpanel.AnalyticsHelper;
import com.altelor.utils.ActionToIconTranslator;
import com.altelor.utils.ImageLoadingWrapper;
import com.altelor.utils.OverlayCardWrapper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;

public class NowPlayingCardAdapter {

    private final String TAG = "NowPlayingCardAdapter";

    private final Context mContext;
    private final View mRootView;
    private final LayoutInflater mLayoutInflator;
    private final LinearLayout mPlaceHolder;
    /**
     * Set by updateCards and read by adaptCard and getCardTrackingString when building
     * ActionPayloads, so updateCards has to run before a card is built.
     */
    private int mStationID;
    private String mTrackingID;
    private String mTeID;
    private String mUFID;
    /**
     * Card ID last shown in each slot: null means the slot was never filled and "" means it was
     * cleared; updateCards compares against it to skip rebuilding an unchanged card.
     */
    private String[] cardIDs = new String[10];
    private NextRadioEventInfo mNextRadioEven;
    /**
     * One array per slot with one image wrapper per content row, or null when the slot is empty;
     * testForViewVisible walks it.
     */
    private ImageLoadingWrapper[][] mCardImages = new ImageLoadingWrapper[10][];
    private OverlayCardWrapper overlayCardWrappper;

    private boolean removeSpace;

    /**
     * rootView must contain linearLayoutCards, and the ten slots are built into it at construction
     * time.
     */
    public NowPlayingCardAdapter(Context context, View rootView) {
        mContext = context;
        mRootView = rootView;
        mLayoutInflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mPlaceHolder = (LinearLayout) mRootView.findViewById(R.id.linearLayoutCards);
        init();
    }

    public void setOverlayCardWrapper(OverlayCardWrapper ov) {
        this.overlayCardWrappper = ov;
    }

    /**
     * Each slot gets two empty placeholder views, so the swap in adaptCard and clearCard always
     * has a hidden child to remove.
     */
    public void init() {

        for (int i = 0; i < 10; i++) {
            ViewAnimator va = new ViewAnimator(mContext);
            va.setMeasureAllChildren(false);

            Animation inAnim;
            Animation outAnim;
            // Tablets cross-fade between cards, while other devices slide the new card in from the
            // left.
            if (NextRadioApplication.isTablet) {
                inAnim = AnimationUtils.loadAnimation(mContext, android.R.anim.fade_in);
                outAnim = AnimationUtils.loadAnimation(mContext, android.R.anim.fade_out);
            }
            else {
                inAnim = AnimationUtils.loadAnimation(mContext, R.anim.slide_in_left);
                outAnim = AnimationUtils.loadAnimation(mContext, R.anim.slide_out_right);
            }

            va.setInAnimation(inAnim);
            va.setOutAnimation(outAnim);

            // IDs 900 to 909 are how updateCards finds each slot again through
            // mRootView.findViewById(i + 900), so both offsets must match.
            va.setId(i + 900); // give an arbitrary id to each ViewAnimator

            View v1 = mLayoutInflator.inflate(R.layout.card_empty, null);
            View v2 = mLayoutInflator.inflate(R.layout.card_empty, null);

            va.addView(v1); // add both the placeholder views to ViewAnimator
            va.addView(v2);

            mPlaceHolder.addView(va); // now add the ViewAnimator to the
            // parent LinearLayout
        }
        removeVividTicketsCache();
    }

    /**
     * Deletes the disc-cached file for one fixed image URL if it exists, so a later display of
     * that URL has no cached copy to use.
     */
    private void removeVividTicketsCache() {
        String cacheUrl = "http://static.cardcontent.example/Content/images/GenericConcert_small.png";
        File resultFile = ImageLoader.getInstance().getDiscCache().get(cacheUrl);
        if (resultFile != null && resultFile.exists()) {
            Log.d(TAG, "delete vivid ticket image cache:");
            resultFile.delete();
        }
    }

    /**
     * Picks a tracking ID in this order: the button's own, then the first content row's, then the
     * adapter-wide mTrackingID. For example, if the button has none and data[0] has "x", the
     * result is "x".
     */
    private String getCardTrackingString(Card card, int buuttonIndex) {

        String result;

        if (card.buttons[buuttonIndex].trackingID != null)
            result = card.buttons[buuttonIndex].trackingID;
        else {
            if (card.data[0].trackingID != null) {
                result = card.data[0].trackingID;
            }
            else {
                result = mTrackingID;
            }
        }

        return result;
    }

    public void removeSpace(boolean toRemove) {
        this.removeSpace = toRemove;
    }

    public void adaptCard(Card card, ViewAnimator container, String style, final int index, ActionPayload actionPayload) {

        View v = mLayoutInflator.inflate(R.layout.card_single, null);
        if (removeSpace) {
            v.findViewById(R.id.space_image_view).setVisibility(View.GONE);
        }
        else {
            v.findViewById(R.id.space_image_view).setVisibility(View.VISIBLE);
        }

        // the spacer is only shown on tablets
        if (!NextRadioApplication.isTablet) {
            v.findViewById(R.id.space_image_view).setVisibility(View.GONE);
        }

        if (card.title != null && card.title.length() != 0) {
            v.findViewById(R.id.layoutCardTitle).setVisibility(View.VISIBLE);
            TextView txtTitle = (TextView) v.findViewById(R.id.singleTitle);
            txtTitle.setText(card.title);
        }
        else {
            v.findViewById(R.id.layoutCardTitle).setVisibility(View.GONE);
        }

        TextView txtSubtitle = (TextView) v.findViewById(R.id.singleSubtitle);
        // The text is set even when it is null or empty; the check below then hides the view in
        // that case.
        txtSubtitle.setText(card.subtitle);

        if (card.subtitle != null && card.subtitle.length() != 0) {
            v.findViewById(R.id.singleSubtitle).setVisibility(View.VISIBLE);
        }
        else {
            v.findViewById(R.id.singleSubtitle).setVisibility(View.GONE);
        }

        LinearLayout contentStub = (LinearLayout) v.findViewById(R.id.layoutContentStub);

        // Rows are filled in order through count. Because style is the same for the whole card, an
        // unknown style skips every row and leaves all entries null.
        mCardImages[index] = new ImageLoadingWrapper[card.data.length];

        int count = 0;
        for (final CardData data : card.data) {
            View childView = null;

            // A null style is treated as "medium".
            if (style == null || style.equals("medium")) {
                childView = mLayoutInflator.inflate(R.layout.card_content_medium, null);
            }
            else if (style.equals("small"))
                childView = mLayoutInflator.inflate(R.layout.card_content_small, null);
            else if (style.equals("large"))
                childView = mLayoutInflator.inflate(R.layout.card_content_large, null);
            else
                continue;  // unknown style: skip this CardData

            TextView txtTitle = (TextView) childView.findViewById(R.id.txtTitle);
            txtTitle.setText(data.title);
            // A TextView has to be selected before marquee ellipsizing will scroll.
            txtTitle.setSelected(true);
            TextView txtSubtitle2 = (TextView) childView.findViewById(R.id.txtSubtitle);
            txtSubtitle2.setText(data.subtitle);
            TextView txtText = (TextView) childView.findViewById(R.id.txtText);
            txtText.setText(data.text);

            ImageView imageView = (ImageView) childView.findViewById(R.id.imageView);

            // Each row's payload combines that row's own trackingID with the TEID and UFID from
            // the payload passed in, plus the adapter's tracking ID and station.
            ActionPayload localPayload = new ActionPayload(mTrackingID, actionPayload.mTEID, data.trackingID, actionPayload.mUFID, mStationID);

            // Only the URL is recorded at this point; the image is shown later by
            // testForViewVisible once the view scrolls into sight.
            ImageLoadingWrapper mm = new ImageLoadingWrapper(imageView, mTrackingID, mStationID, 0, 6, data.title, localPayload, false);
            mm.addImageURL(data.imageURL);
            mCardImages[index][count++] = mm;

            // Rows without an action get no click listener.
            if (data.action != null) {

                final EventAction eventAction = NextRadioSDKWrapperProvider.getEventActionFromMap(mNextRadioEven, mContext, data.action,
                        localPayload, data.actionData.getMap());

                childView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Log.e(TAG, "contentView");
                            eventAction.start(ReportingTracker.SOURCE_CARD);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            contentStub.addView(childView);
        }

        LinearLayout buttonStub = (LinearLayout) v.findViewById(R.id.layoutButtonStub);
        if (card.buttons != null) {
            // Buttons are laid out two per row, and a leftover odd button gets the single-button
            // layout. For example, with 3 buttons, i=0 fills a pair with buttons 0 and 1, then i=2
            // gets a single.
            for (int i = 0; i < card.buttons.length; ) {
                if (i < card.buttons.length - 1) {
                    View buttonsView = null;
                    buttonsView = mLayoutInflator.inflate(R.layout.card_now_playing_sub_button2, null);

                    ActionPayload localPayload1 = new ActionPayload(mTrackingID, mTeID, getCardTrackingString(card, i), mUFID, mStationID);
                    populateButton(buttonsView, R.id.txtLabel1, R.id.imageViewIcon1, R.id.btnSubAction1, localPayload1, card.buttons[i]);

                    ActionPayload localPayload2 = new ActionPayload(mTrackingID, mTeID, getCardTrackingString(card, i + 1), mUFID, mStationID);
                    populateButton(buttonsView, R.id.txtLabel2, R.id.imageViewIcon2, R.id.btnSubAction2, localPayload2, card.buttons[i + 1]);

                    buttonStub.addView(buttonsView);
                    i = i + 2;
                }
                else {
                    View buttonView = null;

                    buttonView = mLayoutInflator.inflate(R.layout.card_now_playing_sub_button, null);

                    ActionPayload localPayload = new ActionPayload(mTrackingID, mTeID, getCardTrackingString(card, i), mUFID, mStationID);
                    populateButton(buttonView, R.id.txtLabel, R.id.imageViewIcon, R.id.btnSubAction, localPayload, card.buttons[i]);

                    buttonStub.addView(buttonView);
                    i++;
                }

            }

        }

        // Removes whichever child is hidden and appends the new card, so showNext animates to it.
        // If child 0 is displayed, child 1 is removed and the new view becomes index 1. If child 1
        // is displayed, child 0 is removed, the old card shifts to index 0, and the new view again
        // lands at 1.
        int anim = container.getDisplayedChild();
        container.removeViewAt((anim == 0) ? 1 : 0);
        container.addView(v);
        container.showNext();
    }

    /**
     * If no EventAction is found for the button's action, the inflated button is left with no
     * label, icon or click listener.
     */
    private void populateButton(View buttonView, int labelID, int iconID, int btnSubActionID, ActionPayload actionPayload, CardButton button) {
        final EventAction eventAction = NextRadioSDKWrapperProvider.getEventActionFromMap(mNextRadioEven, mContext, button.action,
                actionPayload, button.data.getMap());
        if (eventAction != null) {

            String text = button.label;


            // A null or empty label falls back to the action's own description, and that same text
            // is what gets recorded for analytics.
            if (text == null || text.equals(""))
                text = eventAction.getActionDescription();

            final String label = text;

            buttonView.findViewById(btnSubActionID).setOnClickListener(v -> {
                try {
                    Log.e(TAG, "lable:" + label);
                    AnalyticsHelper.getInstance(mContext).recordAnalyticsEvent("Tap", label, "Card");
                    eventAction.start(ReportingTracker.SOURCE_CARD);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

            ((TextView) buttonView.findViewById(labelID)).setText(label);
            ((ImageView) buttonView.findViewById(iconID)).setImageResource(ActionToIconTranslator.getResourceByActionType(button.icon));
        }

    }

    /**
     * The identifiers are stored first because adaptCard and populateButton read them. Slots past
     * the end of cards, or holding a null card or one with no data, are cleared.
     */
    public void updateCards(NextRadioEventInfo event, ArrayList<Card> cards, int stationID, String TEID, String trackingID, String UFID) {


        mStationID = stationID;
        mTeID = TEID;
        mTrackingID = trackingID;
        mUFID = UFID;
        for (int i = 0; i < 10; i++) {
            ViewAnimator view = (ViewAnimator) mRootView.findViewById(i + 900);
            if (cards != null && (i < cards.size()) && cards.get(i) != null && cards.get(i).data != null && cards.get(i).data.length > 0) {

                // A slot is rebuilt when forced, when it was never filled, or when the card ID
                // differs from the last one shown. After a clear, any ID other than "" triggers a
                // rebuild.
                if (cards.get(i).forceRefresh || cardIDs[i] == null || !cardIDs[i].equals(cards.get(i).cardID)) {
                    ActionPayload localPayload = new ActionPayload(mTrackingID, mTeID, cards.get(i).data[0].trackingID, mUFID, mStationID);
                    adaptCard(cards.get(i), view, cards.get(i).cardStyle, i, localPayload);
                    cardIDs[i] = cards.get(i).cardID;
                }
            }
            else {
                // Runs on every update for an empty slot, so an already-blank slot is swapped for
                // a fresh empty view and animates again.
                cardIDs[i] = "";
                clearCard(view, i);
            }
        }
    }

    private void clearCard(ViewAnimator container, int index) {
        View v = mLayoutInflator.inflate(R.layout.card_empty, null);

        int anim = container.getDisplayedChild();
        container.removeViewAt((anim == 0) ? 1 : 0);
        container.addView(v);
        container.showNext();

        // Dropping the slot's image wrappers stops testForViewVisible from displaying images for
        // the cleared card.
        mCardImages[index] = null;
    }

    /**
     * Meant to be called with the current scroll bounds. Each wrapper whose ImageView is at least
     * partly visible is displayed once, and hasDisplayed prevents reloading it. The bounds are
     * then passed to the overlay wrapper if one is set.
     */
    public void testForViewVisible(Rect scrollBounds) {

        for (int i = 0; i < 10; i++) {

            if (mCardImages[i] == null)
                continue;

            for (int j = 0; j < mCardImages[i].length; j++) {

                // entries stay empty for card data skipped because of an unknown style
                if (mCardImages[i][j] == null)
                    continue;

                if (mCardImages[i][j].getImageView().getLocalVisibleRect(scrollBounds)) {

                    if (!mCardImages[i][j].hasDisplayed()) {
                        mCardImages[i][j].display(NextRadioApplication.imageOptions);
                    }
                }
            }
        }

        if (overlayCardWrappper != null) {
            overlayCardWrappper.isSeen(scrollBounds);
        }
    }
}
