/*
 * Opens a music search page through the associates link service for a given tracking id and query
 * and reports whether the request went out. Each call first initializes the associates API with
 * the application instance as context, then builds the page request and passes it to the link
 * service.
 */
package com.altelor.nextradio.util;

import com.amazon.device.associates.AssociatesAPI;
import com.amazon.device.associates.LinkService;
import com.amazon.device.associates.NotInitializedException;
import com.amazon.device.associates.OpenSearchPageRequest;
import com.altelor.nextradio.NextRadioApplication;
import com.altelor.sdk.androidSDK.actions.AmazonMP3Search;

public class IAmazonMP3Search implements AmazonMP3Search {

    private static final String MUSIC_SEARCH_TYPE = "music";

    public IAmazonMP3Search() {
    }

    @Override
    public boolean performSearch(String trackingId, String query) {
        NextRadioApplication context = NextRadioApplication.getInstance();
        AssociatesAPI.Config config = new AssociatesAPI.Config(trackingId, context);
        AssociatesAPI.initialize(config);

        OpenSearchPageRequest searchPageRequest = new
                OpenSearchPageRequest(MUSIC_SEARCH_TYPE, query);

        try {
            LinkService linkService = AssociatesAPI.getLinkService();
            linkService.openRetailPage(searchPageRequest);
            // True means only that the request was handed to the link service, not that anything
            // was found.
            return true;
        } catch (NotInitializedException e) {
            e.printStackTrace();
            // A NotInitializedException is printed and reported as false instead of being thrown
            // to the caller.
            return false;
        }
    }

}
