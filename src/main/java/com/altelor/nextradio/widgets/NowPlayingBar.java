/*
 * A FrameLayout mini player bar that inflates its content layout and looks up its title, subtitle,
 * listen type, play button, art image, filler and progress views once inflation finishes. It then
 * hands control to a NowPlayingBarPresenter, which drives the bar through the NowPlayingBarView
 * methods. The order in onFinishInflate matters: views first, then the marquee, the page animation
 * and finally the presenter, because each later step uses the views. The page animation is a
 * ManualAnimatorSet moved by setPageAnimationState, and animators that need measured sizes join it
 * after layout, catching up through currentAnimationState. Image and button updates are posted to
 * the main thread with RxJava and collected in the presenter's compositeDisposable.
 */
package com.altelor.nextradio.widgets;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.altelor.core.objects.StationInfo;
import com.altelor.nextradio.NextRadioApplication;
import com.altelor.nextradio.NextRadioSDKWrapperProvider;
import com.altelor.nextradio.R;
import com.altelor.nextradio.UserState;
import com.altelor.nextradio.activities.NowPlayingActivity;
import com.altelor.nextradio.activities.StationsActivity;
import com.altelor.nextradio.animation.BackgroundOpacityAnimator;
import com.altelor.nextradio.animation.ManualAnimatorSet;
import com.altelor.nextradio.animation.ViewTransformAnimator;
import com.altelor.nextradio.imageloaders.GlideImageWrapper;
import com.altelor.nextradio.presenters.NowPlayingBarPresenter;
import com.altelor.nextradio.views.NowPlayingBarView;
import com.altelor.utils.AppPreferences;
import com.altelor.utils.AppUsageProperties;
import com.altelor.utils.HeadsetHelper;
import com.altelor.utils.NetworkUtils;
import com.altelor.utils.viewutils.ViewPressEffectHelper;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

