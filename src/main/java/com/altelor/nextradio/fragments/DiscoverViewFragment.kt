/*
 * Drives a discover screen where the user picks favourite artists or genres on a two-page pager
 * and then saves to ask for recommended stations. When CountryManager reports a country code other
 * than US-only, only a search field is shown; otherwise a collapsing app bar cross-fades between
 * large header buttons and a compact tab row as it scrolls. A relay subscription keeps favCount
 * current, which controls whether the save button shows and whether saving requests
 * recommendations. Saving reads the selected ids off the main thread, then either starts a
 * recommendation request, whose completion arrives through onRecommendedStationsLoaded, or posts
 * RecommendedStationsEvent at once. Bus registration spans onStart to onStop, and subscriptions
 * are disposed in onDestroyView.
 */
package com.altelor.nextradio.fragments

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.design.widget.AppBarLayout
import android.support.design.widget.TabLayout
import android.support.graphics.drawable.VectorDrawableCompat
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.altelor.nextradio.NextRadioApplication
import com.altelor.nextradio.R
import com.altelor.nextradio.activities.NavigationBaseActivity
import com.altelor.nextradio.activities.StationsActivity
import com.altelor.nextradio.adapters.DiscoverViewPageAdapter
import com.altelor.nextradio.data.StationManager
import com.altelor.nextradio.nranalytics.AnalyticEvents
import com.altelor.nextradio.nranalytics.AnalyticHelper
import com.altelor.nextradio.onboarding.AppBarListener
import com.altelor.nextradio.ottos.NRRecommendedStationListEvent
import com.altelor.nextradio.ottos.RecommendedStationsEvent
import com.altelor.sdk.androidSDK.NextRadioAndroid
import com.altelor.utils.ActivityHelper
import com.altelor.utils.AppPreferences
import com.altelor.utils.AppUsageProperties
import com.altelor.utils.NRUtils
import com.altelor.utils.NetworkUtils
import com.altelor.utils.PermissionUtil
import com.altelor.utils.deviceinfo.CountryManager

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The fragment is its own click listener, so every view registered in onViewCreated is handled by
 * the single onClick dispatch on view id.
 */
class DiscoverViewFragment : BaseFragment(), View.OnClickListener{

    companion object {
        private val TAG = DiscoverViewFragment::class.java.simpleName
        /**
         * Kept in the companion, so every instance shares it and it outlives a recreated fragment
         * while the process lives; 0 means the artist page and 1 the genre page. The two button
         * display methods write it and enableDefaultTab reads it.
         */
        var selectedTab:Int = 0
    }

    /**
     * Assigned only in setUpAdapter, which runs only on the US branch of onViewCreated.
     */
    private lateinit var pagerAdapter: DiscoverViewPageAdapter
    /**
     * Holds the relay and save subscriptions; clearing it in onDestroyView disposes them so their
     * callbacks, which call requireView, stop once the view is gone.
     */
    private val _disposables = CompositeDisposable()
    /**
     * Favourite count last read from NRUtils.getFavList; zero hides the save button and, with no
     * selected genres, makes saving skip the recommendation request.
     */
    private var favCount = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(
            R.layout.fragment_personalize_next_radio, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The save button and pager start hidden and only appear once favourites exist or a page
        // or tab is chosen.
        onEnableSaveButton(false)
        setViewPagerVisibility(GONE)

        // The icon goes on all three search fields, including those on the branch that stays
        // hidden; the ?. lookups skip any field the layout lacks.
        addDrawableToEditText()

        //Check country code. If OUT of US, just show search bar. Else it will show fav icons.
        if (!CountryManager.isCountryCodeOnlyUs()) {
            // Hiding the app bar hides the artist, genre and station buttons, and this branch
            // installs no adapter, offset listener or page listener.
            requireView().findViewById<AppBarLayout>(R.id.appBarLayout).visibility = GONE

            requireView().findViewById<LinearLayout>(R.id.outOfUsSearchLayout).visibility = VISIBLE
            requireView().findViewById<EditText>(R.id.outOfUSSearchEditText).setOnClickListener(this)
        } else {
            // The adapter must be attached before the tab layout is linked to the pager in
            // setUpAdapter, and the listeners then react to that pager.
            updateListenState()
            setUpAdapter()
            whenOffSetChanged()
            viewPagerListener()
            requireView().findViewById<EditText>(R.id.searchEditText)?.setOnClickListener(this)
            requireView().findViewById<EditText>(R.id.tabSearchEditText)?.setOnClickListener(this)
            requireView().findViewById<ImageView>(R.id.genreButton)?.setOnClickListener(this)
            requireView().findViewById<ImageView>(R.id.artistButton)?.setOnClickListener(this)
            requireView().findViewById<ImageView>(R.id.stationButton)?.setOnClickListener(this)
            requireView().findViewById<ImageView>(R.id.tabStationButton)?.setOnClickListener(this)
            requireView().findViewById<Button>(R.id.buttonSave)?.setOnClickListener(this)
        }
    }

