/*
 * Fetches a push registration token from Google Instance ID for a chosen provider. getToken maps
 * the provider to a sender-id string resource, reads that string through the Context given at
 * construction, and requests a token under the GCM scope.
 */
package com.altelor.utils;

import android.content.Context;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.altelor.core.interfaces.IPushTokenProvider;
import com.altelor.nextradio.R;

import java.io.IOException;

/**
 * Class used to get device PUSH tokens
 */
public class PushTokenProvider implements IPushTokenProvider {

    private Context context;

    public PushTokenProvider(Context context) {
        this.context = context;
    }

    @Override
    public String getToken(Provider provider) throws IOException {
        int resourceId = getResourceId(provider);

        InstanceID instanceID = InstanceID.getInstance(context);
        // Any IOException from the token request is not caught here and reaches the caller.
        return instanceID.getToken(context.getResources().getString(resourceId),
            GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
    }

    private int getResourceId(Provider provider) {
        int resourceId;

        // Only MIXPANEL and NEXT_RADIO have sender ids, and any other value throws
        // IllegalArgumentException. A null provider makes the enum switch throw
        // NullPointerException.
        switch (provider) {
            case MIXPANEL:
                resourceId = R.string.mixpanel_push_sender_id;
                break;
            case NEXT_RADIO:
                resourceId = R.string.next_radio_push_sender_id;
                break;
            default:
                throw new IllegalArgumentException("Invalid push provider");
        }
        return resourceId;
    }
}
