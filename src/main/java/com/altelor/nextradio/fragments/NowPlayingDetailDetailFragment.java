/*
 * Shows the now-playing details for the current radio event: album art, a blurred backdrop,
 * call-to-action buttons, like and dislike buttons, a list of extra content, and an overlay card.
 * The fragment is a passive view. It builds a NowPlayingDetailPresenter in setup, forwards clicks
 * to it, and the presenter drives the screen back through the NowPlayingDetailView methods. The
 * lifecycle is paired: onResume registers with the application bus and resubscribes the presenter,
 * onPause unregisters, and onStop tears the presenter down. Tablets and phones differ in which CTA
 * views are used and in who hosts the bottom sheet. The eventInfo field, set by setEventInfo,
 * feeds analytics, tracking payloads and the image fallback.
 */
package com.altelor.nextradio.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altelor.core.objects.ActionPayload;
import com.altelor.core.objects.AdditionalContent;
import com.altelor.core.objects.CTA;
import com.altelor.core.objects.NextRadioEventInfo;
import com.altelor.core.reporting.ReportingTracker;
import com.altelor.nextradio.NextRadioApplication;
import com.altelor.nextradio.R;
import com.altelor.nextradio.adapters.AdditionalContentListAdapter;
import com.altelor.nextradio.adapters.CtaListAdapter;
import com.altelor.nextradio.animation.TransitionAnimator;
import com.altelor.nextradio.imageloaders.GlideImageWrapper;
import com.altelor.nextradio.listeners.ActionListener;
import com.altelor.nextradio.nranalytics.AnalyticHelper;
import com.altelor.nextradio.ottos.CtaBottomSheetEvent;
import com.altelor.nextradio.ottos.NRImpression;
import com.altelor.nextradio.presenters.NowPlayingDetailPresenter;
import com.altelor.nextradio.views.BottomSheetView;
import com.altelor.nextradio.views.NowPlayingDetailView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@EFragment(R.layout.fragment_now_playing_detail)
public class NowPlayingDetailDetailFragment extends PagerFragment implements NowPlayingDetailView {


    private final static String TAG = NowPlayingDetailDetailFragment.class.getSimpleName();

    /**
     * These fields stay null until the generated subclass binds the layout, which is why several
     * methods below check them for null before use.
     */
    @ViewById(R.id.now_playing_art)
    protected ImageView albumArt;
    @ViewById(R.id.now_playing_art_blurred)
    protected ImageView blurredAlbumArt;
    @ViewById(R.id.now_playing_google_card_view)
    protected RelativeLayout googleCardView;
    @ViewById(R.id.now_playing_google_subtitle_textView)
    protected TextView googleCardSubTitle;
    @ViewById(R.id.now_playing_google_title_textView)
    protected TextView googleCardTitle;
    @ViewById(R.id.now_playing_cta_bar)
    protected View ctaBar;
    @ViewById(R.id.now_playing_cta_bar_actions)
    protected View ctaActions;
    @ViewById(R.id.now_playing_extra_cta_bar)
    protected View extraCtaBar;
    @ViewById(R.id.now_playing_extra_cta_bar_album)
    protected ImageView ctaExtraBarArt;
    @ViewById(R.id.now_playing_main_view)
    protected View mainView;
    @ViewById(R.id.now_playing_main_header)
    protected View mainHeader;
    @ViewById(R.id.now_playing_extra_view)
    protected View extraView;
    @ViewById(R.id.now_playing_extra_list)
    protected RecyclerView extraList;
    @ViewById(R.id.now_playing_display_extra_button)
    protected View displayExtrasButton;
    @ViewById(R.id.now_playing_hide_extra_button)
    protected View hideExtrasButton;
    @ViewById(R.id.now_playing_cta_bar_button_more)
    protected View moreButton;
    @ViewById(R.id.now_playing_cta_bar_button_more_buttons_view)
    protected ImageButton moreButtonForBottomView;
    @ViewById(R.id.ctas_more_button_view)
    protected View ctasMoreButtonsView;
    @ViewById(R.id.now_playing_cta_bar_button_like)
    protected ImageButton likeButton;
    @ViewById(R.id.now_playing_cta_bar_button_first_cta)
    protected Button firstCtaAction;
    @ViewById(R.id.now_playing_cta_bar_button_second_cta)
    protected Button secondCtaAction;
    @ViewById(R.id.now_playing_cta_bar_button_dislike)
    protected ImageButton dislikeButton;
    @ViewById(R.id.like_and_dislike_view)
    protected View ctasLikeAndDisLikeView;

