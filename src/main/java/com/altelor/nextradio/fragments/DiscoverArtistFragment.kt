/*
 * Shows page 0 of the artist list in the shared discover grid. On view creation it sets up the
 * base class views, requests the artists from NextRadioAndroid, converts them to
 * PersonalizeElement items and passes them to updateAdapter. Tapping the error layout repeats the
 * same request. Because currentPagePosition is 0, the base class also turns on scroll paging. This
 * fragment's own subscriptions are cleared when the view is destroyed.
 */
package com.altelor.nextradio.fragments

import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.altelor.core.objects.ArtistList
import com.altelor.nextradio.R
import com.altelor.sdk.androidSDK.NextRadioAndroid
import com.altelor.utils.NetworkUtils
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import java.util.concurrent.TimeUnit
import com.altelor.nextradio.data.PersonalizeElement

class DiscoverArtistFragment : DiscoverDetailsBaseFragment() {
    private val disposables = CompositeDisposable()
    /**
     * A value of 0 makes the base class add the paging scroll listener and the full-width footer
     * span.
     */
    override val currentPagePosition = 0

    override
    fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.fragment_personalize_detail, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // This must run before any data arrives, because it creates the adapter that updateAdapter
        // fills.
        setUpViews()

        val artists = NextRadioAndroid.getInstance().getArtists(0)
        updateArtistList(artists)

        this.view!!.findViewById<LinearLayout>(R.id.errorLayout).setOnClickListener({
            val artists = NextRadioAndroid.getInstance().getArtists(0)
            updateArtistList(artists)
        })
    }

    override fun onDestroyView() {
        disposables.clear()
        super.onDestroyView()
    }


    override fun recyclerViewBase(): RecyclerView{
        return view!!.findViewById<RecyclerView>(R.id.recyclerView)
    }

    override fun errorLayoutBase(): LinearLayout{
        return view!!.findViewById<LinearLayout>(R.id.errorLayout)
    }

    override fun progressLayoutBase(): LinearLayout {
        return view!!.findViewById<LinearLayout>(R.id.progressLayout)
    }

    companion object {

        fun newInstance(): DiscoverArtistFragment {
            val fragment = DiscoverArtistFragment()
            return fragment
        }
    }

    private fun updateArtistList(artistListObservable: Observable<ArtistList>){
        // With no network connection only the error layout is shown, and nothing subscribes to the
        // request.
        if(!NetworkUtils.isNetworkConnectionAvailable(activity)){
            showErrorLayout()
        }else {

            showProgressBar()

            // Debounce passes an item on only after 1000 ms with no newer one, so if several lists
            // arrive quickly, only the last reaches updateView.
            disposables.add(genreArtistUtil.convertArtistListToPersonalizeElement(artistListObservable)
                    .debounce(1000, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ list -> updateView(list)}, { error -> showError(error)}))

        }
    }


    private fun updateView(elements : ArrayList<PersonalizeElement>){

        // An empty result hides the progress bar and the grid, and leaves the error layout as it
        // was.
        if(elements.isEmpty()) {
            hideProgressBar()
            displayRecycleView(false)
        }else{
            hideProgressBar()
            displayRecycleView(true)
            updateAdapter(elements)
        }
    }
    private fun showError(throwable: Throwable) {
        throwable.printStackTrace()
        showErrorLayout()
    }

}