    /**
     * Runs on the main thread because it dismisses the loading dialog opened in onSaveDataClicked;
     * it only receives events while registered between onStart and onStop.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRecommendedStationsLoaded(event: NRRecommendedStationListEvent) {
        updateToFavStationsList(true)
    }

    override fun onStart() {
        super.onStart()
        // Paired with unregisterWithBus in onStop so the subscription matches the visible
        // lifetime.
        NextRadioApplication.registerWithBus(this)
        (activity as NavigationBaseActivity).hideBottomBarAds(true)

    }

    override fun onStop() {
        super.onStop()
        NextRadioApplication.unregisterWithBus(this)
        (activity as NavigationBaseActivity).hideBottomBarAds(false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Closes any permission dialog still open so it does not outlive the view.
        PermissionUtil.getInstance().dismissPermissionDialog()
        _disposables.clear()
    }


    override fun onClick(v: View?) {
        // A null view matches no branch and the click is ignored.
        when (v?.id) {
            R.id.artistButton -> {
                requireView().findViewById<AppBarLayout>(R.id.appBarLayout).setExpanded(false)
                requireView().findViewById<ViewPager>(R.id.disCoverViewPager).setCurrentItem(0, true)
                // Artist moves the pager itself before selecting tab 0, while genre below only
                // selects tab 1 and relies on the tab layout link to move the pager.
                setTabIndex(0)
            }

            R.id.stationButton,
            R.id.tabStationButton -> {
                // Hot stations need a network connection, and with FM-only mode on a dialog is
                // shown instead; both paths cast the host to StationsActivity.
                if (NetworkUtils.isNetworkConnectionAvailable(activity)) {
                    val mPreferences = AppPreferences.getInstance()
                    if (mPreferences.isFmOnlyModeEnabled) {
                        val alertString =
                            getString(R.string.disable_fm_option)
                        (activity as StationsActivity).displayDialog(
                            getString(R.string.app_name),
                            alertString
                        )
                    } else
                        openLiveGuideWithHotStations()
                } else {
                    // A detached fragment has no context, so no alert is shown.
                    val context = context ?: return
                    AlertDialogUtil.showAlertMessage(
                        context,
                        getString(R.string.hot_stations),
                        getString(R.string.network_unavailable)
                    )
                }
            }

            R.id.searchEditText,
            R.id.outOfUSSearchEditText,
            R.id.tabSearchEditText -> {
                openSearchPage()
            }

            R.id.buttonSave -> {
                onSaveDataClicked()
            }

            R.id.genreButton -> {
                requireView().findViewById<AppBarLayout>(R.id.appBarLayout).setExpanded(false)
                setTabIndex(1)
            }
        }
    }

    private fun openSearchPage() {
        // All three search fields end here, and the host is cast to NavigationBaseActivity to run
        // its search action.
        AppUsageProperties.isSearchFromFav = 2
        (activity as NavigationBaseActivity).performSearchButtonClick()
    }

    private fun openLiveGuideWithHotStations() {
        (activity as StationsActivity).openLiveGuideWithHotStations()
    }

    private fun onSaveDataClicked() {
        // Recorded on tap, before and whatever the outcome of the id lookup.
        AnalyticHelper.getInstance().recordAnalyticsEvent(AnalyticEvents.onboardingDiscoverComplete)

        // Ids are fetched on the computation scheduler and handled on the main thread because the
        // handlers show dialogs and post events.
        val disposable = NextRadioAndroid.getInstance()
            .getGenreArtistFavListIds()
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { stationIds ->
                    val selectedGenreStrings = StationManager.getSelectedGenreStrings(stationIds)
                    // Example: favCount 3 with no selected genres starts a request; favCount 0
                    // with no genres posts the event directly with navigateToFav false.
                    if (favCount > 0 || !selectedGenreStrings.isEmpty())
                    {
                        // The dialog opened here stays until updateToFavStationsList runs, reached
                        // through onRecommendedStationsLoaded.
                        ActivityHelper.showLoadingDialog(activity)
                        NextRadioAndroid.getInstance()
                            .getRecommendedStations(
                                selectedGenreStrings[0],
                                selectedGenreStrings[1]
                            )
                    }
                    else
                    {
                        updateToFavStationsList(readAppropriateData = false)
                    } },
                { it.printStackTrace()
                    updateToFavStationsList(readAppropriateData = false)}
            )

        _disposables.add(disposable)
    }

    /**
     * Dismisses the loading dialog, then posts RecommendedStationsEvent on the default EventBus;
     * navigateToFav is true only when called from onRecommendedStationsLoaded.
     */
    private fun updateToFavStationsList(readAppropriateData: Boolean) {
        ActivityHelper.dismissLoadingDialog(activity)
        val event = RecommendedStationsEvent()
        event.navigateToFav = readAppropriateData
        EventBus.getDefault().post(event)
    }

