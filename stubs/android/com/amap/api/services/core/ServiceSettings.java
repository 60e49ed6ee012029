// Stand-in for AMap's search SDK (com.amap.api:search), which asks AMap's servers (restsdk.amap.com)
// and so cannot be reached here. See PoiSearch.
package com.amap.api.services.core;

import android.content.Context;

/** The privacy consent AMap's services ask the app to record before they are used. */
public class ServiceSettings {
    private static boolean privacyShown;
    private static boolean privacyAgreed;

    private ServiceSettings() {
    }

    public static void updatePrivacyShow(Context context, boolean isContains, boolean isShow) {
        privacyShown = isContains && isShow;
    }

    public static void updatePrivacyAgree(Context context, boolean isAgree) {
        privacyAgreed = isAgree;
    }
}