    /**
     * Created only in animateToExtraView; animateToStandardView dereferences it, so the extra view
     * must have been opened at least once before reverting.
     */
    private TransitionAnimator animator;
    private CtaListAdapter ctaAdapter;
    /**
     * Stored by setList and read only when the extra view opens, so a newer list shows up on the
     * next open rather than immediately.
     */
    private List<AdditionalContent> additionalContent;
    private NowPlayingDetailPresenter presenter;
    private GlideImageWrapper glideImageWrapper;
    /**
     * On tablets this is the hosting activity, on phones the parent fragment; the cast throws
     * ClassCastException if that host does not implement BottomSheetView, and is null for a
     * fragment without a parent.
     */
    private BottomSheetView bottomSheetView;
    /**
     * Null until the presenter calls setEventInfo; readers either check it or need it set before
     * they run.
     */
    private NextRadioEventInfo eventInfo;
    public static String stationId;


    public NowPlayingDetailDetailFragment() {
        // Required empty public constructor
    }

    /**
     * Returns the generated subclass, because a plain instance of this class would never get its
     * views bound or its click handlers wired.
     */
    public static NowPlayingDetailDetailFragment newInstance() {

        return new NowPlayingDetailDetailFragment_();
    }

    @Override
    public String getTitle() {
        return NextRadioApplication.getInstance().getString(R.string.fragment_title_now_playing);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }


    @AfterViews
    public void setup() {
        // The presenter must exist before the tablet-only initCTAPresenter call below, which
        // delegates to it.
        initPresenter();

        if (NextRadioApplication.isTablet) {
            initCTAPresenter();
            ctaBar.setVisibility(View.GONE);
        }

        extraList.setLayoutManager(new LinearLayoutManager(getActivity()));
        ctaAdapter = new CtaListAdapter(getActivity());
        glideImageWrapper = new GlideImageWrapper(getActivity());
        // Picks the bottom sheet host by device type; only phones also get the enlarged touch area
        // for the bottom more button.
        if (NextRadioApplication.isTablet)
            bottomSheetView = (BottomSheetView) getActivity();
        else {
            bottomSheetView = (BottomSheetView) getParentFragment();
            increaseTouchTargetForMoreButtonForBottomView();
        }
    }

