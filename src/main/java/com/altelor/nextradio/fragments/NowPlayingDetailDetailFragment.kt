/*
 * Shows the now-playing detail screen: album and blurred art, like/dislike thumbs, one or two
 * call-to-action buttons, an overlay card and an extras list reached through an animated
 * transition. The fragment acts as the view for NowPlayingDetailPresenter, which it creates in
 * onViewCreated and which calls back into the show/hide/set methods to drive the layout. Its
 * lifecycle keeps three things in step: the presenter's radio-event subscription (started in
 * onResume, torn down in onStop), event-bus registration (onResume to onPause) and the
 * CompositeDisposable holding timer and image work (cleared in onDestroyView). Tablet and phone
 * layouts differ, so many methods branch on isTablet and look up views that may be absent,
 * checking each lookup for null.
 */
package com.altelor.nextradio.fragments

import android.graphics.Rect
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.TouchDelegate
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.altelor.core.objects.ActionPayload
import com.altelor.core.objects.AdditionalContent
import com.altelor.core.objects.CTA
import com.altelor.core.objects.NextRadioEventInfo
import com.altelor.core.reporting.ReportingTracker
import com.altelor.nextradio.NextRadioApplication
import com.altelor.nextradio.R
import com.altelor.nextradio.adapters.AdditionalContentListAdapter
import com.altelor.nextradio.adapters.CtaListAdapter
import com.altelor.nextradio.animation.TransitionAnimator
import com.altelor.nextradio.imageloaders.GlideImageWrapper
import com.altelor.nextradio.listeners.ActionListener
import com.altelor.nextradio.listeners.EventListener
import com.altelor.nextradio.nranalytics.AnalyticHelper
import com.altelor.nextradio.ottos.CtaBottomSheetEvent
import com.altelor.nextradio.ottos.NRImpression
import com.altelor.nextradio.presenters.NowPlayingDetailPresenter
import com.altelor.nextradio.views.BottomSheetView
import com.altelor.nextradio.views.NowPlayingDetailView
import com.altelor.nextradio.widgets.SquareImageView
import com.altelor.nextradio.widgets.TwoViewLayout
import com.altelor.utils.AppUsageProperties

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer

import java.util.concurrent.TimeUnit

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Every method that reads view!! assumes the fragment's view exists, which holds from onCreateView
 * until onDestroyView; calling one outside that window throws.
 */
class NowPlayingDetailDetailFragment : PagerFragment(), NowPlayingDetailView, View.OnClickListener {

    /**
     * Read from AppUsageProperties on each access rather than cached, so every branch sees the
     * current value.
     */
    private val isTablet: Boolean
        get() = AppUsageProperties.isTablet
    /**
     * Set by setEventInfo and read for analytics, payloads and the station image fallback; nulled
     * in onDestroyView, so these paths do nothing or fall back until a new event arrives.
     */
    private var eventInfo: NextRadioEventInfo? = null

    var dislikeButton: ImageButton? = null
    var likeButton: ImageButton? = null
    private var presenter: NowPlayingDetailPresenter? = null
    /**
     * Stored by setList and only copied into the extras adapter when animateToExtraView runs
     * updateCardsAdapter.
     */
    private var additionalContent: List<AdditionalContent>? = null
    private var ctaAdapter: CtaListAdapter? = null
    private var glideImageWrapper: GlideImageWrapper? = null
    /**
     * Created by animateToExtraView and kept so animateToStandardView can revert the same
     * transition; while it is null, for example before the first expand or after onDestroyView,
     * animateToStandardView does nothing.
     */
    private var animator: TransitionAnimator? = null
    var firstCtaActionButton: Button? = null
    var secondCtaActionButton: Button? = null
    /**
     * The host that owns the CTA bottom sheet: the activity on tablets, the parent fragment on
     * phones.
     */
    private var bottomSheetView: BottomSheetView? = null
    /**
     * Collects the delayed like-update timer and the image-loading subscriptions so onDestroyView
     * can cancel any still pending.
     */
    internal var disposable: CompositeDisposable? = CompositeDisposable()

