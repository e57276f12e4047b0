/*
 * Base class for discover tabs that show list elements in a three-column grid. Subclasses supply
 * the recycler, error and progress views, call setUpViews once their view exists, and then pass
 * the first page to updateAdapter. When currentPagePosition is 0, a scroll listener asks for the
 * next page, fetches it from NextRadioAndroid and appends the results behind a temporary loading
 * footer. The remaining helpers switch the screen between the progress, error and grid states.
 * Page requests are held in compositeDisposables and cleared on detach.
 */
package com.altelor.nextradio.fragments

import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast
import com.altelor.core.Log
import com.altelor.nextradio.adapters.DiscoverAdapter
import com.altelor.nextradio.data.ListElement
import com.altelor.nextradio.onboarding.GenreArtistUtil
import com.altelor.sdk.androidSDK.NextRadioAndroid
import com.altelor.utils.viewutils.PaginationScrollListener
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

abstract class DiscoverDetailsBaseFragment : BaseFragment() {

    private var adapter: DiscoverAdapter? = null
    private var layoutManager: GridLayoutManager? = null
    private var currentPage = 0
    /**
     * The scroll listener reads this through isLoading. It is set when a page request starts and
     * cleared on both success and failure.
     */
    private var isDataLoading = false
    // The pager position of this tab: only the artist tab (0) pages further artists.
    protected open val currentPagePosition = -1
    val genreArtistUtil = GenreArtistUtil()
    private val compositeDisposables = CompositeDisposable()

    /**
     * Only the paging requests are cleared here; subclasses clear their own disposables
     * separately.
     */
    override fun onDetach() {
        super.onDetach()
        compositeDisposables.clear()
    }

    fun setUpViews(){
        // A new adapter starts paging from the first page again; leaving the tab keeps its pages.
        currentPage = 0
        setUpAdapter()
        setUpLayoutManager()

        if (currentPagePosition == 0) {
            recyclerViewBase().addOnScrollListener(object : PaginationScrollListener(layoutManager) {

                override fun loadMoreItems() {
                    // The page number goes up before the request is made, and the error handler
                    // takes it back down, so the next scroll asks for the same page again.
                    currentPage += 1
                    isDataLoading = true
                    adapter?.addFooterForLoading()
                    adapter?.notifyDataSetChanged()
                    compositeDisposables.add(loadDataFromServer())
                }

                override val totalPageCount: Int
                    get() = GenreArtistUtil.totalPageNumber

                override fun isLastPage(): Boolean {
                    // For example, if totalPageNumber is 3, paging stops once currentPage reaches
                    // 3.
                    return currentPage == totalPageCount
                }

                override val isLoading: Boolean
                    get() = isDataLoading
            })
        }
    }

    private fun setUpAdapter(){
        adapter = DiscoverAdapter(activity)
        recyclerViewBase().adapter = adapter
    }

    private fun setUpLayoutManager(){
        layoutManager = GridLayoutManager(activity, 3)
        recyclerViewBase().layoutManager = layoutManager
        if (currentPagePosition == 0) {
            // setUpAdapter runs first, so the adapter exists when the lookup reads its item count.
            layoutManager?.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                // The last item (loading footer) spans the full row
                override fun getSpanSize(position: Int): Int {
                    return if (position == adapter?.itemCount!! - 1) 3 else 1
                }
            }
        }
    }

    private fun loadDataFromServer(): Disposable{
       // This reads currentPage after loadMoreItems has increased it.
       val artists = NextRadioAndroid.getInstance().getArtists(currentPage)
         return genreArtistUtil.convertArtistListToPersonalizeElement(artists)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ list ->
                    adapter?.removeFooters()
                    isDataLoading = false
                    // New items are added to the existing list rather than replacing it, so each
                    // later page extends the grid.
                    adapter?.list?.addAll(list)
                    adapter?.notifyDataSetChanged()
                }, { error->
                    isDataLoading = false
                    // This undoes the increment made in loadMoreItems, so the failed page is
                    // requested again.
                    currentPage -= 1
                    adapter?.removeFooters()
                    adapter?.notifyDataSetChanged()
                    error.printStackTrace()
                    Toast.makeText(activity, "Unable to load more content, try again later", Toast.LENGTH_LONG).show()
                })
    }

    fun updateAdapter( stations: List<ListElement>) {
        Log.d("DiscvoerDetails", "updateAdapter ${stations.size}")
        hideProgressBar()
        hideErrorLayout()
        displayRecycleView(true)
        // Unlike paging, this replaces the whole list with the given elements.
        adapter?.clear()
        adapter?.setListElements(stations)
        adapter?.notifyDataSetChanged()
    }


    private fun hideErrorLayout(){
        errorLayoutBase().visibility = View.GONE
    }

    fun showProgressBar(){
        // Only the grid is hidden here; the error layout keeps whatever visibility it had.
        displayRecycleView(false)
        progressLayoutBase().visibility = View.VISIBLE
    }

    fun hideProgressBar(){
        progressLayoutBase().visibility = View.GONE
    }

    /**
     * The grid and the progress bar are both hidden, so the error layout is the only view left
     * showing.
     */
    fun showErrorLayout(){
        errorLayoutBase().visibility = View.VISIBLE
        recyclerViewBase().visibility = View.GONE
        hideProgressBar()
    }
    fun displayRecycleView(display: Boolean){
        if(display){
            recyclerViewBase().visibility = View.VISIBLE
        }else{
            recyclerViewBase().visibility = View.GONE
        }
    }

    abstract fun recyclerViewBase() : RecyclerView

    abstract fun errorLayoutBase() : LinearLayout

    abstract fun progressLayoutBase() : LinearLayout

}
