// Stand-in for Leanplum's com.leanplum.LeanplumPushService (Leanplum's jars don't resolve): keeps the
// customizer for the notifications Leanplum would build; without Leanplum's servers it builds none.
package com.leanplum;

public class LeanplumPushService {

    private static LeanplumPushNotificationCustomizer customizer;

    public static void setCustomizer(LeanplumPushNotificationCustomizer customizer) {
        LeanplumPushService.customizer = customizer;
    }
}