    private fun viewPagerListener() {
        // Keeps the artist and genre button images in step with swipes, not only with button taps.
        requireView().findViewById<ViewPager>(R.id.disCoverViewPager)?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) { }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) { }

            override fun onPageSelected(position: Int) {
                setButtonSelection(position)
            }

        })
    }

    private fun setUpAdapter() {
        // Title order fixes the page indices, 0 artist and 1 genre, which setTabIndex,
        // setButtonSelection and selectedTab all assume.
        val titles = arrayOf(this.resources.getString(R.string.artist), this.resources.getString(R.string.genre))

        pagerAdapter = DiscoverViewPageAdapter(
            childFragmentManager,
            titles
        )
        requireView().findViewById<ViewPager>(R.id.disCoverViewPager)?.adapter = pagerAdapter
        // Passing true lets the tabs rebuild when the adapter's data changes.
        requireView().findViewById<TabLayout>(R.id.tabLayout)?.setupWithViewPager(requireView().findViewById(R.id.disCoverViewPager), true)
    }

    private fun setViewPagerVisibility(isVisible: Int) {
        // Despite its name, the parameter is a View visibility constant such as VISIBLE or GONE.
        requireView().findViewById<ViewPager>(R.id.disCoverViewPager).visibility = isVisible
    }

    private fun addDrawableToEditText() {
        val drawable = VectorDrawableCompat.create(resources, R.drawable.ic_search, activity?.theme)
        requireView().findViewById<EditText>(R.id.searchEditText)?.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null)
        requireView().findViewById<EditText>(R.id.tabSearchEditText)?.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null)
        requireView().findViewById<EditText>(R.id.outOfUSSearchEditText)?.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null)
    }

    private fun updateListenState() {
        // Each emission re-reads the favourites list rather than using the emitted value, so the
        // count is whatever the list holds at that moment.
        _disposables.add(NRUtils.getRelay()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    favCount = NRUtils.getFavList().count()
                    updateListenButtonText()
                },
                {
                    it.printStackTrace()
                }
            ))
    }

    private fun updateListenButtonText() {
        if (favCount > 0) {
            onEnableSaveButton(true)
        } else {
            onEnableSaveButton(false)
        }
    }

    private fun onEnableSaveButton(isEnabled: Boolean) {
        if (isEnabled) {
            requireView().findViewById<Button>(R.id.buttonSave).visibility = VISIBLE
        } else {
            requireView().findViewById<Button>(R.id.buttonSave).visibility = GONE
        }
    }

    private fun setButtonSelection(position: Int) {
        // Any page selection reveals the pager, which starts hidden.
        setViewPagerVisibility(VISIBLE)

        // Positions other than 0 or 1 leave both button images unchanged.
        when (position) {
            0 -> {
                artistButtonDisplay(true)
                genreButtonDisplay(false)
            }
            1 -> {
                artistButtonDisplay(false)
                genreButtonDisplay(true)
            }
        }
    }

    private fun whenOffSetChanged() {

        // Three cases follow: the expanded and collapsed states run short animations, and any
        // other state sets alpha directly from the scroll offset.
        requireView().findViewById<AppBarLayout>(R.id.appBarLayout)?.addOnOffsetChangedListener(object : AppBarListener() {
            override fun onStateChanged(appBarLayout: AppBarLayout, state: Int, offset: Int) {
                // 1: expanded, 2: collapsed, anything else: in between
                when (state) {
                    1 -> {
                        expandAnimatedSet()
                    }

                    2 -> {
                        collapsedAnimatedSet()
                    }

                    else -> {
                        // Example: offset 30 gives alpha 0.7 and offset 100 gives 0, so the large
                        // header fades linearly while the compact tab controls stay transparent
                        // until the collapsed animation fades them in.
                        val fadingOffset = 1-(offset * 0.01f)

                        requireView().findViewById<ConstraintLayout>(R.id.buttonLinearLayout)?.alpha = fadingOffset
                        requireView().findViewById<TabLayout>(R.id.tabLayout)?.alpha = 0f
                        requireView().findViewById<EditText>(R.id.tabSearchEditText)?.alpha = 0f
                        requireView().findViewById<ImageView>(R.id.tabStationButton)?.alpha = 0f
                        requireView().findViewById<TextView>(R.id.subTitleTextView)?.alpha = fadingOffset
                        requireView().findViewById<TextView>(R.id.stationsBelowTextView)?.alpha = fadingOffset
                        requireView().findViewById<EditText>(R.id.searchEditText)?.alpha = fadingOffset
                        requireView().findViewById<ImageView>(R.id.stationButton)?.alpha = fadingOffset

                        // Mid-scroll, the button of the last remembered tab is marked selected and
                        // the pager is shown, so dragging the header reveals the content.
                        enableDefaultTab()
                        setViewPagerVisibility(VISIBLE)
                    }
                }
            }
        })
    }


    private fun collapsedAnimatedSet() {
        // The compact search row is made visible before its children fade in.
        requireView().findViewById<LinearLayout>(R.id.tabSearchLayout)?.visibility = VISIBLE

        // With a single value, each animator starts from the view's current alpha, so it carries
        // on from wherever the scroll fade left off.
        val mTabLayout: ObjectAnimator = ObjectAnimator.ofFloat(requireView().findViewById(R.id.tabLayout), "alpha", 1f)
        val subTitle: ObjectAnimator = ObjectAnimator.ofFloat(requireView().findViewById(R.id.subTitleTextView), "alpha", 0f)
        val belowTitleTextView: ObjectAnimator = ObjectAnimator.ofFloat(requireView().findViewById(R.id.stationsBelowTextView), "alpha", 0f)
        val searchTextView: ObjectAnimator = ObjectAnimator.ofFloat(requireView().findViewById(R.id.searchEditText), "alpha", 0f)
        val stationButton: ObjectAnimator = ObjectAnimator.ofFloat(requireView().findViewById(R.id.stationButton), "alpha", 0f)
        val buttonLinear: ObjectAnimator = ObjectAnimator.ofFloat(requireView().findViewById(R.id.buttonLinearLayout), "alpha", 0f)
        val tabSearchEditText: ObjectAnimator = ObjectAnimator.ofFloat(requireView().findViewById(R.id.tabSearchEditText), "alpha", 1f)
        val tabStationButton: ObjectAnimator = ObjectAnimator.ofFloat(requireView().findViewById(R.id.tabStationButton), "alpha", 1f)

        // No duration is set here, so the animators keep their own default, unlike the 200 ms of
        // the expand set.
        val animatorSet = AnimatorSet()
        animatorSet.playTogether(mTabLayout, subTitle, belowTitleTextView, buttonLinear, tabSearchEditText, tabStationButton, stationButton, searchTextView)
        animatorSet.start()
    }

    private fun expandAnimatedSet() {

        val tabLayoutAnim = ObjectAnimator.ofFloat(requireView().findViewById(R.id.tabLayout), "alpha", 0f)
        val subTitle = ObjectAnimator.ofFloat(requireView().findViewById(R.id.subTitleTextView), "alpha", 1f)
        val belowTitleTextView = ObjectAnimator.ofFloat(requireView().findViewById(R.id.stationsBelowTextView), "alpha", 1f)
        val searchTextView = ObjectAnimator.ofFloat(requireView().findViewById(R.id.searchEditText), "alpha", 1f)
        val stationButton = ObjectAnimator.ofFloat(requireView().findViewById(R.id.stationButton), "alpha", 1f)
        val buttonLinear = ObjectAnimator.ofFloat(requireView().findViewById(R.id.buttonLinearLayout), "alpha", 1f)
        val tabSearchEditText = ObjectAnimator.ofFloat(requireView().findViewById(R.id.tabSearchEditText), "alpha", 0f)
        val tabStationButton = ObjectAnimator.ofFloat(requireView().findViewById(R.id.tabStationButton), "alpha", 0f)

        val animatorSet = AnimatorSet()
        animatorSet.duration = 200.toLong()
        animatorSet.playTogether(tabLayoutAnim, subTitle, belowTitleTextView, buttonLinear, tabSearchEditText, tabStationButton, stationButton, searchTextView)
        animatorSet.start()
        // The compact row is hidden right after start, not when the 200 ms fade ends.
        requireView().findViewById<LinearLayout>(R.id.tabSearchLayout)?.visibility = GONE
    }

    private fun enableDefaultTab() {
        // Any value other than 0 is treated as genre, and only the selected image is set; the
        // other button is not reset here.
        if (selectedTab == 0) artistButtonDisplay(true) else genreButtonDisplay(true)
    }

    private fun setTabIndex(index: Int) {
        setViewPagerVisibility(VISIBLE)
        // Selecting the tab moves the linked pager, which fires onPageSelected and updates the
        // button images; an index without a tab returns null and nothing happens.
        requireView().findViewById<TabLayout>(R.id.tabLayout)?.getTabAt(index)?.select()
    }

    private fun genreButtonDisplay(isEnabled: Boolean) {
        if (isEnabled) {
            // Only the enabled branch writes selectedTab, so deselecting leaves the remembered tab
            // as it was.
            selectedTab = 1
            requireView().findViewById<ImageView>(R.id.genreButton)?.setImageResource(R.drawable.ic_category_buttons_genre_selected)
        } else {
            requireView().findViewById<ImageView>(R.id.genreButton)?.setImageResource(R.drawable.ic_category_buttons_genre)
        }
    }

    private fun artistButtonDisplay(isEnabled: Boolean) {
        if (isEnabled) {
            selectedTab = 0
            requireView().findViewById<ImageView>(R.id.artistButton)?.setImageResource(R.drawable.ic_category_buttons_artist_selected)
            // Only the artist button gets a tag, set to the selected drawable id, and deselecting
            // leaves that tag in place.
            requireView().findViewById<ImageView>(R.id.artistButton)?.tag = R.drawable.ic_category_buttons_artist_selected
        } else {
            requireView().findViewById<ImageView>(R.id.artistButton)?.setImageResource(R.drawable.ic_category_buttons_artist)
        }
    }

}
