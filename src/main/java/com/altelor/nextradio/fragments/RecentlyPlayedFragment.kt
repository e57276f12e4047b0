/*
 * A page in a pager lists recently played events and, when one is tapped, shows its CTAs in a
 * bottom sheet hosted by the parent fragment. onViewCreated builds the list adapter, sends its
 * item clicks to the presenter, and registers the fragment with the presenter. The presenter calls
 * back setList and displayCtaBottomSheet. The latest list is cached and pushed to the adapter both
 * on delivery and whenever the page becomes visible, while the static
 * ReportingTracker.stopVisualReport flag is switched between those two paths.
 */
package com.altelor.nextradio.fragments

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.altelor.core.objects.CTA
import com.altelor.core.objects.NextRadioEventInfo
import com.altelor.core.reporting.ReportingTracker
import com.altelor.nextradio.NextRadioApplication
import com.altelor.nextradio.R
import com.altelor.nextradio.adapters.CtaListAdapter
import com.altelor.nextradio.adapters.RecentlyPlayedListAdapter
import com.altelor.nextradio.presenters.RecentlyPlayedPresenter
import com.altelor.nextradio.views.BottomSheetView
import com.altelor.nextradio.views.RecentlyPlayedView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

class RecentlyPlayedFragment : PagerFragment(), RecentlyPlayedView {
    override fun getTitle(): String = NextRadioApplication.getInstance().getString(R.string.fragment_title_recently_played)

    /**
     * The latest list from the presenter, kept so it can be applied again when the page becomes
     * visible.
     */
    private var list: List<NextRadioEventInfo>? = null
    private var adapter: RecentlyPlayedListAdapter? = null
    private var ctaAdapter: CtaListAdapter? = null
    private var presenter: RecentlyPlayedPresenter? = null
    private var bottomSheetView: BottomSheetView? = null
    private val compositeDisposable = CompositeDisposable()

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_recently_played, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        adapter = RecentlyPlayedListAdapter(activity as Context)
        // Clicks are handled on the main thread and errors are only printed. This subscription is
        // cleared in onDestroyView.
        compositeDisposable.add(
            adapter!!.onItemClickObservable
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { s -> presenter?.onItemClicked(s) },
                    { throwable -> throwable.printStackTrace() }
                )
        )
        view.findViewById<RecyclerView>(R.id.recentlyPlayedRView)?.adapter = adapter
        view.findViewById<RecyclerView>(R.id.recentlyPlayedRView)?.layoutManager =
                LinearLayoutManager(activity as Context)
        ctaAdapter = CtaListAdapter(activity as Context)
        // The presenter is created after the click subscription, so any click before this line
        // reaches a null presenter and is dropped by the safe call.
        presenter = RecentlyPlayedPresenter()
        // Registers this fragment as the target of the presenter's setList and
        // displayCtaBottomSheet calls.
        presenter?.setView(this)

        val parent: Any? = this.parentFragment
        // If the parent does not implement BottomSheetView, bottomSheetView stays null and
        // displayCtaBottomSheet fills the CTA adapter but shows nothing.
        if (parent is BottomSheetView) {
            bottomSheetView = parent
        }
    }

    override fun setList(list: List<NextRadioEventInfo>) {
        this.list = list
        // The flag set to true here is reset to false in setUserVisibleHint when the page is
        // shown.
        ReportingTracker.stopVisualReport = true
        updateData()
    }

    override fun displayCtaBottomSheet(event: NextRadioEventInfo, ctas: List<CTA>) {
        // Writes the shared static reporting source value before the sheet is shown.
        ReportingTracker.SOURCE_NOW_DEFAULT= 12
        ctaAdapter?.setCurrentEvent(event)
        ctaAdapter?.setList(ctas)
        bottomSheetView?.setBottomSheetAdapter(ctaAdapter)
        bottomSheetView?.displayBottomSheet()
    }

    override fun onDestroy() {
        compositeDisposable.clear()
        // If onDestroyView has already run, presenter is null and this teardown does nothing.
        closePresenter()
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        compositeDisposable.clear()
        closePresenter()
        // Cleared only after closePresenter, because teardown needs the reference.
        presenter = null
        adapter = null
        ctaAdapter = null
        list = null
    }

    private fun closePresenter() {
        presenter?.teardown()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Only the change to visible acts, and hiding the page leaves the flag and the rows
        // unchanged.
        if (isVisibleToUser) {
            ReportingTracker.stopVisualReport = false
            updateData()
        }
    }

    private fun updateData() {
        // A null or empty list leaves the adapter's current rows in place, so an empty result from
        // the presenter does not clear the view.
        if (list != null && !list!!.isEmpty()) {
            adapter!!.setList(list!!)
        }
    }

    companion object {

        fun newInstance(): RecentlyPlayedFragment {
            val fragment = RecentlyPlayedFragment()
            return fragment
        }
    }

}
