/*
 * Converts artist data streams into lists of PersonalizeElement once the SDK has registered the
 * device. Both converters flatMap over registerDevice(). When it yields true, the source
 * observable is subscribed and each emission becomes one new list with one element per artist.
 * When it yields false, one empty list is emitted and the source is never subscribed. The
 * ArtistList path also records the paging total in a companion field that every instance shares.
 */
package com.altelor.nextradio.onboarding

import com.altelor.core.objects.ArtistList
import com.altelor.core.objects.GenreArtist
import com.altelor.nextradio.data.PersonalizeElement
import com.altelor.sdk.androidSDK.NextRadioAndroid
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

class GenreArtistUtil {

    /**
     * Each ArtistList emission updates totalPageNumber from its metaData before its genreArtists
     * are wrapped, so readers of the page count see the value from the most recent page.
     */
    fun convertArtistListToPersonalizeElement(artistListObservable: Observable<ArtistList>): Observable<ArrayList<PersonalizeElement>> {
        return NextRadioAndroid.getInstance().registerDevice().flatMap { didRegisterDevice ->
            if (didRegisterDevice) {
                artistListObservable.flatMap({ artistList ->
                    updatePageCount(artistList.metaData.totalPages)
                    val personalizeList: ArrayList<PersonalizeElement>
                    personalizeList = ArrayList()
                    for (artist in artistList.genreArtists) {
                        personalizeList.add(PersonalizeElement(artist))
                    }
                    Observable.just(personalizeList).subscribeOn(Schedulers.io())
                })
            } else {
                // An empty list, not an error, signals that registration failed, so subscribers
                // cannot tell this apart from a page with no artists.
                Observable.just(ArrayList())
            }
        }

    }

    /**
     * Same flow as the ArtistList version, but it takes plain GenreArtist lists and leaves
     * totalPageNumber untouched.
     */
    fun convertGenreArtistToPersonalizeElement(genreArtistObservable: Observable<ArrayList<GenreArtist>>): Observable<ArrayList<PersonalizeElement>> {
        return NextRadioAndroid.getInstance().registerDevice().flatMap { didRegisterDevice ->
            if (didRegisterDevice) {
                genreArtistObservable.flatMap({ genreArtists ->
                    val personalizeList: ArrayList<PersonalizeElement>
                    personalizeList = ArrayList()
                    for (artist in genreArtists) {
                        personalizeList.add(PersonalizeElement(artist))
                    }
                    Observable.just(personalizeList).subscribeOn(Schedulers.io())
                })
            } else {
                Observable.just(ArrayList())
            }
        }

    }


    companion object {
        /**
         * Total pages from the last ArtistList processed; 0 until one arrives, shared by all
         * instances and writable from anywhere.
         */
        var totalPageNumber: Int = 0
    }

    private fun updatePageCount(totalPages: Int) {
        if (GenreArtistUtil.totalPageNumber != totalPages) {
            GenreArtistUtil.totalPageNumber = totalPages
        }
    }
}
