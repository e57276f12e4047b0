/*
 * Detects whether the app shipped preloaded on the device and reports that once to analytics, and
 * keeps a persisted JSON list of selected genre filters. Preload detection needs both a system-app
 * flag and a signature match with the platform package. When both hold, the SIM operator name is
 * reported and a preference flag stops later reports. The filter helpers read the stored JSON
 * string, add or remove one entry, and write the whole array back.
 */
package com.altelor.nextradio.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.altelor.nextradio.nranalytics.AnalyticEvents;
import com.altelor.nextradio.nranalytics.AnalyticHelper;
import com.altelor.utils.AppPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppUtility {

    private Context context;


    private static final String TAG = "AppUtility";
    private PackageManager mPackageManager = null;
    /**
     * The checks inspect this fixed package rather than whatever package the context belongs to.
     */
    private static final String APP_PKG_NAME = "com.altelor.nextradio";


    public AppUtility(Context context) {
        this.context = context;
        mPackageManager = context.getPackageManager();
    }

    /**
     * True only when the first signature of this package equals the first signature of the
     * platform "android" package; a package that is not found yields false.
     */
    @SuppressLint("PackageManagerGetSignatures")
    private boolean isSystemApp() {
        try {
            PackageInfo targetPkgInfo = mPackageManager.getPackageInfo(APP_PKG_NAME,
                    PackageManager.GET_SIGNATURES);
            PackageInfo sys = mPackageManager.getPackageInfo("android", PackageManager
                    .GET_SIGNATURES);
            return targetPkgInfo != null && targetPkgInfo.signatures != null && sys.signatures[0].equals(targetPkgInfo.signatures[0]);

        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return false;
    }

    /**
     * Requires FLAG_SYSTEM or FLAG_UPDATED_SYSTEM_APP and also the platform signature match; a
     * flag alone is not enough.
     */
    private boolean isAppPreLoaded() {
        ApplicationInfo ai = null;
        try {
            ai = mPackageManager.getApplicationInfo(APP_PKG_NAME, 0);
            return ai != null && (ai.flags & (ApplicationInfo.FLAG_SYSTEM |
                    ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) != 0 && isSystemApp();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return false;
    }

    public static String getBrandName() {
        return Build.BRAND;
    }

    public void checkAppIsPreLoad() {
        // Once PRE_LOADED_APP is saved the check is skipped; when the app is not preloaded the
        // flag is never saved, so the check runs again on each call.
        if (!AppPreferences.getInstance().getValueWithKey(AppPreferences.PRE_LOADED_APP)) {
            if (isAppPreLoaded()) {
                Log.d(TAG, "checkAppIsPreLoad: ");
                String simOperator = "";
                TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService
                        (Context.TELEPHONY_SERVICE));

                // Without a SIM the operator name stays empty, which reportPreLoadStatus turns
                // into "noSIM".
                if (telephonyManager != null && telephonyManager.getSimState() != TelephonyManager
                        .SIM_STATE_ABSENT) {
                    simOperator = telephonyManager.getSimOperatorName();
                }

                reportPreLoadStatus(simOperator);
            }
        }
    }

    public void reportPreLoadStatus(String simOperator) {
        // Null or empty operator names become "noSIM"; the flag saved afterwards keeps
        // checkAppIsPreLoad from reporting again.
        String carrierName = ((simOperator == null || TextUtils.isEmpty(simOperator))) ? "noSIM" : simOperator;
        AnalyticHelper.getInstance().recordUserAttributes(AnalyticEvents.PRELOAD_USER, true);
        AnalyticHelper.getInstance().recordUserAttributes(AnalyticEvents.PRELOAD_CARRIER, carrierName);
        AppPreferences.getInstance().saveValueAndKey(AppPreferences.PRE_LOADED_APP, true);
    }


    /**
     * Create / Update jsonobject based on genre filter.
     *
     * @param isChecked     - boolean value
     * @param filteredValue - selected genre value
     */
    public static void createAndUpdateJsonObject(boolean isChecked, String filteredValue) {
        // The stored value is an array of objects with a "name" key; from [{"name":"Rock"}],
        // checking "Jazz" gives [{"name":"Rock"},{"name":"Jazz"}], while unchecking "Rock" gives
        // []. Any exception is caught before the save, leaving the stored value unchanged.
        try {
            JSONArray jsonArray;
            String selectedValues = AppPreferences.getInstance().getStrValueWithKey(AppPreferences.SAVE_FILTER_JSON);
            if (!isChecked) {
                jsonArray = removeUnCheckedValue(selectedValues, filteredValue);
            } else {
                jsonArray = createJsonArray(selectedValues);
                // Duplicates are skipped, comparing names while ignoring case, so checking "rock"
                // against a stored "Rock" adds nothing.
                if (!isValueAvailable(jsonArray, filteredValue)) {
                    JSONObject jsonObj = new JSONObject();
                    jsonObj.put("name", filteredValue);
                    jsonArray.put(jsonObj);
                }
            }
            AppPreferences.getInstance().saveStrValueAndKey(AppPreferences.SAVE_FILTER_JSON, jsonArray.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Entries that are not objects or lack a "name" key are skipped rather than ending the scan.
     */
    private static boolean isValueAvailable(JSONArray jsonArray, String filteredValue) {
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String filterValue = jsonObject.getString("name");
                if (filterValue.equalsIgnoreCase(filteredValue)) {
                    return true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    private static JSONArray createJsonArray(String selectedValues) throws JSONException {
        // No stored value yields an empty array; otherwise the text must parse as a JSON array, or
        // JSONException is thrown.
        return selectedValues == null ? new JSONArray() :
                new JSONArray(selectedValues);
    }

    /**
     * JSONArray.remove exists only from API 19, hence the lint suppression. Only the first entry
     * whose name equals the value exactly, case included, is removed.
     */
    @SuppressLint("NewApi")
    private static JSONArray removeUnCheckedValue(String selectedValues, String valueToBeRemoved) throws JSONException {
        JSONArray jsonArray = createJsonArray(selectedValues);

        if (jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i += 1) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                if (jsonObject.get("name").equals(valueToBeRemoved)) {
                    jsonArray.remove(i);
                    break;
                }
            }
        }
        return jsonArray;
    }

}
