/*
 * Shows the home screen: tiles for local FM, streaming stations and discovery, a station count
 * summary, and a horizontal list of favourite stations. HomeViewPresenter is created in
 * onViewCreated and pushes counts and the favourites list back through the IHomeView methods.
 * EventBus events, delivered on the main thread, feed it station lists and refresh the adapter.
 * Tile clicks are forwarded as OPEN_* codes to the host activity captured in onAttach. The view,
 * adapter and presenter must exist before onResume registers with the bus, because sticky events
 * are delivered on registration and their handlers use them.
 */
package com.altelor.nextradio.fragments

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.altelor.core.reporting.ReportingTracker
import com.altelor.nextradio.NextRadioApplication
import com.altelor.nextradio.R
import com.altelor.nextradio.UserState
import com.altelor.nextradio.adapters.BaseListAdapter
import com.altelor.nextradio.adapters.StationsGridRecycleAdapter
import com.altelor.nextradio.adapters.viewholders.BaseViewHolder
import com.altelor.nextradio.data.ListElement
import com.altelor.nextradio.data.StationElement
import com.altelor.nextradio.data.StationManager
import com.altelor.nextradio.listeners.OnHomeViewItemClickListener
import com.altelor.nextradio.ottos.NRHeadSetStateEvent
import com.altelor.nextradio.ottos.NRRadioResult
import com.altelor.nextradio.ottos.NRSecondaryEvent
import com.altelor.nextradio.ottos.NRStationListEvent
import com.altelor.nextradio.presenters.HomeViewPresenter
import com.altelor.nextradio.views.IHomePresenter
import com.altelor.nextradio.views.IHomeView
import com.altelor.utils.AppPreferences
import com.altelor.utils.deviceinfo.CountryManager

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class HomeFragment : BaseFragment(), IHomeView, View.OnClickListener {

    /**
     * Set in onAttach and read on every tile click, so the host must be an Activity implementing
     * OnHomeViewItemClickListener.
     */
    private lateinit var mCallback: OnHomeViewItemClickListener

    private lateinit var presenter: IHomePresenter

    private lateinit var stationAdapter:StationsGridRecycleAdapter

    /**
     * Total station count from the last updateTotalStationsCount call; zero sends the favourites
     * buttons to discovery instead of the favourites page.
     */
    private var stationListCount: Int = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_home, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The presenter is created before the click handlers and adapter, and before onResume asks
        // it to fetch favourites.
        presenter = HomeViewPresenter(this)
        requireView().findViewById<RelativeLayout>(R.id.fmStationLayout).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.streamingStationsLayout).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.discoverLayout).setOnClickListener(this)
        // These two image views are looked up with safe calls, so a layout without them is
        // tolerated; both lead to the same favourites handling in onClick.
        requireView().findViewById<ImageView>(R.id.favRootImageView)?.setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.openFavPageButton)?.setOnClickListener(this)
        setUpRecycleView()
        setUpUi()
    }

    override fun onResume() {
        super.onResume()
        // Registering delivers any sticky station, secondary and radio events right away, so the
        // adapter and presenter set up in onViewCreated must already exist.
        NextRadioApplication.registerWithBus(this)
        // Favourites are reloaded on each resume, so changes made on other screens show up when
        // returning here.
        presenter.fetchFavList()
    }

    override fun onPause() {
        super.onPause()
        // After unregistering, handlers do not run while paused; sticky events posted meanwhile
        // are replayed at the next registration.
        NextRadioApplication.unregisterWithBus(this)
    }

    override fun onStop() {
        super.onStop()
        // The same presenter instance is kept and is asked to fetch favourites again on the next
        // onResume.
        presenter.tearDown()
    }

    override fun onClick(clickView: View?) {
        when (clickView?.id) {
            R.id.fmStationLayout -> {
               mCallback.onHomeViewItemClicked(OPEN_LOCAL_FM_STATIONS)
            }
            R.id.streamingStationsLayout -> {
                mCallback.onHomeViewItemClicked(OPEN_STREAMING_STATIONS)
            }
            R.id.discoverLayout -> {
                mCallback.onHomeViewItemClicked(OPEN_DISCOVER_PAGE)
            }
            R.id.favRootImageView,R.id.openFavPageButton -> {
                // With stationListCount 0, for example before any count has arrived, the
                // favourites buttons open the discover page instead.
                if (stationListCount != 0) {
                   mCallback.onHomeViewItemClicked(OPEN_FAVES_PAGE)

                }else{
                    mCallback.onHomeViewItemClicked(OPEN_DISCOVER_PAGE)
                }
            }

        }
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // The cast below turns a host lacking the listener into a ClassCastException at attach
        // time rather than on the first click.
        if (context is Activity) {
            val activity = context
            try {
                this.mCallback = activity as OnHomeViewItemClickListener
            } catch (e: ClassCastException) {
                throw ClassCastException(activity.toString() + " must implement OnHeadlineSelectedListener")
            }

        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun NRStationsAvailable(event: NRStationListEvent?) {
        // Null events and empty lists are ignored, so the presenter keeps whatever list it had
        // before.
        if (event != null) {
            if (event.stationList.size > 0) {
                val stationList = event.stationList
                presenter.updateData(stationList)
            }

        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun nrSecondaryEventAvailable(event: NRSecondaryEvent) {
        // Shared station data is updated first, then the adapter is given the same event data.
        StationManager.updateStationsListWithCurrentEvent(event.data)
        stationAdapter.updateEvent(event.data)
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun radioResult(result: NRRadioResult) {
        // Sticky delivery can arrive while the fragment is not added; in that case nothing
        // changes.
        if (!isAdded) {
            return
        }

        // This writes a static field on ReportingTracker, so the value is visible to every reader
        // of it, not just this screen.
        ReportingTracker.ACTION_SOURCE_TYPE_DEFAULT = 9
    }

    /**
     * Not sticky, so headset changes posted while paused are missed; the adapter redraws its whole
     * list after re-reading the headset state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun headsetDisconnected(event: NRHeadSetStateEvent) {
      stationAdapter.updateHeadPhonesState()
      stationAdapter.notifyDataSetChanged()
    }

    /**
     * A null count clears the text and, since it is not "0", restores full alpha unless FM-only
     * mode is on.
     */
    override fun updateStreamingStationsCount(count: String?) {
       val streamingStationCountTextView = requireView().findViewById<TextView>(R.id.streamingStationsCount)
        streamingStationCountTextView.text = count

        // Dimming happens only for the exact string "0". A later nonzero count restores full alpha
        // unless FM-only mode keeps the tile dimmed.
        if(count == "0"){
          val layout = requireView().findViewById<RelativeLayout>(R.id.streamingStationsLayout)
            layout.alpha = 0.3f
        } else if (!AppPreferences.getInstance().isFmOnlyModeEnabled()) {
            requireView().findViewById<RelativeLayout>(R.id.streamingStationsLayout).alpha = 1f
        }
    }

    override fun updateLocalStationCount(count: String?) {
        val streamingStationCountTextView = requireView().findViewById<TextView>(R.id.fmStationsCount)
        streamingStationCountTextView.text = count

        // Unlike the streaming tile, no FM-only check applies here, so any count other than "0",
        // including null, restores full alpha.
        if(count == "0"){
            val layout = requireView().findViewById<RelativeLayout>(R.id.fmStationLayout)
            layout.alpha = 0.3f
        } else {
            requireView().findViewById<RelativeLayout>(R.id.fmStationLayout).alpha = 1f
        }
    }

    override fun updateTotalStationsCount(count: Int) {
        // Stored for onClick, which uses it to choose between the favourites and discover pages.
        stationListCount = count
        if (stationListCount == 0) {
            requireView().findViewById<TextView>(R.id.greatNewsTextView).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.updateStationsListCount).text = getString(R.string.no_local_stations_were_found)
            requireView().findViewById<TextView>(R.id.homeSubTextView).text = getString(R.string.tap_to_discover)

        } else {
            requireView().findViewById<TextView>(R.id.greatNewsTextView).visibility = View.VISIBLE
            // Each "^1" placeholder in the string resource is replaced by the number, so with
            // count 12 the text shows "12" in its place; matching is case-sensitive.
            requireView().findViewById<TextView>(R.id.updateStationsListCount).text = getString(R.string.we_have_found).replace("^1", "$count", false)
            requireView().findViewById<TextView>(R.id.homeSubTextView).text = getString(R.string.save_your_fav_here)
        }

    }


    /**
     * Applies device, preference and country settings once per view creation; the streaming tile
     * may be dimmed by FM-only mode and then hidden entirely if the country is not allowed.
     */
    private fun setUpUi() {
        if (!AppPreferences.getInstance().isDeviceCompatible()) {
            val layout = requireView().findViewById<RelativeLayout>(R.id.fmStationLayout)
            layout.visibility = View.GONE
        }

        if(AppPreferences.getInstance().isFmOnlyModeEnabled()){
            val layout = requireView().findViewById<RelativeLayout>(R.id.streamingStationsLayout)
            layout.alpha = 0.3f
        }

        if (!CountryManager.isAppAllowedForThisCountry()) {
            val layout = requireView().findViewById<RelativeLayout>(R.id.streamingStationsLayout)
            layout.visibility = View.GONE
        }

    }

    /**
     * The adapter is a lateinit field used by the bus handlers, so this must run before onResume
     * registers with the bus.
     */
    private fun setUpRecycleView(){
        val layoutManager = LinearLayoutManager(activity,LinearLayoutManager.HORIZONTAL,false)
     requireView().findViewById<RecyclerView>(R.id.favRecycleView).layoutManager = layoutManager
      stationAdapter = StationsGridRecycleAdapter(activity)
        requireView().findViewById<RecyclerView>(R.id.favRecycleView).adapter = stationAdapter
        setUpItemClickListener()
    }

    private fun setUpItemClickListener(){
        stationAdapter.setOnElementClickListener(object :BaseListAdapter.OnElementClickListener(){
            override fun onElementClicked(holder: BaseViewHolder<*>, item: ListElement, position: Int, type: Int) {
                // Only clicks with element type 12 start playback; other types are ignored.
                if(type == 12){
                    // A failed cast to StationElement or a failed start is caught and its stack
                    // trace printed, so it does not crash the screen.
                    try {
                        // The listen source is set before starting the radio.
                        UserState.getInstance().updateListenSource(5)
                        UserState.getInstance().startRadio((item as StationElement).station,true)

                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }

        })
    }

    override fun displayAdapter(list:List<ListElement>){
        // An empty list only swaps visibility; the adapter keeps its previous elements, hidden
        // behind the empty view.
        if(list.isNotEmpty()){
            requireView().findViewById<RecyclerView>(R.id.favRecycleView).visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.favEmptyView).visibility = View.GONE
       stationAdapter.setListElements(list)
        }else{
            requireView().findViewById<RecyclerView>(R.id.favRecycleView).visibility = View.GONE
            requireView().findViewById<View>(R.id.favEmptyView).visibility = View.VISIBLE

        }
    }


    companion object {
        private const val TAG = "HomeFragment"
        /**
         * Codes passed to onHomeViewItemClicked from onClick.
         */
        const val OPEN_LOCAL_FM_STATIONS = 1
        const val OPEN_STREAMING_STATIONS = 2
        const val OPEN_DISCOVER_PAGE = 3
        const val OPEN_FAVES_PAGE = 4
    }
}