    // Adjusts the touch area of the more button once its parent has been laid out
    private void increaseTouchTargetForMoreButtonForBottomView() {
        if (moreButtonForBottomView!=null) {
            final View parent = (View) moreButtonForBottomView.getParent();
            // Posting defers the work until after the parent has been measured and placed, so
            // getHitRect returns real bounds instead of an empty rectangle; the view is checked
            // again because it can change before the post runs.
            parent.post(() -> {
                try {
                    if (moreButtonForBottomView!=null) {
                        final Rect rect = new Rect();
                        moreButtonForBottomView.getHitRect(rect);
                        // The rectangle is in the parent's pixels. For a hit rect of (0,0,48,48)
                        // the delegate area becomes (0,0,148,148).
                        rect.bottom += 100;
                        rect.right += 100;
                        // A parent holds a single TouchDelegate, so this replaces any delegate the
                        // parent already had.
                        parent.setTouchDelegate(new TouchDelegate(rect, moreButtonForBottomView));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        }
    }

    @Override
    public void onResume() {

        super.onResume();
        // Paired with unregisterWithBus in onPause, so displayCardBottomCta receives
        // CtaBottomSheetEvent only while the fragment is resumed.
        NextRadioApplication.registerWithBus(this);
        if (presenter != null) {
            presenter.setupRadioEventSubscription();
        }
        // Every resume schedules its own refresh, so resuming twice within ten seconds triggers
        // two updateLikeEvent calls.
        delayUpdateEvent();

    }

    @Override
    public void onPause() {
        super.onPause();

        NextRadioApplication.unregisterWithBus(this);
    }

    private void initPresenter() {
        presenter = new NowPlayingDetailPresenter();
        presenter.setView(this);

    }

    public void initCTAPresenter() {
        presenter.initCTAPresenter();
    }

    @Click(R.id.now_playing_display_extra_button)
    public void onDisplayExtraClicked() {
        // Analytics needs both the tracking ID and the station; the presenter is notified even
        // when no event is known yet.
        if (eventInfo != null && eventInfo.stationInfo != null) {
            AnalyticHelper.getInstance().reportChevronClick(eventInfo.trackingID, eventInfo.stationInfo.publicStationID);
        }
        presenter.onDisplayExtraClicked();

    }

    @Click(R.id.now_playing_hide_extra_button)
    public void onHideExtraClicked() {
        presenter.onHideExtraClicked();

    }

    /**
     * All three buttons open the overflow, but setSecondCtaAction later replaces the second CTA
     * button's click listener, and the last listener set wins.
     */
    @Click({R.id.now_playing_cta_bar_button_more, R.id.now_playing_cta_bar_button_more_buttons_view, R.id.now_playing_cta_bar_button_second_cta})
    public void onCtaOverflowButtonClicked() {
        presenter.onCtaOverflowButtonClicked();
    }

    @Click({R.id.now_playing_cta_bar_button_like, R.id.now_playing_cta_bar_button_like_for_buttons_view})
    public void onLikeClicked() {

        // The flag tells the presenter which rating was chosen: true for like here, false for
        // dislike below.
        presenter.onLikeClicked(true);
    }

    @Click({R.id.now_playing_cta_bar_button_dislike, R.id.now_playing_cta_bar_button_dislike_for_buttons_view})
    public void onDislikeClicked() {

        presenter.onLikeClicked(false);
    }

    private void delayUpdateEvent() {
        // Emits once after ten seconds on the main thread and asks the presenter to refresh the
        // like state; errors are only printed.
        Observable.timer(10000L, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(aLong -> presenter.updateLikeEvent(), throwable -> {
            throwable.printStackTrace();
        });

    }

    private String getStationImageUrl() {

        // Serves as the second image URL after the track art, and is an empty string while there
        // is no event or station.
        return ((eventInfo != null && eventInfo.stationInfo != null) ? eventInfo.stationInfo.imageURL : "");
    }

    @Override
    public void setArtUrl(String imageURL) {
        Activity activity = getActivity();
        if (imageURL != null && activity != null) {
            // Wrapping the URL in an Observable moves the Glide work onto the main thread, so the
            // presenter may call this setter from another thread.
            Observable.just(imageURL).observeOn(AndroidSchedulers.mainThread()).subscribe(url -> {
                // The payload from createPayload is null when eventInfo is unset; the track URL is
                // added before the station URL, so the station image comes second.
                glideImageWrapper.setUpTracking(createPayload()).addImageURL(imageURL).addImageURL(getStationImageUrl()).
                        display(albumArt).display(albumArt, false);
            }, throwable -> {
                throwable.printStackTrace();
            });

        }

    }

    @Override
    public void setBlurredArtUrl(String imageUrl) {
        Activity activity = getActivity();
        if (imageUrl != null && activity != null) {
            Observable.just(imageUrl).observeOn(AndroidSchedulers.mainThread()).subscribe(url -> {
                // Passing null tracking keeps the backdrop load out of reporting, unlike the main
                // album art.
                glideImageWrapper.setUpTracking(null).addImageURL(imageUrl).addImageURL(getStationImageUrl()).
                        display(blurredAlbumArt, true);
            }, throwable -> {
                throwable.printStackTrace();
            });
        }
    }

    @Override
    public void setExtraCtaBarArtUrl(String imageUrl) {
        Activity activity = getActivity();
        if (imageUrl != null && activity != null) {
            Observable.just(imageUrl).observeOn(AndroidSchedulers.mainThread()).subscribe(url -> {
                // Unlike the two setters above, this load has no station-image fallback and no
                // tracking.
                glideImageWrapper.display(ctaExtraBarArt, url, false);

            }, throwable -> {
                throwable.printStackTrace();
            });
        }

    }

    @Override
    public void hideCTASMoreViews() {
        // On phones the more-buttons row is swapped for the like/dislike row; on tablets the whole
        // action bar is hidden instead.
        if (!NextRadioApplication.isTablet) {
            ctasMoreButtonsView.setVisibility(View.GONE);
            ctasLikeAndDisLikeView.setVisibility(View.VISIBLE);
        } else
            hideCtaBar();

    }


    @Override
    public void hideLikeAndDislikeView() {
        // Reverses hideCTASMoreViews on phones; on tablets only the two rating buttons are hidden.
        if (!NextRadioApplication.isTablet) {
            ctasLikeAndDisLikeView.setVisibility(View.GONE);
            ctasMoreButtonsView.setVisibility(View.VISIBLE);
        }else {
            hideLikeButton();
            hideDislikeButton();
        }

    }

    @Override
    public void setList(List<AdditionalContent> additionalContent) {
        this.additionalContent = additionalContent;
    }

    @Override
    public void hideLikeButton() {

        likeButton.setVisibility(View.GONE);
    }

    @Override
    public void hideDislikeButton() {

        dislikeButton.setVisibility(View.GONE);
    }

    @Override
    public void hideCtaBar() {
        ctaActions.setVisibility(View.GONE);
    }

    @Override
    public void hideFirstCtaButton() {
        firstCtaAction.setVisibility(View.GONE);
    }

    @Override
    public void displayFirstCtaButton() {
        firstCtaAction.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideSecondCtaButton() {
        // On phones this also replaces the like/dislike row with the more-buttons row before the
        // second CTA is hidden.
        hideLikeAndDislikeView();
        secondCtaAction.setVisibility(View.GONE);
    }

    @Override
    public void displayCtaBar() {
        ctaActions.setVisibility(View.VISIBLE);
    }

    @Override
    public void displaySecondCtaButton() {
        secondCtaAction.setVisibility(View.VISIBLE);
    }

    @Override
    public void setFirstCtaAction(ActionListener actionListener) {
        // Each call replaces the previous listener; the ActionListener is captured and run on
        // every tap.
        firstCtaAction.setOnClickListener(v -> actionListener.perform());

    }

    @Override
    public void setSecondCtaAction(ActionListener actionListener) {

        secondCtaAction.setOnClickListener(v -> actionListener.perform());
    }

    @Override
    public void setFirstCtaText(String text) {
        firstCtaAction.setText(text);
    }

    @Override
    public void setSecondCtaText(String text) {

        secondCtaAction.setText(text);
    }

    @Override
    public void displayDislikeButton() {

        dislikeButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void displayLikeButton() {

        likeButton.setVisibility(View.VISIBLE);
    }

    private void updateCardsAdapter() {
        // A fresh adapter is attached on every open, so a null or empty list leaves the extra list
        // without items rather than showing stale ones.
        AdditionalContentListAdapter additionContentAdapter = new AdditionalContentListAdapter(getActivity(), 6);
        extraList.setAdapter(additionContentAdapter);
        if (additionalContent != null && additionalContent.size() > 0) {
            additionContentAdapter.setList(additionalContent, false, eventInfo);

        }
    }

    @Override
    public void animateToExtraView() {
        // The extra view is made visible before the animation is built and again in the pre-start
        // listener, so it shows even if the animator changes its visibility.
        extraView.setVisibility(View.VISIBLE);
        animator = new TransitionAnimator();
        animator.setStartView(ctaBar);
        animator.addFadeInView(hideExtrasButton);
        animator.addSlidingOutView(mainHeader);
        animator.addSlidingInView(hideExtrasButton);
        animator.addSlidingInView(extraList);
        if (NextRadioApplication.isTablet)
            animator.setEndView(hideExtrasButton);
        else
            animator.setEndView(extraCtaBar);

        animator.setPreStartListener(() -> extraView.setVisibility(View.VISIBLE));
        // The main view is removed from layout only after the transition ends, so both views are
        // on screen while it runs.
        animator.setOnFinishListener(() -> mainView.setVisibility(View.GONE));
        animator.start();
        // The list is filled after the animation starts.
        updateCardsAdapter();
    }

    @Override
    public void animateToStandardView() {

        // The main view must be visible again before revert starts; afterwards the extra view
        // becomes INVISIBLE, not GONE, so it keeps its layout space.
        animator.setPreRevertListener(() -> mainView.setVisibility(View.VISIBLE));
        animator.setAfterRevertListener(() -> extraView.setVisibility(View.INVISIBLE));
        animator.revert();
    }

    @Override
    public void displayAlbumArt() {
        // Changes visibility only when needed, avoiding redundant layout passes.
        if (albumArt.getVisibility() != View.VISIBLE)
            albumArt.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideAlbumArt() {
        if (albumArt.getVisibility() != View.INVISIBLE) {
            albumArt.setVisibility(View.INVISIBLE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void displayCardBottomCta(CtaBottomSheetEvent ctaEvent) {
        // An empty overflow list shows nothing and leaves the reporting source unchanged.
        if (!ctaEvent.overflowCtas.isEmpty()) {
            displayCtaBottomSheet(eventInfo, ctaEvent.overflowCtas);
            // displayCtaBottomSheet first sets the source to 1, and this line then overwrites it
            // with 6, so a bus-triggered sheet reports 6 while a presenter-triggered sheet reports
            // 1.
            ReportingTracker.SOURCE_NOW_DEFAULT = 6;
        }
    }


    @Override
    public void displayCtaBottomSheet(NextRadioEventInfo event, List<CTA> ctas) {
            // SOURCE_NOW_DEFAULT is a static on ReportingTracker, so this value is seen by all
            // reporting code, not only this fragment.
            ReportingTracker.SOURCE_NOW_DEFAULT = 1;
            ctaAdapter.setList(ctas);
            ctaAdapter.setCurrentEvent(event);
            // Without a host the adapter still gets the new CTAs and event, but no sheet is shown.
            if (bottomSheetView != null) {
                bottomSheetView.setBottomSheetAdapter(ctaAdapter);
                bottomSheetView.displayBottomSheet();
            }

    }

    @Override
    public void updateLikeButtonClicked() {
        // The presenter may call these from the delayed refresh after the fragment has detached,
        // hence the isAdded and view checks; the blue icon marks the chosen rating.
        if (isAdded() && likeButton != null && dislikeButton != null) {
            likeButton.setImageResource(R.drawable.ic_thumb_up_blue);
            dislikeButton.setImageResource(R.drawable.ic_thumb_down);
        }
    }

    @Override
    public void updateDisLikeButton() {
        if (isAdded() && likeButton != null && dislikeButton != null) {

            likeButton.setImageResource(R.drawable.ic_thumb_up);
            dislikeButton.setImageResource(R.drawable.ic_thumb_down_blue);
        }
    }

    @Override
    public void updateBothButtons() {

        if (isAdded() && likeButton != null && dislikeButton != null) {
            likeButton.setImageResource(R.drawable.ic_thumb_up);
            dislikeButton.setImageResource(R.drawable.ic_thumb_down);
        }
    }


    @Override
    public void displayDisplayExtrasButton() {
        displayExtrasButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideExtrasButton() {
        // INVISIBLE keeps the button's space in the layout, so the surrounding views do not shift.
        displayExtrasButton.setVisibility(View.INVISIBLE);
    }

    @Override
    public void hideGooglePlayCard() {
        googleCardView.setVisibility(View.GONE);
    }

    @Override
    public void displayGooglePlayCard(NextRadioEventInfo info, AdditionalContent content) {
        // The impression is reported and the card shown before its texts are set.
        updateOverLay(info, content);
        googleCardSubTitle.setText(content.getSubtitle());
        googleCardTitle.setText(content.getTitle());
        googleCardView.setOnClickListener(view -> {
            if (presenter != null) {
                // The listener reads the eventInfo field rather than the info argument, so
                // eventInfo and its stationInfo must be set by the time of the tap.
                AnalyticHelper.getInstance().recordCTAActions("nowplaying", String.valueOf(eventInfo.stationInfo.publicStationID), content.getActionType(), content.getType());
                // The card's first CTA is sent with context 6, the same value used for its
                // impression.
                presenter.respondToAction(content.getFirstCta(), 6);
            }
        });
    }

    @Override
    public void setEventInfo(NextRadioEventInfo model) {
        // The event is also stored on the application object before the like state is refreshed
        // for the new event.
        NextRadioApplication.getInstance().setEventInfo(model);
        this.eventInfo = model;
        presenter.updateLikeEvent();
    }


    @Override
    public void onStop() {
        // Teardown runs before super.onStop and pairs with setupRadioEventSubscription in
        // onResume.
        this.presenter.teardown();
        super.onStop();
    }


    private void updateOverLay(NextRadioEventInfo info, AdditionalContent content) {

        reportOverlayCardVImpression(info, content);
        googleCardView.setVisibility(View.VISIBLE);
    }


    public int getMeasuredImageWidth() {
        // Returns 100 when the view is not bound and 0 when it is bound but not yet measured.
        return albumArt != null ? albumArt.getMeasuredWidth() : 100;
    }

    public int getMeasuredImageHeight() {
        return albumArt != null ? albumArt.getMeasuredHeight() : 100;
    }

    public int[] getImageLocationOnScreen() {
        // Stays {0, 0} when the album art view is not bound.
        int[] location = new int[2];
        if (albumArt != null)
            albumArt.getLocationOnScreen(location);
        return location;
    }

    public void onSlideOutStart() {
        // Ignores slide callbacks that arrive while the fragment is not attached.
        if (isAdded())
            presenter.onSlideOutStart();
    }

    public void onSlideInFinish() {
        if (isAdded())
            presenter.onSlideInFinish();
    }

    private ActionPayload createPayload() {
        // Stays null when no event is known; otherwise stationInfo must be non-null or the
        // constructor arguments throw.
        ActionPayload payload = null;
        if (eventInfo != null) {
            payload = new ActionPayload(eventInfo.trackingID, eventInfo.teID, "", eventInfo.UFIDIdentifier, eventInfo.stationInfo.publicStationID);
            // stopVisualReport is read when the payload is built, so later changes to it do not
            // affect a payload already passed to the image loader.
            payload.setTrackingDetails(eventInfo.title, 1, ReportingTracker.stopVisualReport, 1);
            payload.setStreamingReportTypes(eventInfo.stationInfo.getListeningType(), eventInfo.stationInfo.getMarket(), eventInfo.getItemType());
        }
        return payload;
    }

    public void reportOverlayCardVImpression(NextRadioEventInfo eventInfo, AdditionalContent content) {

        // The anonymous NRImpression subclass fills its fields in an instance initializer; the
        // argument eventInfo and its stationInfo must be non-null.
        NextRadioApplication.postToBus(this, new NRImpression() {
            {
                this.trackingContext = 6;
                cardTrackingID = content.getId();
                stationID = eventInfo.stationInfo.publicStationID;
                trackingID = eventInfo.trackingID;
                teID = eventInfo.teID;
                listenType = eventInfo.stationInfo.getListeningType();

            }
        });
    }

}