    /**
     * Returns an empty string when there is no event or station info, so the image chain always
     * receives a non-null second URL.
     */
    private val stationImageUrl: String
        get() {
            if (eventInfo != null && eventInfo!!.stationInfo != null) {
                return eventInfo!!.stationInfo.imageURL
            }
            return ""
        }

     /**
      * Both measured size getters fall back to 100 when the album art view is not in the layout;
      * before layout has run the measured values are 0.
      */
     val measuredImageWidth: Int
        get() {
            return if (view!!.findViewById<View>(R.id.albumArtIView) != null) {
                (view!!.findViewById<View>(R.id.albumArtIView) as SquareImageView).getMeasuredWidth()
            } else 100
        }

     val measuredImageHeight: Int
        get() {
            return if (view!!.findViewById<View>(R.id.albumArtIView) != null) {
                (view!!.findViewById<View>(R.id.albumArtIView) as SquareImageView).getMeasuredHeight()
            } else 100
        }

     /**
      * Returns {0, 0} when the album art view is absent, because the array is only filled by
      * getLocationOnScreen.
      */
     val imageLocationOnScreen: IntArray
        get() {
            val location = IntArray(2)
            if (view!!.findViewById<View>(R.id.albumArtIView) != null) {
                (view!!.findViewById<View>(R.id.albumArtIView) as SquareImageView).getLocationOnScreen(location)
            }
            return location
        }

