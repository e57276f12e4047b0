/*
 * Shows a station list where the user marks favorites, then confirms with a save button.
 * onViewCreated hooks the app bar, requests stations when StationManager is empty, builds the
 * adapter and then the click handlers. The list itself arrives as a sticky NRStationListEvent,
 * which fills the adapter, scrolls to a pending selection and switches between the list and an
 * empty tuner prompt. Bus delivery runs only between onResume and onPause, and the pending fetch
 * is dropped in onStop.
 */
package com.altelor.nextradio.fragments

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.design.widget.AppBarLayout
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v7.widget.CardView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.RelativeLayout

import com.altelor.core.objects.StationInfo
import com.altelor.nextradio.NextRadioApplication
import com.altelor.nextradio.R
import com.altelor.nextradio.UserState
import com.altelor.nextradio.activities.NavigationBaseActivity
import com.altelor.nextradio.activities.StationsActivity
import com.altelor.nextradio.adapters.FindFavAdapter
import com.altelor.nextradio.data.StationManager
import com.altelor.nextradio.listeners.OnRecycleItemClickListener
import com.altelor.nextradio.ottos.FavSelectionDoneEvent
import com.altelor.nextradio.ottos.NROpenTunerEvent
import com.altelor.nextradio.ottos.NRRadioAvailabilityEvent
import com.altelor.nextradio.ottos.NRStationListEvent
import com.altelor.sdk.androidSDK.NextRadioAndroid
import com.altelor.utils.ActivityHelper
import com.altelor.utils.AppPreferences
import com.altelor.utils.AppUsageProperties
import com.altelor.utils.HeadsetHelper

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class FindFavFragment : Fragment(), AppBarLayout.OnOffsetChangedListener {

    private val compositeDisposable: CompositeDisposable = CompositeDisposable()

    private var manager: LinearLayoutManager? = null
    /**
     * Row that createGenreList refreshes when the list size is unchanged; because that refresh
     * runs before getPositionAndScroll, it uses the position from the previous scroll.
     */
    private var currentSelectedItemPosition: Int = 0
    /**
     * True while the search card has the collapsed-bar styling, so each crossing of the threshold
     * restyles the card once rather than on every offset callback.
     */
    private var isViewBehaviourChanging: Boolean = false

    private var baseAdapter: FindFavAdapter? = null


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_find_favs, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The view is non-null here because onViewCreated runs after onCreateView returned it.
        this.view!!.findViewById<AppBarLayout>(R.id.appBar).addOnOffsetChangedListener(this)
        // The fetch's emitted value is discarded; this fragment only takes stations from
        // NRStationListEvent.
        loadListIfNoDataFound()
        // The adapter must exist before setUpClickListeners, which sets its item listener through
        // a safe call that would otherwise do nothing.
        setUpAdapter()
        setUpClickListeners()
    }

    /**
     * Sticky, so registering in onResume immediately replays the last posted list and refreshes
     * the screen on each resume.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun NRStationsAvailable(event: NRStationListEvent) {
        // Skips the update when the fragment is detached, since the adapter and view calls below
        // need a host activity.
        if (activity != null) {
            // The list is shown first, so the tuner prompt that an empty list brings up stays.
            displayList()
            createGenreList(event)
            getPositionAndScroll()
        }
    }

    private fun getPositionAndScroll() {
        // Zero means no pending selection; the id is reset after scrolling so a later event does
        // not scroll again.
        if (AppUsageProperties.selectedFavId != 0) {
            currentSelectedItemPosition =
                    baseAdapter!!.getUpdatedItemPosition(AppUsageProperties.selectedFavId)
            manager?.setSmoothScrollbarEnabled(true)
            manager?.scrollToPosition(currentSelectedItemPosition)
            AppUsageProperties.selectedFavId = 0
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun displayHeadsetWarning(event: NRRadioAvailabilityEvent) {
        HeadsetHelper.getInstance().displayHeadPhoneWarning(activity, event)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun NROpenTuner(event: NROpenTunerEvent) {
        val tunerResult = Intent().apply {
            putExtra(ActivityHelper.SHOW_BASIC_TUNER, true)
        }
        activity?.setResult(Activity.RESULT_OK, tunerResult)
        activity?.finish()
    }


    private fun loadListIfNoDataFound() {
        if (StationManager.isEmpty()) {
            compositeDisposable.add(
                    NextRadioAndroid.getInstance().fetchFavAndRecStations("ALL")
                            .subscribe(Consumer {}, Consumer { e -> e.printStackTrace() })
            )
        }
    }

    private fun displayList() {
        view!!.findViewById<RecyclerView>(R.id.recycleListView)?.visibility = View.VISIBLE
        view!!.findViewById<RelativeLayout>(R.id.layoutEmpty)?.visibility = View.GONE
    }

    private fun displayTunerPrompt() {
        view!!.findViewById<RecyclerView>(R.id.recycleListView)?.visibility = View.GONE
        // The open-tuner button is only ever hidden here and never shown again by this fragment.
        if (!AppPreferences.getInstance().isDeviceCompatible) {
            view!!.findViewById<Button>(R.id.buttonOpenTuner)?.visibility = View.GONE
        }
        view!!.findViewById<RelativeLayout>(R.id.layoutEmpty)?.visibility = View.VISIBLE
    }


    private fun createGenreList(event: NRStationListEvent) {
        // A null list shows the tuner prompt but does not stop the method; the empty-adapter check
        // below can show it again.
        event.stationList ?: displayTunerPrompt()
        StationManager.setKnownStationsFromList(event.stationList)
        StationManager.filterNonLocalFmStations(false, true)
        // Equal sizes refresh only the selected row, for example 12 and 12 entries; 12 against 15
        // rebuilds the whole list.
        if (baseAdapter?.list?.size == StationManager.getStations()?.size)
            baseAdapter?.notifyItemChanged(currentSelectedItemPosition)
        else
            updateAdapterList()
        // An empty adapter after the update replaces the list with the tuner prompt.
        if(baseAdapter!!.itemCount < 1)
            displayTunerPrompt()
        // Recomputed after every list update so the save button matches the current favorite
        // count.
        displayDoneButton()
    }

    private fun updateAdapterList(){
        val stationList = StationManager.createStationElementsWithFrequency(true)
        baseAdapter?.setListElements(stationList)
    }

    override fun onResume() {
        super.onResume()
        // Registration here is what triggers the sticky list replay; unregistering in onPause
        // stops events while the fragment is not in front.
        NextRadioApplication.registerWithBus(this)
        (activity as NavigationBaseActivity?)?.enableBackButtonOnToolBar()
    }

    override fun onPause() {
        super.onPause()
        NextRadioApplication.unregisterWithBus(this)
    }

    override fun onStop() {
        super.onStop()
        // clear disposes the pending fetch but leaves the container usable, so a later
        // onViewCreated can add a new fetch.
        compositeDisposable.clear()
        (activity as NavigationBaseActivity?)?.let {
            it.setDrawerIndicatorEnabled()
            it.disableBackButton()
        }
    }

    private fun setUpAdapter() {
        baseAdapter = FindFavAdapter(activity)
        manager = LinearLayoutManager(activity)
        view!!.findViewById<RecyclerView>(R.id.recycleListView)?.layoutManager = manager
        view!!.findViewById<RecyclerView>(R.id.recycleListView)?.adapter = baseAdapter
    }

    private fun displayDoneButton() {
        // Disabled only when an adapter exists and reports zero favorites; a missing adapter
        // leaves the button enabled.
        if (baseAdapter != null && baseAdapter?.let { it.getStationFavCount() } == 0) {
            onEnableSaveButton(false)
        } else {
            onEnableSaveButton(true)
        }
    }

    private fun onEnableSaveButton(enable: Boolean) {
        context?.let {
            var color = ContextCompat.getColor(it, R.color.blue_3)
            if (enable) {
                view!!.findViewById<Button>(R.id.buttonSave).setTextColor(color)
                view!!.findViewById<Button>(R.id.buttonSave).isEnabled = true
            } else {
                // Same hue at alpha 64 of 255, about a quarter opacity, marks the button as
                // disabled.
                color = Color.argb(
                        64,
                        Color.red(color),
                        Color.green(color),
                        Color.blue(color)
                )
                view!!.findViewById<Button>(R.id.buttonSave).setTextColor(color)
                view!!.findViewById<Button>(R.id.buttonSave).isEnabled = false
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only request code 1 with RESULT_OK and the isFromSearchPage extra set starts playback,
        // using the station stored in AppUsageProperties; data is assumed non-null in that case.
        if (requestCode == 1) {
            when (resultCode) {
                Activity.RESULT_OK -> {
                    val isFromSearch = data!!.getBooleanExtra("isFromSearchPage", false)
                    if (isFromSearch) {
                        val userState = UserState.getInstance()
                        val appUsageProperties = AppUsageProperties.getInstance()
                        userState.startRadio(appUsageProperties.stationInfo, true)
                    }
                }
            }
        }
    }

    override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
        val maxScroll = appBarLayout.totalScrollRange
        // Fraction of the bar collapsed: with a scroll range of 200, an offset of -180 gives 0.9,
        // which reaches the threshold; a zero range with zero offset gives NaN, which compares
        // false.
        val percentage = Math.abs(verticalOffset).toFloat() / maxScroll.toFloat()

        handleAlphaOnTitle(percentage)
    }

    private fun handleAlphaOnTitle(percentage: Float) {
        if (percentage >= PERCENTAGE_TO_SHOW_TITLE_AT_TOOLBAR) {
            if (!isViewBehaviourChanging) {
                view!!.findViewById<CardView>(R.id.searchLayout)?.cardElevation = 15f
                // Returns before the flag is set, so without a context the next callback tries the
                // styling again.
                context ?: return
                view!!.findViewById<CardView>(R.id.searchLayout)?.setCardBackgroundColor(ContextCompat.getColor(context!!, R.color.colorPrimary))
                isViewBehaviourChanging = true
            }
        } else {


            // Undoes the collapsed styling only once, when dropping back below the threshold.
            if (isViewBehaviourChanging) {
                view!!.findViewById<CardView>(R.id.searchLayout)?.setCardBackgroundColor(null)
                view!!.findViewById<CardView>(R.id.searchLayout)?.cardElevation = 0f
                isViewBehaviourChanging = false
            }

        }
    }

    private fun setUpClickListeners() {
        view!!.findViewById<Button>(R.id.buttonSave)?.setOnClickListener {
            AppPreferences.getInstance().saveFavActState(true)
            EventBus.getDefault().post(FavSelectionDoneEvent())
        }
        view!!.findViewById<EditText>(R.id.searchEditText).setOnClickListener {
            hideKeyBoard()
            // The flag is set before the search is triggered on the host activity.
            AppUsageProperties.isSearchFromFav = 1
            (activity as NavigationBaseActivity).performSearchButtonClick()
        }
        baseAdapter?.setOnItemClickListener(object : OnRecycleItemClickListener {
            override fun onListenClicked(stationInfo: StationInfo?) {
                UserState.getInstance().startRadio(stationInfo, true)
            }
        })

        // Only a StationsActivity host is cast to BasicTunerController; any other host ignores the
        // tap.
        view!!.findViewById<Button>(R.id.buttonOpenTuner).setOnClickListener {
            if(activity is StationsActivity){
                (activity as BasicTunerFragment.BasicTunerController).showBasicTunerFromDialog()
            }
        }

    }

    private fun hideKeyBoard() {
        val imm = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(activity?.currentFocus?.windowToken, 0)
    }

    private fun finishActivityWithResultCode() {
        activity?.setResult(Activity.RESULT_OK)
        activity?.finish()
    }

    companion object {
        private val TAG = "FavLocalStationsFragment"
        /**
         * Fraction of the app bar's scroll range at which the search card switches styling.
         */
        private val PERCENTAGE_TO_SHOW_TITLE_AT_TOOLBAR = 0.9f

    }
}
