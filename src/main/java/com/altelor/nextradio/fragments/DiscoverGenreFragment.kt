/*
 * Shows the genre list for the discover screen by feeding the SDK's genre observable through the
 * inherited genreArtistUtil converter and pushing the resulting elements into the base class's
 * recycler view. Loading starts in onViewCreated and starts again each time the error layout is
 * tapped. Every subscription goes into one CompositeDisposable, which onDestroyView clears.
 */
package com.altelor.nextradio.fragments

import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import com.altelor.core.objects.GenreArtist
import com.altelor.nextradio.R
import com.altelor.nextradio.data.PersonalizeElement
import com.altelor.sdk.androidSDK.NextRadioAndroid
import com.altelor.utils.NetworkUtils

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

import java.util.concurrent.TimeUnit

class DiscoverGenreFragment : DiscoverDetailsBaseFragment() {

    /**
     * Holds the subscription from each updateGenreList call, including retries, so that
     * onDestroyView can dispose all of them at once.
     */
    private val disposables = CompositeDisposable()

    /**
     * These use view!!, so they throw if the base class calls them before onCreateView has run or
     * after the view is destroyed.
     */
    override fun recyclerViewBase(): RecyclerView = view!!.findViewById(R.id.recyclerView)

    override fun errorLayoutBase(): LinearLayout = view!!.findViewById(R.id.errorLayout)

    override fun progressLayoutBase(): LinearLayout = view!!.findViewById(R.id.progressLayout)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_personalize_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUpViews()
        updateGenreList(NextRadioAndroid.getInstance().genres)
        // Tapping the error layout runs the same load again, and each tap adds another
        // subscription to disposables.
        view.findViewById<LinearLayout>(R.id.errorLayout).setOnClickListener {
            updateGenreList(NextRadioAndroid.getInstance().genres)
        }
    }

    override fun onDestroyView() {
        disposables.clear()
        super.onDestroyView()
    }

    private fun updateGenreList(genreArtistObservable: Observable<ArrayList<GenreArtist>>) {
        // With no connection the error layout is shown and nothing is subscribed, so a later retry
        // tap is the only way to try again.
        if (!NetworkUtils.isNetworkConnectionAvailable(activity)) {
            showErrorLayout()
            return
        }
        disposables.add(genreArtistUtil.convertGenreArtistToPersonalizeElement(genreArtistObservable)
                .debounce(1000, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ this.updateView(it) }) { this.showError(it) })
    }

    private fun updateView(elements: ArrayList<PersonalizeElement>) {
        // The progress bar is hidden in both branches; an empty result hides the recycler view and
        // leaves the adapter unchanged.
        if (elements.isEmpty()) {
            hideProgressBar()
            displayRecycleView(false)
        } else {
            hideProgressBar()
            displayRecycleView(true)
            updateAdapter(elements)
        }
    }

    private fun showError(throwable: Throwable) {
        // After logging, the error layout is shown, and its click listener offers a retry.
        throwable.printStackTrace()
        showErrorLayout()
    }

    companion object {
        fun newInstance(): DiscoverGenreFragment {
            return DiscoverGenreFragment()
        }
    }
}
