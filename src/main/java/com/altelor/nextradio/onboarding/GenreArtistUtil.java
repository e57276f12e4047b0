/*
 * Converts streams of genre-artist data into lists of PersonalizeElement, but only after the SDK's
 * device registration emits true, and emits an empty list otherwise. Both conversion methods chain
 * the same way: registration first, then the source observable, with each GenreArtist wrapped
 * one-to-one in a new element. The artist-list variant also records the response's total page
 * count in a static field that every instance shares.
 */
package com.altelor.nextradio.onboarding;

import com.altelor.core.objects.ArtistList;
import com.altelor.core.objects.GenreArtist;
import com.altelor.nextradio.data.PersonalizeElement;
import com.altelor.sdk.androidSDK.NextRadioAndroid;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

public class GenreArtistUtil {

    /**
     * Static page total from the most recent artist list seen by any instance; it stays 0 until
     * one arrives.
     */
    public static int totalPageNumber = 0;

    public GenreArtistUtil() {
    }

    public Observable<ArrayList<PersonalizeElement>> convertGenreArtistToPersonalizeElement(Observable<ArrayList<GenreArtist>> genreArtistObservable) {


        // The source observable is subscribed inside this flatMap, so it is only used for
        // registration emissions that are true.
        return NextRadioAndroid.getInstance().registerDevice().flatMap(didRegister -> {
            if (didRegister) {

                return genreArtistObservable.flatMap(genreArtists -> {

                    ArrayList<PersonalizeElement> personalizeElementArrayList = new ArrayList<>();

                    for (GenreArtist genreArtist : genreArtists) {
                        PersonalizeElement element = new PersonalizeElement(genreArtist);
                        personalizeElementArrayList.add(element);
                    }


                    // Each emitted batch becomes one fresh list; for example, three GenreArtists
                    // yield a three-element list.
                    return Observable.just(personalizeElementArrayList).subscribeOn(Schedulers.io());

                });


            } else {
                // A failed registration yields an empty list rather than an error, so subscribers
                // cannot tell it apart from empty data.
                return Observable.just(new ArrayList<PersonalizeElement>());
            }
        });



    }



    public Observable<ArrayList<PersonalizeElement>> convertArtistListToPersonalizeElement(Observable<ArtistList> artistListObservable) {


        return NextRadioAndroid.getInstance().registerDevice().flatMap(didRegister -> {
            if (didRegister) {

               return artistListObservable.flatMap(artistList -> {

                   // The page total is stored before mapping, so the static field reflects the
                   // latest response.
                   updatePageCount(artistList.getMetaData().totalPages);

                    ArrayList<PersonalizeElement> personalizeElementArrayList = new ArrayList<>();

                   for (GenreArtist genreArtist : artistList.getGenreArtists()) {
                       PersonalizeElement element = new PersonalizeElement(genreArtist);
                       personalizeElementArrayList.add(element);
                   }


                   return Observable.just(personalizeElementArrayList).subscribeOn(Schedulers.io());

               });


            } else {
                return Observable.just(new ArrayList<PersonalizeElement>());
            }
        });



    }


    /**
     * Overwrites the shared total whenever it differs; for example, 5 followed by 3 leaves 3.
     */
    private void updatePageCount(int currentPageCount){

        if(totalPageNumber!=currentPageCount){
           totalPageNumber = currentPageCount;
        }

    }
}
