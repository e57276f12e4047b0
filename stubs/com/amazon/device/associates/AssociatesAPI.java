// Stand-in for the Amazon Mobile Associates SDK's com.amazon.device.associates.AssociatesAPI (not served):
// initialize keeps the associate tag and context; the link service then opens the retail search page for a
// request as a web page (an ACTION_VIEW intent), with the tag on it.
package com.amazon.device.associates;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class AssociatesAPI {

    private static Config config;

    public static class Config {
        final String applicationKey;
        final Context context;

        public Config(String applicationKey, Context context) {
            this.applicationKey = applicationKey;
            this.context = context;
        }
    }

    public static void initialize(Config config) {
        AssociatesAPI.config = config;
    }

    public static LinkService getLinkService() throws NotInitializedException {
        final Config current = config;
        if (current == null) {
            throw new NotInitializedException("AssociatesAPI.initialize has not been called");
        }
        return request -> {
            Uri page = Uri.parse("https://www.amazon.com/s").buildUpon()
                    .appendQueryParameter("k", request.getSearchTerm())
                    .appendQueryParameter("i", request.getCategory())
                    .appendQueryParameter("tag", current.applicationKey)
                    .build();
            Intent intent = new Intent(Intent.ACTION_VIEW, page).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            current.context.startActivity(intent);
        };
    }
}
