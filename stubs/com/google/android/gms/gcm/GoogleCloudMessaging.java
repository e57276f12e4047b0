// Stand-in for com.google.android.gms.gcm.GoogleCloudMessaging (play-services-gcm is not served): the scope
// constant PushTokenProvider asks InstanceID tokens for.
package com.google.android.gms.gcm;

public class GoogleCloudMessaging {
    public static final String INSTANCE_ID_SCOPE = "GCM";
}
