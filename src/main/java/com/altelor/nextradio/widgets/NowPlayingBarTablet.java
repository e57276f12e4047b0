/*
 * A tablet version of the now playing bar that adds a TabletNowPlayingBarPresenter on top of the
 * base presenter and implements TabletNowPlayingBarView. The tablet presenter is created in init,
 * during the base constructor, and subscribes to radio events. On detach it is torn down and
 * dropped, and on attach it is rebuilt with a fresh subscription. The base onFinishInflate still
 * runs first and sets up its own presenter and click handler, then this class replaces the play
 * button listener with one that calls the tablet presenter. CTA bottom sheets open only after a
 * FragmentManager has been supplied.
 */
package com.altelor.nextradio.widgets;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.altelor.core.objects.CTA;
import com.altelor.core.objects.NextRadioEventInfo;
import com.altelor.core.reporting.ReportingTracker;
import com.altelor.nextradio.NextRadioApplication;
import com.altelor.nextradio.R;
import com.altelor.nextradio.fragments.NRBottomSheetDialogFragment;
import com.altelor.nextradio.listeners.ActionListener;
import com.altelor.nextradio.presenters.TabletNowPlayingBarPresenter;
import com.altelor.nextradio.views.TabletNowPlayingBarView;
import com.altelor.utils.HeadsetHelper;
import com.altelor.utils.NetworkUtils;
import com.altelor.utils.viewutils.ViewPressEffectHelper;

import java.util.List;

/**
 * Now Playing Bar view used in Tablet mode.
 * Contains Music Player Controls.
 */