public class NowPlayingBar extends FrameLayout implements
        NowPlayingBarView {

    /**
     * Protected so NowPlayingBarTablet can assign them again in its own onFinishInflate; all of
     * them are null until onFinishInflate has run.
     */
    protected TextView title;
    protected TextView subtitle;
    protected TextView listenType;
    protected AppCompatImageView playButtonImage;
    /**
     * Created in createPageAnimation, and setAnimationImageDimensions and
     * setAnimationImagePosition write its end state, so those two must not be called before
     * onFinishInflate.
     */
    protected ViewTransformAnimator imageAnimation;
    protected ImageView artImageView;
    protected View artImageFiller;
    protected View progressView;

    private ManualAnimatorSet pageAnimator;
    /**
     * Boxed so null means no page state has been set yet; it keeps the last state so animators
     * added after layout can jump straight to it.
     */
    private Float currentAnimationState;

    private NowPlayingBarPresenter presenter;

    public NowPlayingBar(Context context) {
        this(context, null);
    }

    public NowPlayingBar(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.nowPlayingBarStyle);
    }

    /**
     * The shorter constructors funnel here with R.attr.nowPlayingBarStyle as the default style;
     * init is called from here, so an overriding init runs before the subclass's own field
     * initializers and constructor body.
     */
    public NowPlayingBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Overridable so the tablet bar can inflate the same layout and also create its own presenter.
     */
    protected void init() {
        inflate(getContext(), R.layout.view_content_now_playing_bar,
                this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        title = (TextView) findViewById(R.id.view_now_playing_title);
        subtitle = (TextView) findViewById(R.id.view_now_playing_subtitle);
        listenType = (TextView) findViewById(R.id.listenType);
        playButtonImage = (AppCompatImageView) findViewById(R.id.view_now_playing_button_play_image);
        artImageView = (ImageView) findViewById(R.id.view_now_playing_art);
        artImageFiller = findViewById(R.id.view_now_playing_art_filler);
        progressView = findViewById(R.id.view_now_playing_progress_bar);
        // The marquee and page animation need the views found above, and setupPresenter attaches a
        // click listener to playButtonImage, so these calls must come after the lookups.
        updateMarqueeEffect();
        createPageAnimation();
        setupPresenter();
    }

    @Override
    public void updateMarquee(boolean useMarqueeEffect) {
        // A TextView with MARQUEE ellipsize scrolls only while selected, so the selected state
        // switches the scrolling on or off.
        title.setSelected(useMarqueeEffect);
        subtitle.setSelected(useMarqueeEffect);
    }

    private void updateMarqueeEffect() {
        // Scrolling is on when the bar sits in NowPlayingActivity or the app runs in tablet mode.
        updateMarquee(checkInstanceOfContextForNowPlaying()||AppUsageProperties.isTablet);
    }

    protected void createPageAnimation() {
        // The image and filler animators are only added later from layout listeners, so at first
        // the set holds just the fade animator, or nothing if the background is not a
        // ColorDrawable.
        pageAnimator = new ManualAnimatorSet();

        addImageAnimation();
        addBackgroundFadeAnimation();
        addBackgroundTextMoveAnimation();
    }

    /**
     * When image moves into  position on the now playing page the background of the now playing bar is
     * covered by the miniplayer text view. As the scroll progress goes to 100% the text view moves
     * right and eventually hides behind the image.
     * To achieve this a filler space is added to this view so when the text hides it isn't visible.
     */
    private void addBackgroundTextMoveAnimation() {
        final ViewTransformAnimator animation = new ViewTransformAnimator(artImageFiller);
        animation.setReversed();

        artImageFiller.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed at once so sizes come from the first layout pass only and the animator
                // is not added twice.
                artImageFiller.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int artHeight = artImageFiller.getMeasuredHeight();
                int artWidth = artImageFiller.getMeasuredWidth();

                animation.setBaseDimensions(artWidth, artHeight);
                // The filler shrinks from its measured width to zero while keeping its height; for
                // example, a 120x60 filler ends at 0x60.
                animation.setEndDimensions(0, artHeight);

                pageAnimator.addAnimator(animation);
                // If the page was moved before layout finished, bring the new animator to that
                // stored state right away.
                if(currentAnimationState != null) {
                    animation.animateTo(currentAnimationState);
                }

            }
        });
    }

    private void addBackgroundFadeAnimation() {
        // The opacity animator is added only for a plain color background; any other drawable
        // leaves the bar without a fade.
        if(!(getBackground() instanceof ColorDrawable)) {
            return;
        }

        pageAnimator.addAnimator(new BackgroundOpacityAnimator(this));
    }

    private void addImageAnimation() {
        imageAnimation = new ViewTransformAnimator(artImageView);
        imageAnimation.setReversed();

        artImageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                artImageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                // The base location is in screen coordinates, so the end location given through
                // setAnimationImagePosition is used against screen coordinates as well.
                int[] startLocationArray = new int[2];
                artImageView.getLocationOnScreen(startLocationArray);

                int height = artImageView.getMeasuredHeight();
                int width = artImageView.getMeasuredWidth();

                imageAnimation.setBaseLocation(startLocationArray);
                imageAnimation.setBaseDimensions(width, height);

                pageAnimator.addAnimator(imageAnimation);

                if(currentAnimationState != null) {
                    imageAnimation.animateTo(currentAnimationState);
                }
            }
        });
    }

    private void setupPresenter() {
        // The presenter is created only after the views exist, and it is given this view to drive.
        presenter = new NowPlayingBarPresenter();
        presenter.setView(this);

        ViewPressEffectHelper.attach(playButtonImage);

        // Airplane mode and Wi-Fi are read when the button is clicked, so the presenter decides
        // with the connectivity at that moment.
        playButtonImage.setOnClickListener(v ->
        presenter.onButtonClick(NextRadioApplication.getInstance().isAirplaneModeOn(), NetworkUtils.INSTANCE.isWifiAvailable(this.getContext())));
    }

    @Override
    protected void onDetachedFromWindow() {
        // Guarded because the presenter exists only once onFinishInflate has run.
        if(presenter != null) {
            presenter.teardown();
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void setTitle(String value) {
        title.setText(value);
        title.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        title.setSingleLine(true);
    }

    @Override
    public void setSubtitle(String value) {
        subtitle.setText(value);
        subtitle.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        subtitle.setSingleLine(true);
    }

    /**
     * Same effect as setSubtitle, but it is not part of NowPlayingBarView.
     */
    public void setFmSubTitle(String value){
        subtitle.setText(value);
        subtitle.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        subtitle.setSingleLine(true);
    }

    @Override
    public void setPlayingImage(int imageId) {
        // The image is set from a main-thread observer, so a presenter may call this from another
        // thread; the Disposable is kept with the presenter's other subscriptions.
        Disposable disposable = Observable.just(imageId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(integer -> playButtonImage.setImageResource(imageId),
                        Throwable::printStackTrace);

        presenter.compositeDisposable.add(disposable);
    }

    @Override
    public void setArtImageUrl(String urls, String defaultImage) {
        // Uses the application instance as the image loader's context and returns without loading
        // if that instance is not available.
        final Context currentContext = NextRadioApplication.getInstance();
        if(currentContext == null) {
            return;
        }

        // A null URL becomes an empty string before it goes to the loader ahead of defaultImage.
        if(urls == null) {
            urls = "";
        }

        // Copied into an effectively final variable because urls is reassigned above, and the
        // lambda can only capture effectively final locals.
        String finalUrls = urls;
        // On the main thread, Glide is given finalUrls and then defaultImage as a second URL, both
        // with 900x900 override dimensions.
        Disposable disposable =Observable.just(urls)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(url ->
                                new GlideImageWrapper(currentContext)
                                .addImageURL(finalUrls)
                                .addImageURL(defaultImage)
                                .setOverrideDimensions(900, 900)
                                .display(artImageView, false),
                        Throwable::printStackTrace);

        presenter.compositeDisposable.add(disposable);
    }

    @Override
    public void showArtImage(int visibility) {
        artImageView.setVisibility(visibility);
    }

    @Override
    public void hidePlayButton() {
        playButtonImage.setVisibility(View.INVISIBLE);
    }

    @Override
    public void displayPlayButton() {
        playButtonImage.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgressView() {
        progressView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void displayProgressView() {
        progressView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showAirPlanWarning() {
        HeadsetHelper.getInstance().showAirplaneModeWarning(getContext());
    }

    @Override
    public void setPageAnimationState(float state) {
        // The state is stored first so animators still waiting on layout can catch up later;
        // animateTo moves only the animators already in the set.
        this.currentAnimationState = state;
        pageAnimator.animateTo(state);
    }

    @Override
    public boolean checkInstanceOfContextOfStationActivity(){
        return getContext() != null && getContext() instanceof StationsActivity;
    }

    @Override
    public boolean checkInstanceOfContextForNowPlaying(){
        return getContext() != null && getContext() instanceof NowPlayingActivity;
    }

    /**
     * Sets where the art image animation ends; imageAnimation exists only after onFinishInflate.
     */
    @Override
    public void setAnimationImageDimensions(int width, int height) {
        imageAnimation.setEndDimensions(width, height);
    }

    @Override
    public void setAnimationImagePosition(int[] location) {
        imageAnimation.setEndLocation(location);
    }

    @Override
    public void hideImage() {
        // Visibility is changed only when it differs from the requested value.
        if(artImageView.getVisibility() != View.INVISIBLE){
            artImageView.setVisibility(View.INVISIBLE);}
    }

    @Override
    public void displayImage() {
        if(artImageView.getVisibility() != View.VISIBLE){
         artImageView.setVisibility(View.VISIBLE);}
    }

    @Override
    public void setListenType(StationInfo stationInfoBar) {
        // On an incompatible device the label is removed from layout with GONE rather than just
        // hidden.
        if(!AppPreferences.getInstance().isDeviceCompatible()){
            listenType.setVisibility(View.GONE);
            return;
        }
        listenType.setVisibility(View.VISIBLE);
        // Because && binds tighter than ||, this reads as HD channel, or streaming mode, or FM not
        // playable while the stream is on; for example, a non-HD station with streaming off and FM
        // playable gets the gray FM radio label.
        if(stationInfoBar.isHdChannel() || UserState.getInstance().inStreamingMode ||
           !UserState.getInstance().canPlayFM() && NextRadioSDKWrapperProvider.mStreamIsOn ) {
            listenType.setText(getResources().getString(R.string.live_stream));
            listenType.setTextColor(getResources().getColor(R.color.blue_5));
        }else{
            listenType.setText(getResources().getString(R.string.fm_radio));
            listenType.setTextColor(getResources().getColor(R.color.gray_2));}
        }
}
