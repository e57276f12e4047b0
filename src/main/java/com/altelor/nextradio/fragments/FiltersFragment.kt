/*
 * Shows the filter choices as two groups, a single favorites entry and a genre list loaded from
 * the SDK, in a RecyclerView, and reports how many items are selected to the host activity.
 * Setting up the view calls generateFilters, which fetches genres on a computation thread and
 * then, on the main thread, builds the groups, installs a new adapter and recounts. updateFilters
 * stores the sum in the companion's FILTER_COUNT, shows or hides the clear button and passes the
 * count to the listener captured in onAttach. Bus events received between onResume and onPause
 * cause a rebuild or a recount.
 */
package com.altelor.nextradio.fragments

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.altelor.nextradio.NextRadioApplication
import com.altelor.nextradio.R
import com.altelor.nextradio.activities.NavigationBaseActivity
import com.altelor.nextradio.adapters.FiltersListAdapter
import com.altelor.nextradio.data.FilterCategories
import com.altelor.nextradio.data.FiltersSubCategories
import com.altelor.nextradio.data.StationManager
import com.altelor.nextradio.ottos.NRFilterCountUpdateEvent
import com.altelor.sdk.androidSDK.NextRadioAndroid

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.util.Arrays
import java.util.concurrent.TimeUnit

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class FiltersFragment : Fragment() {

    private var filtersListAdapter: FiltersListAdapter? = null
    private var mCallback: OnFilterCountUpdateListener? = null
    private var filterCategoriesListList: List<FilterCategories>? = null
    /**
     * Starts non-null, is set to null in onDestroyView and is recreated in onViewCreated, so work
     * added while a view exists is cancelled when that view goes away.
     */
    private var disposable: CompositeDisposable? = CompositeDisposable()

    /* For sending the filter count back to the host activity */
    interface OnFilterCountUpdateListener {
        fun onFilterCountUpdate(filterCount: Int)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_filters, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Needed when the view is recreated after onDestroyView; otherwise the null-safe add in
        // clearFiltersClick would silently drop the timer.
        if (disposable == null) {
            disposable = CompositeDisposable()
        }
        val filtersRecyclerView = this.view!!.findViewById<RecyclerView>(R.id.filtersRecycleView)
        filtersRecyclerView?.setHasFixedSize(true)
        val layoutManager: LinearLayoutManager = LinearLayoutManager(activity)
        filtersRecyclerView?.setLayoutManager(layoutManager)
        StationManager.createFilterList()
        generateFilters()
        this.view!!.findViewById<TextView>(R.id.clearFiltersTextView)
            .setOnClickListener { clearFiltersClick() }
    }

    /**
     * Relies on generateFilters having already delivered the category list, because the !! throws
     * while it is still null.
     */
    private fun clearFiltersClick() {
        //remove all filters
        filterCategoriesListList!!.let {
            for (i in it.indices) {
                filterCategoriesListList!![i].resetSelection()
            }
        }

        filtersListAdapter?.notifyDataSetChanged()

        view!!.findViewById<TextView>(R.id.clearFiltersTextView)?.visibility =
            View.GONE

        StationManager.clearFilters()
        // The 200 ms timer is held in the composite, so onDestroyView's clear cancels it before it
        // can touch a detached activity; on firing it casts the activity to NavigationBaseActivity
        // and recounts, which should now give zero.
        disposable?.add(
            Observable.timer(200, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    (activity as NavigationBaseActivity).toggleRightSideNavigationBar()
                    updateFilters()

                }) { throwable -> throwable.printStackTrace() })
    }

    override fun onResume() {
        super.onResume()
        NextRadioApplication.registerWithBus(this)
        // Recounts on every resume so the clear button and the host's count match any selection
        // changes made while paused.
        updateFilters()
    }

    override fun onPause() {
        super.onPause()
        NextRadioApplication.unregisterWithBus(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        disposable?.clear()
        disposable = null
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateFilterToggle(nrFilterCountUpdateEvent: NRFilterCountUpdateEvent) {
        // Only the first true flag is acted on, checked in the order update, refresh, fresh; with
        // no flag set, the stored count is reported again without recounting.
        when {
            nrFilterCountUpdateEvent.updateGenreFilters -> {
                generateFilters()
            }
            nrFilterCountUpdateEvent.refreshGenreFilters -> {
                generateFilters()
                // generateFilters only subscribes here, so its categories are built later on the
                // main thread, after this call has returned.
                StationManager.createFiltersFromJson()
            }
            nrFilterCountUpdateEvent.freshUpdate -> {
                updateFilters()
            }
            else -> {
                mCallback?.onFilterCountUpdate(FILTER_COUNT)
            }
        }
    }

    //region Show filter toggle
    @SuppressLint("CheckResult")
    private fun generateFilters() {
        val favString = NextRadioApplication.getInstance().favString
        // Built once, before the request, and then wrapped as the only item of the favorites
        // group.
        val fav = FiltersSubCategories(favString, true).createSubCategory()
        NextRadioAndroid.getInstance().genreListForFilters
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ filtersSubCategories: List<FiltersSubCategories> ->

                for (filtersSubCategories1 in filtersSubCategories) {
                    filtersSubCategories1.createSubCategory()
                }

                // The group order is fixed: favorites first, then genres, and updateFilters sums
                // over both.
                val favorites =
                    FilterCategories("Nothing", Arrays.asList(fav), false)
                val genres =
                    FilterCategories(
                        genreOnlyString,
                        filtersSubCategories,
                        true
                    )
                filterCategoriesListList = Arrays.asList(favorites, genres)

                setUpAdapter()
                updateFilters()

            }) { throwable -> throwable.printStackTrace() }
    }

    private fun setUpAdapter() {
        // The isAdded check covers genre results that arrive after the fragment has been detached.
        // Each successful call replaces the adapter.
        if (filterCategoriesListList != null && isAdded) {
            FiltersListAdapter(activity, filterCategoriesListList!!).also {
                    filtersListAdapter = it
                }
            val filtersRecyclerView =
                view!!.findViewById<RecyclerView>(R.id.filtersRecycleView)
            filtersRecyclerView?.adapter = filtersListAdapter
        }
    }

    private fun updateFilters() {
        if (isAdded && filterCategoriesListList != null) {

            // For example, one favorite and two selected genres give 3, so the clear button is
            // shown and the listener receives 3.
            FILTER_COUNT = 0
            for (filterCategories in filterCategoriesListList!!) {
                FILTER_COUNT += filterCategories.getSelectedItemsCount()
            }

            if (FILTER_COUNT > 0) {
                view!!.findViewById<TextView>(R.id.clearFiltersTextView)?.visibility =
                    View.VISIBLE
            } else {
                view!!.findViewById<TextView>(R.id.clearFiltersTextView)?.visibility =
                    View.GONE
            }

            mCallback?.onFilterCountUpdate(FILTER_COUNT)

        }

    }

    private val genreOnlyString: String
        get() = if (isAdded && activity != null) {
            getString(R.string.genre)
        } else {
            "Genre"
        }

    //endregion

    public override fun onAttach(activity: Context?) {
        super.onAttach(activity)
        // A host that does not implement the listener fails here with a ClassCastException rather
        // than later.
        mCallback = try {
            activity as OnFilterCountUpdateListener?
        } catch (e: ClassCastException) {
            throw ClassCastException("$activity must implement OnHeadlineSelectedListener")
        }
    }

    companion object {
        private const val TAG = "FiltersFragment"
        /**
         * Kept in the companion, so one value is shared by every instance and survives recreation
         * of the fragment.
         */
        private var FILTER_COUNT = 0
    }
}