public class NowPlayingBarTablet extends NowPlayingBar
        implements
        TabletNowPlayingBarView {

    /**
     * Stays null until setBottomSheetManager is called; while it is null, displayCtaBottomSheet
     * shows nothing.
     */
    private FragmentManager bottomSheetManager;
    /**
     * Must keep no field initializer, because init assigns it inside the base constructor and an
     * initializer would run afterwards and reset it to null.
     */
    private TabletNowPlayingBarPresenter presenter;

    public NowPlayingBarTablet(Context context, AttributeSet attrs) {
        super(context, attrs, R.attr.nowPlayingBarStyle);
    }

    public NowPlayingBarTablet(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public NowPlayingBarTablet(Context context) {
        super(context, null);
    }

    @Override
    protected void init() {
        inflate(getContext(), R.layout.view_content_now_playing_bar,
                this);

        presenter = new TabletNowPlayingBarPresenter();
        presenter.setView(this);

        if (this.presenter != null) {
            this.presenter.setupRadioEventSubscription();
        }
    }

    /**
     * Returns null between a detach and the next attach.
     */
    public TabletNowPlayingBarPresenter getTabletPresenter() {
        return presenter;
    }

    @Override
    protected void onFinishInflate() {
        // The base onFinishInflate runs first and already builds a page animation and the base
        // presenter; the lookups below assign the same fields again, and createPageAnimation runs
        // a second time, replacing pageAnimator and imageAnimation.
        super.onFinishInflate();
        title = (TextView) findViewById(R.id.view_now_playing_title);
        subtitle = (TextView) findViewById(R.id.view_now_playing_subtitle);
        listenType = (TextView) findViewById(R.id.listenType);
        playButtonImage = (AppCompatImageView) findViewById(R.id.view_now_playing_button_play_image);
        artImageView = (ImageView) findViewById(R.id.view_now_playing_art);
        artImageFiller = findViewById(R.id.view_now_playing_art_filler);
        progressView = findViewById(R.id.view_now_playing_progress_bar);

        setUpOnClickListeners();
        createPageAnimation();
        setupPresenter();
    }

    /**
     * The like, dislike and call-to-action view methods in this class have empty bodies, so
     * presenter calls to them leave the bar unchanged.
     */
    @Override
    public void updateLikeButtonClicked() {

    }

    @Override
    public void updateDisLikeButton() {

    }

    @Override
    public void updateBothButtons() {

    }

    @Override
    public void displayLikeButton() {

    }

    @Override
    public void hideLikeButton() {

    }

    @Override
    public void displayDislikeButton() {

    }

    @Override
    public void hideDislikeButton() {

    }

    @Override
    public void displayFirstCtaButton() {

    }

    @Override
    public void hideFirstCtaButton() {

    }

    @Override
    public void displaySecondCtaButton() {

    }

    @Override
    public void hideSecondCtaButton() {

    }

        /**
         * Replaces the click listener set by the base bar, so clicks reach the tablet presenter;
         * the lambda reads the presenter field at click time and so follows a presenter rebuilt
         * after reattach.
         */
        private void setupPresenter() {
        ensurePresenter();

        ViewPressEffectHelper.attach(playButtonImage);
        // Wi-Fi availability is read on every click, like the base bar.
        playButtonImage.setOnClickListener(v ->
                presenter.onButtonClick(NextRadioApplication.getInstance().isAirplaneModeOn(),
                        NetworkUtils.INSTANCE.isWifiAvailable(getContext())));
    }

    /**
     * Creates and subscribes a presenter only when none exists, so repeated attach calls do not
     * stack subscriptions.
     */
    private void ensurePresenter() {
        if (presenter == null) {
            presenter = new TabletNowPlayingBarPresenter();
            presenter.setView(this);
            presenter.setupRadioEventSubscription();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Rebuilds the presenter that onDetachedFromWindow dropped when the view is attached
        // again.
        ensurePresenter();
    }

    @java.lang.Override
    protected void onDetachedFromWindow() {
        // Relies on a presenter being present, which init or onAttachedToWindow provides; the
        // super call then tears down the base presenter.
        presenter.teardown();
        presenter = null;
        super.onDetachedFromWindow();
    }

    @Override
    public void showAirPlanWarning() {
        HeadsetHelper.getInstance().showAirplaneModeWarning(getContext());
    }

    private void setUpOnClickListeners() {
    }

    @Override
    public void displayCtaBottomSheet(NextRadioEventInfo eventInfo, List<CTA> cta) {

        // Nothing is shown until setBottomSheetManager has supplied a FragmentManager.
        if(bottomSheetManager != null) {
            // Sets the shared static SOURCE_NOW_DEFAULT field to 1 before the sheet is shown.
            ReportingTracker.SOURCE_NOW_DEFAULT = 1;
            NRBottomSheetDialogFragment bottomSheetDialogFragment = new NRBottomSheetDialogFragment();
            bottomSheetDialogFragment.setCtaList(eventInfo,cta);
            bottomSheetDialogFragment.show(bottomSheetManager, bottomSheetDialogFragment.getTag());
        }
    }
    @Override
    public void displayCtaBar() {

    }

    @Override
    public void hideCtaBar() {

    }

    public void setBottomSheetManager(FragmentManager bottomSheetManager) {
        this.bottomSheetManager = bottomSheetManager;
    }

    @Override
    public void setFirstCtaText(String value) {

    }

    @Override
    public void setSecondCtaText(String value) {

    }

    public void setBarPadding(int value) {
    }

    @Override
    public void setFirstCtaAction(ActionListener action) {

    }

    @Override
    public void setSecondCtaAction(ActionListener action) {

    }

    @Override
    public void hideAdditionInfoView(boolean isHideCtaView) {
    }

    @Override
    public void hideLikeAndDislikeView() {
        // Goes through the overridable hide methods, which are empty in this class.
        hideLikeButton();
        hideDislikeButton();

    }

    @Override
    public void hideCTASMoreViews() {
        hideCtaBar();

    }

    @Override
    public void hideImage() {
        if(artImageView.getVisibility() != View.INVISIBLE){
            artImageView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void displayImage() {
        if(artImageView.getVisibility() != View.VISIBLE){
            artImageView.setVisibility(View.VISIBLE);
        }
    }

}
