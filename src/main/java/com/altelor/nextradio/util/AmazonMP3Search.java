/*
 * Opens a music search page through the Associates SDK for a query and reports whether the page
 * request went through.
 */
package com.altelor.nextradio.util;

import com.amazon.device.associates.AssociatesAPI;
import com.amazon.device.associates.LinkService;
import com.amazon.device.associates.NotInitializedException;
import com.amazon.device.associates.OpenSearchPageRequest;
import com.altelor.nextradio.NextRadioApplication;
import com.altelor.sdk.androidSDK.interfaces.IAmazonMP3Search;

public class AmazonMP3Search implements IAmazonMP3Search {

    private static final String MUSIC_SEARCH_TYPE = "music";

    @Override
    public boolean performSearch(String amazonAssociateTag, String query) {
        // The SDK is initialised with the given associate tag on every call, before the link
        // service is fetched.
        NextRadioApplication app = NextRadioApplication.getInstance();
        AssociatesAPI.Config config = new AssociatesAPI.Config(amazonAssociateTag, app);
        AssociatesAPI.initialize(config);

        final OpenSearchPageRequest searchReq = new OpenSearchPageRequest(MUSIC_SEARCH_TYPE, query);
        // Stays false only when NotInitializedException is thrown; other exceptions are not caught
        // and reach the caller.
        boolean success = false;
        try {
            final LinkService linkService = AssociatesAPI.getLinkService();
            linkService.openRetailPage(searchReq);
            success = true;
        } catch (NotInitializedException e) {
            e.printStackTrace();
        }

        return success;
    }
}