    override fun getTitle(): String {
        return NextRadioApplication.getInstance().getString(R.string.fragment_title_now_playing)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_now_playing_detail, container, false)
    }

    /**
     * Order matters here: the button fields must be assigned before setUpClickListeners reads
     * likeButton and dislikeButton, and the presenter must exist before initCTAPresenter, whose
     * safe call would otherwise do nothing.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        firstCtaActionButton = view.findViewById<View>(R.id.firstCtaActionButton) as Button
        secondCtaActionButton = view.findViewById<View>(R.id.secondCtaActionButton) as Button
        likeButton = view.findViewById<View>(R.id.likeButton) as ImageButton
        dislikeButton = view.findViewById<View>(R.id.dislikeButton) as ImageButton
        setUpClickListeners()
        initPresenter()
        // On tablets the CTA presenter is set up and the ctaBarLayout strip is removed from the
        // layout.
        if (isTablet) {
            initCTAPresenter()
            val mLayout = view.findViewById<View>(R.id.ctaBarLayout) as LinearLayout
            mLayout.visibility = View.GONE
        }
        val listView = view.findViewById<View>(R.id.extraListRView) as RecyclerView
        listView.layoutManager = LinearLayoutManager(activity)
        ctaAdapter = CtaListAdapter(activity)
        glideImageWrapper = GlideImageWrapper(activity)
        // The casts throw ClassCastException if the activity (tablet) or parent fragment (phone)
        // does not implement BottomSheetView.
        if (isTablet) {
            bottomSheetView = getActivity() as BottomSheetView
        } else {
            bottomSheetView = parentFragment as BottomSheetView
            increaseTouchTargetForMoreButtonForBottomView()
        }
    }

    // hit test the area of the button programatically
    private fun increaseTouchTargetForMoreButtonForBottomView() {
        // Posting to the parent defers the work until after the pending layout pass, so getHitRect
        // returns the button's real bounds instead of an empty rectangle.
        if (view!!.findViewById<View>(R.id.moreButtonForBottomView) != null) {
            val imageButton = view!!.findViewById<View>(R.id.moreButtonForBottomView) as ImageButton?
            val parent = imageButton?.parent as View
            parent.post(object : Runnable {
                override fun run() {
                        try {
                            if (view!!.findViewById<View>(R.id.moreButtonForBottomView) != null) {
                                val delegateArea = Rect()
                                val button = view!!.findViewById<View>(R.id.moreButtonForBottomView) as ImageButton?
                                button?.getHitRect(delegateArea)
                                // Grows the tappable area 100 px down and to the right only; a hit
                                // rect of (0, 0, 48, 48) becomes (0, 0, 148, 148), while the top
                                // and left edges stay put.
                                delegateArea.bottom += 100
                                delegateArea.right += 100
                                val expandedArea = TouchDelegate(delegateArea, view!!.findViewById<View>(R.id.moreButtonForBottomView))
                                // give the delegate to an ancestor of the view we're delegating the area to
                                parent.touchDelegate = expandedArea
                            }
                        } catch (e: Exception) {
                            // Catches failures such as view!! throwing when the view is destroyed
                            // before the posted runnable runs.
                            e.printStackTrace()
                        }

                }
            })
        }
    }

    override fun onResume() {
        super.onResume()
        // Registration lasts until onPause, so displayCardBottomCta receives bus events only while
        // the fragment is resumed.
        NextRadioApplication.registerWithBus(this)
        if (presenter != null) {
            presenter!!.setupRadioEventSubscription()
        }
        // Each resume schedules another delayed like-state refresh; the timer is cancelled only
        // when the view is destroyed.
        delayUpdateEvent()
    }

    override fun onPause() {
        super.onPause()
        NextRadioApplication.unregisterWithBus(this)
    }

    /**
     * Tear down before super.onStop so the presenter stops pushing updates before the fragment is
     * stopped.
     */
    override fun onStop() {
        if (presenter != null) {
            presenter!!.teardown()
        }
        super.onStop()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // clear() rather than dispose() cancels the pending timer and image loads but leaves the
        // container usable for a later onResume or image call.
        disposable?.clear()
        presenter = null
        ctaAdapter = null
        glideImageWrapper = null
        eventInfo = null
        animator = null
        additionalContent = null
    }

    private fun initPresenter() {
        presenter = NowPlayingDetailPresenter()
        presenter?.setView(this)
    }

    private fun initCTAPresenter() {
        presenter?.initCTAPresenter()
    }

    /**
     * Several view ids share a handler because the phone, tablet and extra-bar layouts each have
     * their own like, dislike and overflow buttons.
     */
    override fun onClick(clickView: View?) {
        val id = clickView?.id

        when (id) {
            // The chevron click is reported to analytics only when both event and station info are
            // present; the presenter is told in every case.
            R.id.displayExtrasButton -> {
                //Record the click event on the Chevron
                if (eventInfo != null && eventInfo!!.stationInfo != null) {
                    AnalyticHelper.getInstance().reportChevronClick(eventInfo!!.trackingID, eventInfo!!.stationInfo.publicStationID)
                }
                presenter?.onDisplayExtraClicked()
            }

            R.id.likeButton, R.id.extraCtaBarButtonLike -> presenter?.onLikeClicked(true)

            R.id.dislikeButton, R.id.extraDislikeButton -> presenter?.onLikeClicked(false)

            R.id.hideExtrasButton -> presenter?.onHideExtraClicked()

            R.id.moreButton, R.id.moreButtonForBottomView, R.id.extraMoreButton, R.id.ctaBarButtonMore -> presenter?.onCtaOverflowButtonClicked()
        }
    }

    /**
     * Each lookup may return null because not every layout variant contains every button, so only
     * views that exist get this fragment as their listener.
     */
    private fun setUpClickListeners() {
        val displayExtrasButton = view!!.findViewById<View>(R.id.displayExtrasButton)
        val hideExtrasButton = view!!.findViewById<View>(R.id.hideExtrasButton)
        val moreButton = view!!.findViewById<View>(R.id.moreButton)
        val moreButtonForBottomView = view!!.findViewById<View>(R.id.moreButtonForBottomView)
        if (displayExtrasButton != null) {
            displayExtrasButton.setOnClickListener(this)
        }
        if (hideExtrasButton != null) {
            hideExtrasButton.setOnClickListener(this)
        }
        if (moreButton != null) {
            moreButton.setOnClickListener(this)
        }
        if (moreButtonForBottomView != null) {
            moreButtonForBottomView.setOnClickListener(this)
        }
        if (likeButton != null) {
            likeButton!!.setOnClickListener(this)
        }
        if (dislikeButton != null) {
            dislikeButton!!.setOnClickListener(this)
        }

        val ctaBarButtonLike = view!!.findViewById<View>(R.id.extraCtaBarButtonLike)
        if (ctaBarButtonLike != null) {
            ctaBarButtonLike.setOnClickListener(this)
        }

        val ctaExtraMoreButton = view!!.findViewById<View>(R.id.extraMoreButton)
        if (ctaExtraMoreButton != null) {
            ctaExtraMoreButton.setOnClickListener(this)
        }

        val ctaExtraDislikeButton = view!!.findViewById<View>(R.id.extraDislikeButton)
        if (ctaExtraDislikeButton != null) {
            ctaExtraDislikeButton.setOnClickListener(this)
        }

        val imageButton = view!!.findViewById<View>(R.id.ctaBarButtonMore)
        imageButton?.setOnClickListener(this)

    }

    /**
     * Emits once after 10 000 ms (10 seconds) and asks the presenter, on the main thread, to
     * refresh the like state; errors are only printed.
     */
    private fun delayUpdateEvent() {
        disposable?.add(Observable.timer(10000, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer { aLong -> presenter?.updateLikeEvent() }) { throwable -> throwable.printStackTrace() })
    }

    /**
     * Passes the track art URL first and the station image URL second, attaching a tracking
     * payload when event info exists; the null and activity checks run when called, while the
     * chain itself runs later on the main thread.
     */
    override fun setArtUrl(imageUrl: String?) {
        if (imageUrl != null && activity != null) {
            // Wrapping the URL in an Observable moves the image work onto the main thread and into
            // the disposable, so clearing it in onDestroyView cancels a load that has not run yet.
            disposable?.add(Observable.just(imageUrl)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(Consumer<String> { image ->
                        glideImageWrapper
                                ?.setUpTracking(createPayload())
                                ?.addImageURL(imageUrl)
                                ?.addImageURL(stationImageUrl)
                                ?.display(view!!.findViewById<View>(R.id.albumArtIView) as SquareImageView)
                                ?.display(view!!.findViewById<View>(R.id.albumArtIView) as SquareImageView, false)
                    }) { throwable -> throwable.printStackTrace() })
        }
    }

    /**
     * Same two-URL chain as setArtUrl but without tracking, displayed into the blurred background
     * view with the flag set to true.
     */
    override fun setBlurredArtUrl(imageUrl: String?) {
        if (imageUrl != null && activity != null) {
            disposable?.add(Observable.just(imageUrl)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(Consumer<String> { image ->
                        glideImageWrapper
                                ?.setUpTracking(null)
                                ?.addImageURL(imageUrl)
                                ?.addImageURL(stationImageUrl)
                                ?.display(view!!.findViewById<View>(R.id.blurredAlbumArtIView) as ImageView, true)
                    }) { throwable -> throwable.printStackTrace() })
        }

    }

    /**
     * Uses the emitted value, which is the same URL passed in, for the thumbnail in the extras CTA
     * bar, with no station image fallback.
     */
    override fun setExtraCtaBarArtUrl(imageUrl: String?) {
        if (imageUrl != null && activity != null) {
            disposable?.add(Observable.just(imageUrl)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(Consumer<String> { image ->
                        glideImageWrapper?.display(view!!.findViewById<View>(R.id.ctaExtraBarArtIView) as SquareImageView, image, false)
                    }) { throwable -> throwable.printStackTrace() })
        }
    }

    /**
     * On phones this swaps the overflow buttons view for the thumbs view; on tablets the whole CTA
     * actions bar is hidden instead.
     */
    override fun hideCTASMoreViews() {
        if (!isTablet) {
            val moreView = view!!.findViewById<View>(R.id.ctaMoreButtonsView)
            if (moreView != null) {
                moreView.visibility = View.GONE
            }
            val thumbsView = view!!.findViewById<View>(R.id.ctaLikeAndDisLikeView)
            if (thumbsView != null) {
                thumbsView.visibility = View.VISIBLE
            }
        } else {
            hideCtaBar()
        }
    }

    /**
     * The reverse of hideCTASMoreViews on phones; on tablets the like and dislike buttons are
     * hidden directly.
     */
    override fun hideLikeAndDislikeView() {
        if (!isTablet) {
            val thumbsView = view!!.findViewById<View>(R.id.ctaLikeAndDisLikeView)
            if (thumbsView != null) {
                thumbsView.visibility = View.GONE
            }
            val moreView = view!!.findViewById<View>(R.id.ctaMoreButtonsView)
            if (moreView != null) {
                moreView.visibility = View.VISIBLE
            }
        } else {
            hideLikeButton()
            hideDislikeButton()
        }
    }

    override fun setList(additionalContent: List<AdditionalContent>) {
        this.additionalContent = additionalContent
    }

    override fun hideLikeButton() {
        if (likeButton != null) {
            likeButton!!.visibility = View.GONE
        }
    }

    override fun hideDislikeButton() {
        if (dislikeButton != null) {
            dislikeButton!!.visibility = View.GONE
        }
    }

    override fun hideCtaBar() {
        val ctaBar = view!!.findViewById<View>(R.id.ctaActionsLayout)
        if (ctaBar != null) {
            ctaBar.visibility = View.GONE
        }
    }

    override fun hideFirstCtaButton() {
        if (firstCtaActionButton != null) {
            firstCtaActionButton!!.visibility = View.GONE
        }
    }

    override fun displayFirstCtaButton() {
        if (firstCtaActionButton != null) {
            firstCtaActionButton!!.visibility = View.VISIBLE
        }
    }

    override fun hideAdditionInfoView(hide: Boolean) {
        // Not implemented.
    }

    /**
     * Also calls hideLikeAndDislikeView, so on phones the overflow buttons view replaces the
     * thumbs view whenever the second button is hidden.
     */
    override fun hideSecondCtaButton() {
        hideLikeAndDislikeView()
        if (secondCtaActionButton != null) {
            secondCtaActionButton!!.visibility = View.GONE
        }
    }

    override fun displayCtaBar() {
        val ctaBar = view!!.findViewById<View>(R.id.ctaActionsLayout)
        if (ctaBar != null) {
            ctaBar.visibility = View.VISIBLE
        }
    }

    override fun displaySecondCtaButton() {
        if (secondCtaActionButton != null) {
            secondCtaActionButton!!.visibility = View.VISIBLE
        }
    }

    /**
     * Replaces any earlier click listener on the button, so only the most recent action runs.
     */
    override fun setFirstCtaAction(actionListener: ActionListener) {
        if (firstCtaActionButton != null) {
            firstCtaActionButton!!.setOnClickListener { actionListener.perform() }
        }
    }

    override fun setSecondCtaAction(actionListener: ActionListener) {
        if (secondCtaActionButton != null) {
            secondCtaActionButton!!.setOnClickListener { actionListener.perform() }
        }
    }

    override fun setFirstCtaText(text: String) {
        if (firstCtaActionButton != null) {
            firstCtaActionButton!!.text = text
        }
    }

    override fun setSecondCtaText(text: String) {
        if (secondCtaActionButton != null) {
            secondCtaActionButton!!.text = text
        }
    }

    override fun displayDislikeButton() {
        if (dislikeButton != null) {
            dislikeButton!!.visibility = View.VISIBLE
        }
    }

    override fun displayLikeButton() {
        if (likeButton != null) {
            likeButton!!.visibility = View.VISIBLE
        }
    }

    /**
     * Builds a fresh adapter on each call and attaches it even when there is no content; a null or
     * empty list leaves the adapter without a list.
     */
    private fun updateCardsAdapter() {
        val adapter = AdditionalContentListAdapter(activity, 6)
        val listView = view!!.findViewById<View>(R.id.extraListRView) as RecyclerView?
        if (listView != null) {
            listView.adapter = adapter
        }
        if (additionalContent != null && !additionalContent!!.isEmpty()) {
            adapter.setList(additionalContent, false, eventInfo)
        }
    }

    /**
     * Makes the extras view visible, builds a new transition from the CTA bar to the extras list,
     * starts it and then fills the list.
     */
    override fun animateToExtraView() {

        val extraView = view!!.findViewById<View>(R.id.extraView) as RelativeLayout?
        if (extraView != null) {
            extraView.visibility = View.VISIBLE
        }

        animator = TransitionAnimator()
        if (animator != null) {
            animator!!.setStartView(view!!.findViewById<View>(R.id.ctaBarLayout) as LinearLayout)
        }
        if (animator != null) {
            animator!!.addFadeInView(view!!.findViewById<View>(R.id.hideExtrasButton) as ImageView)
        }
        if (animator != null) {
            animator!!.addSlidingOutView(view!!.findViewById<View>(R.id.mainHeader) as RelativeLayout)
        }
        if (animator != null) {
            animator!!.addSlidingInView(view!!.findViewById<View>(R.id.hideExtrasButton) as ImageView)
        }
        if (animator != null) {
            animator!!.addSlidingInView(view!!.findViewById<View>(R.id.extraListRView) as RecyclerView)
        }
        // The transition ends on the hide-extras button on tablets and on the extra CTA bar on
        // phones.
        if (isTablet) {
            if (animator != null) {
                animator!!.setEndView(view!!.findViewById<View>(R.id.hideExtrasButton) as ImageView)
            }
        } else {
            if (animator != null) {
                animator!!.setEndView(view!!.findViewById<View>(R.id.extraCtaBarView) as LinearLayout)
            }
        }
        // Shows the extras view again just before the animation begins, in case it was set
        // invisible by an earlier revert.
        if (animator != null) {
            animator!!.setPreStartListener(object : EventListener {
                override fun onEvent() {
                    val extraView = view!!.findViewById<View>(R.id.extraView) as RelativeLayout?
                    if (extraView != null) {
                        extraView.visibility = View.VISIBLE
                    }
                }
            })
        }
        // Removes the main view from the layout once the extras view has fully slid in.
        if (animator != null) {
            animator!!.setOnFinishListener(object : EventListener {
                override fun onEvent() {
                    val mainView = view!!.findViewById<View>(R.id.mainView) as TwoViewLayout?
                    if (mainView != null) {
                        mainView.visibility = View.GONE
                    }
                }
            })
        }
        if (animator != null) {
            animator!!.start()
        }
        updateCardsAdapter()
    }

    /**
     * Reverting restores the main view before the animation runs and, afterwards, makes the extras
     * view INVISIBLE so it keeps its layout space for the next expand.
     */
    override fun animateToStandardView() {
        if (animator != null) {
            animator!!.setPreRevertListener(object : EventListener {
                override fun onEvent() {
                    val mainView = view!!.findViewById<View>(R.id.mainView) as TwoViewLayout?
                    if (mainView != null) {
                        mainView.visibility = View.VISIBLE
                    }
                }
            })
        }
        if (animator != null) {
            animator!!.setAfterRevertListener(object : EventListener {
                override fun onEvent() {
                    val extraView = view!!.findViewById<View>(R.id.extraView) as RelativeLayout?
                    if (extraView != null) {
                        extraView.visibility = View.INVISIBLE
                    }
                }
            })
        }
        if (animator != null) {
            animator!!.revert()
        }
    }

    /**
     * Changes visibility only when it differs from the target; the view is looked up a second time
     * before the change.
     */
    override fun displayAlbumArt() {
        val albumArt = view!!.findViewById<View>(R.id.albumArtIView) as SquareImageView?
        if (albumArt == null || albumArt.visibility != View.VISIBLE) {

            val displayAlbumArt = view!!.findViewById<View>(R.id.albumArtIView) as SquareImageView?
            if (displayAlbumArt != null) {
                displayAlbumArt.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Uses INVISIBLE rather than GONE so the art keeps its space in the layout.
     */
    override fun hideAlbumArt() {
        val albumArt = view!!.findViewById<View>(R.id.albumArtIView) as SquareImageView?
        if (albumArt == null || albumArt.visibility != View.INVISIBLE) {

            val displayAlbumArt = view!!.findViewById<View>(R.id.albumArtIView) as SquareImageView?
            if (displayAlbumArt != null) {
                displayAlbumArt.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * Runs on the main thread for bus events delivered while registered; an empty overflow list is
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun displayCardBottomCta(ctaEvent: CtaBottomSheetEvent) {
        if (!ctaEvent.overflowCtas.isEmpty()) {
            displayCtaBottomSheet(eventInfo, ctaEvent.overflowCtas)
            // Set after displayCtaBottomSheet, which first sets the value to 1, so the bus path
            // ends with 6 while a direct presenter call leaves 1.
            ReportingTracker.SOURCE_NOW_DEFAULT = 6
        }
    }

    /**
     * Fills the CTA adapter with the list and current event, then hands it to the host's bottom
     * sheet and shows it; after onDestroyView nulls the adapter, an adapter reference of null is
     * passed on.
     */
    override fun displayCtaBottomSheet(event: NextRadioEventInfo?, ctas: List<CTA>) {
        ReportingTracker.SOURCE_NOW_DEFAULT = 1
        if (ctaAdapter != null) {
            ctaAdapter!!.setList(ctas)
        }
        if (ctaAdapter != null) {
            ctaAdapter!!.setCurrentEvent(event)
        }
        if (bottomSheetView != null) {

            if (bottomSheetView != null) {
                bottomSheetView!!.setBottomSheetAdapter(ctaAdapter)
            }
            if (bottomSheetView != null) {
                bottomSheetView!!.displayBottomSheet()
            }
        }
    }

    /*Highlights the like button and resets the dislike button*/
    override fun updateLikeButtonClicked() {
        // The isAdded checks skip image changes when a presenter callback arrives after the
        // fragment has been detached.
        if (isAdded) {
            if (likeButton != null) {
                likeButton!!.setImageResource(R.drawable.ic_thumb_up_blue)
            }
            if (dislikeButton != null) {
                dislikeButton!!.setImageResource(R.drawable.ic_thumb_down)
            }
        }
    }

    /*Highlights the dislike button and resets the like button*/
    override fun updateDisLikeButton() {
        if (isAdded) {
            if (likeButton != null) {
                likeButton!!.setImageResource(R.drawable.ic_thumb_up)
            }
            if (dislikeButton != null) {
                dislikeButton!!.setImageResource(R.drawable.ic_thumb_down_blue)
            }
        }
    }

    /*Resets both buttons to their default images*/
    override fun updateBothButtons() {
        if (isAdded) {
            if (likeButton != null) {
                likeButton!!.setImageResource(R.drawable.ic_thumb_up)
            }
            if (dislikeButton != null) {
                dislikeButton!!.setImageResource(R.drawable.ic_thumb_down)
            }
        }
    }

    override fun displayDisplayExtrasButton() {
        val displayExtrasButton = view!!.findViewById<View>(R.id.displayExtrasButton) as ImageView?
        if (displayExtrasButton != null) {
            displayExtrasButton.visibility = View.VISIBLE
        }
    }

    /**
     * INVISIBLE keeps the chevron's space, so the surrounding layout does not shift.
     */
    override fun hideExtrasButton() {
        val displayExtrasButton = view!!.findViewById<View>(R.id.displayExtrasButton) as ImageView?
        if (displayExtrasButton != null) {
            displayExtrasButton.visibility = View.INVISIBLE
        }
    }

    /**
     * Hides the Google Play card.
     */
    override fun hideGooglePlayCard() {
        val mainView = view!!.findViewById<View>(R.id.googleCardView) as RelativeLayout?
        if (mainView != null) {
            mainView.visibility = View.GONE
        }
    }

    /**
     * Reports an impression and shows the card before filling its subtitle and title from the
     * content.
     */
    override fun displayGooglePlayCard(info: NextRadioEventInfo, content: AdditionalContent) {
        updateOverLay(info, content)
        val subtitleView = view!!.findViewById<View>(R.id.googleCardSubTitleTView) as TextView?
        if (subtitleView != null) {
            subtitleView.text = content.subtitle
        }
        val titleView = view!!.findViewById<View>(R.id.googleCardTitleTextView) as TextView?
        if (titleView != null) {
            titleView.text = content.title
        }
        val mainView = view!!.findViewById<View>(R.id.googleCardView) as RelativeLayout?
        if (mainView != null) {
            mainView.setOnClickListener {
                // The click handler reads the eventInfo field, not the info argument, so it throws
                // if no event is set when the card is tapped.
                AnalyticHelper.getInstance().recordCTAActions("nowplaying", eventInfo!!.stationInfo.publicStationID.toString(), content.actionType, content.type)
                if (presenter != null) {
                    presenter!!.respondToAction(content.firstCta, 6)
                }
            }
        }

    }

    /**
     * Stores the event both in the app-wide AppUsageProperties and locally, then asks the
     * presenter to refresh the like state for the new event.
     */
    override fun setEventInfo(model: NextRadioEventInfo) {
        AppUsageProperties.getInstance().setEventInfo(model)
        eventInfo = model
        if (presenter != null) {
            presenter!!.updateLikeEvent()
        }
    }

    /**
     * On display add an impression to the card.
     *
     * @param info Event Info
     * @param content Additional content. This is the overlay card
     */
    private fun updateOverLay(info: NextRadioEventInfo, content: AdditionalContent) {
        // Every display of the card posts a new impression, so showing the same card twice reports
        // twice.
        reportOverlayCardVImpression(info, content)
        val mainView = view!!.findViewById<View>(R.id.googleCardView) as RelativeLayout?
        if (mainView != null) {
            mainView.visibility = View.VISIBLE
        }
    }

    /**
     * Both slide hooks forward to the presenter only while the fragment is added and the presenter
     * exists.
     */
    fun onSlideOutStart() {
        if (isAdded) {
            if (presenter != null) {
                presenter!!.onSlideOutStart()
            }
        }
    }

    fun onSlideInFinish() {
        if (isAdded) {
            if (presenter != null) {
                presenter!!.onSlideInFinish()
            }
        }
    }

    /**
     * Returns null when no event is set, and setArtUrl then passes null to setUpTracking.
     */
    private fun createPayload(): ActionPayload? {
        if (eventInfo != null) {
            val payload = ActionPayload(eventInfo!!.trackingID, eventInfo!!.teID, "", eventInfo!!.UFIDIdentifier, eventInfo!!.stationInfo.publicStationID)
            payload.setTrackingDetails(eventInfo!!.title, 1, ReportingTracker.stopVisualReport, 1)
            payload.setStreamingReportTypes(eventInfo!!.stationInfo.listeningType, eventInfo!!.stationInfo.getMarket(), eventInfo!!.itemType)
            return payload
        }
        return null
    }

    /**
     * Posts an impression whose fields are filled in the anonymous subclass's init block from the
     * event's station and tracking data and the card's id.
     */
    private fun reportOverlayCardVImpression(eventInfo: NextRadioEventInfo, content: AdditionalContent) {
        NextRadioApplication.postToBus(this, object : NRImpression() {
            init {
                trackingContext = 6
                cardTrackingID = content.id
                stationID = eventInfo.stationInfo.publicStationID
                trackingID = eventInfo.trackingID
                teID = eventInfo.teID
                listenType = eventInfo.stationInfo.listeningType
            }
        })
    }

    companion object {

        private val TAG = "NowPlayingDetailDetailFragment"
        var stationId: String? = null

        /**
         * Creates the fragment with no arguments bundle; all content arrives later through the
         * presenter.
         */
        fun newInstance(): NowPlayingDetailDetailFragment {
            return NowPlayingDetailDetailFragment()
        }
    }
}
