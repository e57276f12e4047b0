/*
 * Shows a station's additional content in a RecyclerView on a pager page. When the view is created
 * the fragment builds its adapter and a StationInfoPresenter, which pushes the header, the event
 * info and the content list back through StationInfoView. setEventInfo only stores the info, so it
 * reaches the adapter on the next setList or updateData. When the page becomes visible the list is
 * shown, reloaded with the ReportingTracker flag and animated. When the page is hidden the list is
 * set to GONE. The presenter is torn down in onDestroy, not onDestroyView.
 */
package com.altelor.nextradio.fragments

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import com.altelor.core.objects.AdditionalContent
import com.altelor.core.objects.NextRadioEventInfo
import com.altelor.core.reporting.ReportingTracker
import com.altelor.nextradio.NextRadioApplication
import com.altelor.nextradio.R
import com.altelor.nextradio.adapters.AdditionalContentListAdapter
import com.altelor.nextradio.data.StationEventHeaderElement
import com.altelor.nextradio.presenters.StationInfoPresenter
import com.altelor.nextradio.views.StationInfoView

class StationInfoFragment : PagerFragment(), StationInfoView {
    private var adapter: AdditionalContentListAdapter? = null
    private var presenter: StationInfoPresenter? = null
    private var list: List<AdditionalContent>? = null
    private var eventInfo: NextRadioEventInfo? = null

    override fun getTitle(): String {
        return NextRadioApplication.getInstance().getString(R.string.fragment_title_station_info)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_station_info, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupView()
    }

    /**
     * SetUp method to initialize adapter and set it to listview & initialize presenter.
     */
    private fun setupView() {
        adapter = AdditionalContentListAdapter(activity, 11)
        requireView().findViewById<RecyclerView>(R.id.stationEventList)?.adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.stationEventList)?.layoutManager = LinearLayoutManager(activity)
        presenter = StationInfoPresenter()
        presenter?.setView(this)
    }

    override fun onDestroy() {
        presenter?.teardown()
        presenter = null
        super.onDestroy()
    }

    override fun setListHeader(stationEventHeaderElement: StationEventHeaderElement) {
        // Clearing first keeps exactly one header, however many times the presenter sends one.
        adapter?.clearHeaders()
        adapter?.addHeader(stationEventHeaderElement)
    }

    override fun setList(list: List<AdditionalContent>) {
        this.list = list
        // Passes true as the second adapter argument, while updateData passes
        // ReportingTracker.stopVisualReport in that position.
        adapter?.setList(list, true, eventInfo)
    }

    override fun setEventInfo(info: NextRadioEventInfo) {
        // Takes effect only on the next setList or updateData call, so info that arrives after the
        // list is not shown until the page becomes visible again.
        this.eventInfo = info
    }

    companion object {

        private val TAG = "StationInfoFragment"


        /**
         * Creates a new instance of StationInfoFragment
         */
        fun newInstance(): StationInfoFragment {
            return StationInfoFragment()
        }
    }

    /**
     * Update the change in data
     */
    private fun updateData() {
        // A null or empty stored list leaves the adapter's current rows untouched.
        if (list != null && !list!!.isEmpty()) {
            adapter?.setList(list, ReportingTracker.stopVisualReport, eventInfo)
        }
    }

    /**
     * The pager can call this before onCreateView, which is why the helpers reach the view through
     * the nullable view property.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            updateRecycleView(View.VISIBLE)
            updateData()
        } else
            updateRecycleView(View.GONE)
    }

    private fun updateRecycleView(visible: Int) {
        // This does nothing while the view does not exist, before creation or after destruction.
        view?.findViewById<View>(R.id.stationEventList)?.visibility = visible
        runLayoutAnimation()
    }

    private fun runLayoutAnimation() {
        // The activity is needed as the context for loading the animation, so nothing is animated
        // while detached.
        if (activity != null) {
            val controller = AnimationUtils.loadLayoutAnimation(activity, R.anim.layout_animation_fall_down)
            view?.findViewById<RecyclerView>(R.id.stationEventList)?.layoutAnimation = controller
            // Rebinding all rows before scheduling the layout animation makes the rows animate in
            // on the next layout pass.
            view?.findViewById<RecyclerView>(R.id.stationEventList)?.adapter?.notifyDataSetChanged()
            view?.findViewById<RecyclerView>(R.id.stationEventList)?.scheduleLayoutAnimation()
        }
    }
}
