/*
 * Manages runtime requests for fine location, external storage writing and audio recording through
 * one lazily created shared instance. Each request method checks stored preferences and the
 * current grant, then either shows a custom rationale dialog or asks the system directly, tagging
 * the request with code 1, 2 or 3. The hosting activity must forward its permission results to
 * onRequestPermissionsResult, which records analytics, updates preferences, asks once more after a
 * first denial and reports the outcome to the registered listener. A listener has to be set before
 * results or dialog buttons arrive, because they call it without a null check.
 */
package com.altelor.utils;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.CheckBox;

import com.altelor.nextradio.NextRadioSDKWrapperProvider;
import com.altelor.nextradio.R;
import com.altelor.nextradio.UserState;
import com.altelor.nextradio.fmrecord.RecordFmAudio;
import com.altelor.nextradio.fragments.AlertDialogUtil;
import com.altelor.nextradio.nranalytics.AnalyticEvents;
import com.altelor.nextradio.nranalytics.AnalyticHelper;
import com.altelor.nextradio.nranalytics.GFbAnalytics;
import com.altelor.utils.dateutils.NRDateUtils;

/**
 * Dialog and flag state live on the instance, so callers share it by going through getInstance.
 */
public class PermissionUtil {
    private OnPermissionRequestListener listener;

    /**
     * killInstance sets this to null, so the next getInstance builds a fresh object with no
     * listener and cleared flags.
     */
    public static PermissionUtil instance;
    public static boolean isSharePermissionRequested = false;
    /**
     * The three request codes link a system request to its branch in onRequestPermissionsResult
     * and pick the branch in displayAlert, so each must match the code passed to
     * requestPermissions.
     */
    private static final int REQUEST_LOCATION = 1;
    private static final int REQUEST_STORAGE = 2;
    private static final int REQUEST_AUDIO = 3;
    private static String[] PERMISSIONS_LOCATION = {
            Manifest.permission.ACCESS_FINE_LOCATION,};
    private static String[] PERMISSIONS_STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private static String[] RECORD_AUDIO = {Manifest.permission.RECORD_AUDIO};
    private AlertDialog permissionDialog;
    /**
     * True while a storage rationale dialog is pending; the allow and deny buttons clear it. While
     * it is true, showStoragePermission only sets the dialog flag and does not prompt again.
     */
    private boolean isStoragePermissionRequired = false;
    public boolean askOnlyFromLiveGuide;
    /**
     * Set to true by result handling and by the dialog buttons; nothing in this class resets it.
     */
    public boolean doNotRefreshIfPermissionDenied;

    /**
     * The first call creates the instance; later calls return the same object until killInstance
     * clears it.
     */
    public static PermissionUtil getInstance() {
        if (instance == null) {
            instance = new PermissionUtil();
        }
        return instance;
    }

    public void setPermissionListener(OnPermissionRequestListener listener) {
        this.listener = listener;
    }

    public static void killInstance() {
        instance = null;
    }

    public void releasePermissionListener() {
        listener = null;
    }

    /**
     * Checks only ACCESS_FINE_LOCATION, so an app holding only coarse location gets false.
     */
    public boolean isLocationPermissionGranted(Context activity) {
        return ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    private boolean isStoragePermissionGranted(Context activity) {
        return ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public boolean isAudioPermissionGranted(Context activity) {
        return ActivityCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns at once if the user chose to ignore location or it is already granted. When the
     * system says a rationale should be shown, meaning an earlier denial, the custom dialog
     * appears at most once per calendar day; otherwise the system prompt is shown directly.
     */
    public void requestLocationPermission(Activity activity) {
        if (AppPreferences.getInstance().isLocationIgnored()) {
            return;
        }
        if (isLocationPermissionGranted(activity)) {
            return;
        }
        // The flag is set before branching, so it stays true even when the daily check below
        // returns without showing anything.
        AlertDialogUtil.INSTANCE.setAnyDialogDisplaying(true);
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_FINE_LOCATION)) {
            try {
                if (isLocationPromptRequiredToShow()) {
                    displayAlert(activity.getResources().getString(R.string.are_you_sure), activity.getResources().getString(R.string.permission_location_msg), REQUEST_LOCATION, activity);
                } else {
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            ActivityCompat.requestPermissions(activity, PERMISSIONS_LOCATION, REQUEST_LOCATION);
        }
    }

    /**
     * Compares today's date string with the stored denial date. Any difference gives true,
     * including a null stored date, because equals(null) is false; a denial recorded earlier today
     * gives false.
     */
    public boolean isLocationPromptRequiredToShow() {
        String deniedDate = AppPreferences.getInstance().getLocationPermissionDeniedDate();
        if (!NRDateUtils.INSTANCE.getCurrentDate().equals(deniedDate)) {
            return true;
        }
        return false;
    }

    /**
     * Unlike the location request, this checks neither the current grant nor the denial date; the
     * caller supplies the dialog message.
     */
    public void requestStoragePermission(Activity activity, String message) {
        if (AppPreferences.getInstance().isStorageIgnored()) {
            return;
        }
        AlertDialogUtil.INSTANCE.setAnyDialogDisplaying(true);
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            displayAlert(activity.getResources().getString(R.string.permission_storage), message, REQUEST_STORAGE, activity);
        } else {
            ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, REQUEST_STORAGE);
        }
    }

    /**
     * There is no ignore preference for audio, and checkBoxView hides the checkbox for this code.
     */
    @TargetApi(23)
    private void requestAudioPermission(Activity activity) {
        AlertDialogUtil.INSTANCE.setAnyDialogDisplaying(true);
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.RECORD_AUDIO)) {
            displayAlert(activity.getResources().getString(R.string.permission_audio), activity.getResources().getString(R.string.permission_record_msg), REQUEST_AUDIO, activity);
        } else {
            ActivityCompat.requestPermissions(activity, RECORD_AUDIO, REQUEST_AUDIO);
        }
    }

    /**
     * Nothing happens when storage is ignored or another dialog is already up. While the stored
     * storage count is below 2, or a rationale is pending, the method only marks a dialog as
     * displaying.
     */
    public void showStoragePermission(Activity activity) {
        if (AppPreferences.getInstance().isStorageIgnored() || AlertDialogUtil.INSTANCE.isAnyDialogDisplaying()) {
            return;
        }
        if (AppPreferences.getInstance().getStoragePermissionCount() < 2 || isStoragePermissionRequired) {
            AlertDialogUtil.INSTANCE.setAnyDialogDisplaying(true);
        } else {
            // Past that threshold, an ungranted permission is requested at most once per day. For
            // example, a denial date equal to today skips the request until the date changes.
            if (!isStoragePermissionGranted(activity)) {
                String deniedDate = AppPreferences.getInstance().getStoragePermissionStateDeniedDate();
                try {
                    if (!NRDateUtils.INSTANCE.getCurrentDate().equals(deniedDate)) {
                        requestStoragePermission(activity, activity.getResources().getString(R.string.permission_storage_msg));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                //flag this if storage is already granted
                AlertDialogUtil.INSTANCE.setAnyDialogDisplaying(true);
            }
        }
    }

    /**
     * Requests audio only when RECORD_AUDIO is not yet granted.
     */
    public void displayAudioPermission(Activity activity) {
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            requestAudioPermission(activity);
        }
    }

    /**
     * isFmPlaying is not read here. The code reads grantResults[0] for every request code; an
     * empty array throws, and the catch below swallows it after the two flags at the top are
     * already set.
     */
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults, Activity activity, boolean isFmPlaying) {
        doNotRefreshIfPermissionDenied = true;
        AlertDialogUtil.INSTANCE.setAnyDialogDisplaying(true);
        try {
            if (requestCode == REQUEST_LOCATION) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    updateThisWhenLocationIsAccepted();
                    AnalyticHelper.getInstance().recordAnalyticsProperties("permission", "location", AnalyticEvents.PERMISSION_ACCEPTED);
                    GFbAnalytics.INSTANCE.setFBLocationEvent();
                    NextRadioSDKWrapperProvider.getInstance().resumeLocationUpdates();
                    listener.onLocationPermissionRequested(true);
                } else {
                    AnalyticHelper.getInstance().recordUserAttributes(AnalyticEvents.LOCATION_DENIED, true);
                    // On the first denial the stored flag is false, so it is saved as true and the
                    // request runs again. A second denial takes the else branch: it stops location
                    // services and stores today's date, which suppresses the rationale dialog for
                    // the rest of that day.
                    if (!AppPreferences.getInstance().isLocationPermissionAccepted()) {
                        AppPreferences.getInstance().saveLocationPermissionState(true);
                        requestLocationPermission(activity);
                    } else {
                        NextRadioSDKWrapperProvider.getInstance().shutdownLocationServices();
                        AppPreferences.getInstance().saveLocationPermissionDeniedDate(NRDateUtils.INSTANCE.getCurrentDate());
                        listener.onLocationPermissionRequested(false);
                    }
                }
            } else if (requestCode == REQUEST_STORAGE) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    AnalyticHelper.getInstance().recordAnalyticsProperties("permission", "storage", AnalyticEvents.PERMISSION_ACCEPTED);
                    listener.onStoragePermissionRequested(true);
                } else {
                    // The listener hears about the denial before the retry dialog appears. A
                    // second denial only stores the date that showStoragePermission checks.
                    listener.onStoragePermissionRequested(false);
                    if (!AppPreferences.getInstance().isStoragePermissionAccepted()) {
                        AppPreferences.getInstance().saveStoragePermissionState(true);
                        displayAlert(activity.getResources().getString(R.string.permission_storage), activity.getResources().getString(R.string.permission_storage_msg), REQUEST_STORAGE, activity);
                    } else {
                        AppPreferences.getInstance().saveStoragePermissionDeniedDate(NRDateUtils.INSTANCE.getCurrentDate());
                    }
                }
            } else if (requestCode == REQUEST_AUDIO) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    AnalyticHelper.getInstance().recordAnalyticsProperties("permission", "record", AnalyticEvents.PERMISSION_ACCEPTED);
                    listener.onAudioPermissionRequested(true);
                } else {
                    //on the first denial, request the permission once more
                    if (AppPreferences.getInstance().isAudioPermissionDeniedAlready()) {
                        // On a repeat denial, FM audio recording is disabled and the radio stopped
                        // before the listener is told.
                        RecordFmAudio.getInstance().enableFmAudio(false);
                        UserState.getInstance().stopRadio();
                        listener.onAudioPermissionRequested(false);
                    } else {
                        AppPreferences.getInstance().saveAudioPermissionDenyState(true);
                        requestAudioPermission(activity);
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface OnPermissionRequestListener {
        void onLocationPermissionRequested(boolean isPermissionAccepted);

        void onAudioPermissionRequested(boolean isPermissionAccepted);

        void onStoragePermissionRequested(boolean isPermissionAccepted);
    }

    /**
     * The LOCATION_ACCEPTED user attribute is recorded only once, because the stored key guards
     * it, so later grants do not send it again.
     */
    public void updateThisWhenLocationIsAccepted() {
        if (AppPreferences.getInstance().getValueWithKey(AnalyticEvents.LOCATION_ACCEPTED)) {
        } else {
            AppPreferences.getInstance().saveValueAndKey(AnalyticEvents.LOCATION_ACCEPTED, true);
            AnalyticHelper.getInstance().recordUserAttributes(AnalyticEvents.LOCATION_ACCEPTED, true);
        }
    }

    /**
     * Builds the rationale dialog. Allow calls the system request with the same code, and its
     * result comes back through onRequestPermissionsResult. Deny for location stops location
     * services, stores today's date and notifies the listener. Deny for storage stores the date.
     * Deny for audio notifies the listener.
     */
    private void displayAlert(String title, String message, final int reqCode, final Activity activity) {
        if (reqCode == REQUEST_STORAGE) {
            // Marks a storage rationale as pending, so showStoragePermission will not prompt again
            // until a button clears it.
            isStoragePermissionRequired = true;
        }
        AlertDialogUtil.INSTANCE.setAnyDialogDisplaying(true);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity,R.style.AlertDialogCustom)
                .setTitle(title)
                .setMessage(message)
                .setView(checkBoxView(activity, reqCode))
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(R.string.allow, (dialog, which) -> {
                    AlertDialogUtil.INSTANCE.setAnyDialogDisplaying(true);
                    doNotRefreshIfPermissionDenied = true;
                    if (reqCode == REQUEST_LOCATION) {
                        ActivityCompat.requestPermissions(activity, PERMISSIONS_LOCATION, REQUEST_LOCATION);
                    } else if (reqCode == REQUEST_STORAGE) {
                        ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, REQUEST_STORAGE);
                        // Clearing the flag here lets showStoragePermission prompt again later.
                        isStoragePermissionRequired = false;
                    } else if (reqCode == REQUEST_AUDIO) {
                        ActivityCompat.requestPermissions(activity, RECORD_AUDIO, REQUEST_AUDIO);
                    }
                })
                .setNegativeButton(R.string.deny, (dialog, which) -> {
                    AlertDialogUtil.INSTANCE.setAnyDialogDisplaying(true);
                    if (reqCode == REQUEST_LOCATION) {
                        NextRadioSDKWrapperProvider.getInstance().shutdownLocationServices();
                        AppPreferences.getInstance().saveLocationPermissionDeniedDate(NRDateUtils.INSTANCE.getCurrentDate());
                        dialog.dismiss();
                        listener.onLocationPermissionRequested(false);
                    } else if (reqCode == REQUEST_STORAGE) {
                        isStoragePermissionRequired = false;
                        doNotRefreshIfPermissionDenied = true;
                        AppPreferences.getInstance().saveStoragePermissionDeniedDate(NRDateUtils.INSTANCE.getCurrentDate());
                    } else if (reqCode == REQUEST_AUDIO) {
                        doNotRefreshIfPermissionDenied = true;
                        listener.onAudioPermissionRequested(false);
                    }
                    dialog.dismiss();
                });
        // The dialog is shown only while the activity is alive. Any earlier dialog is dismissed
        // first, so at most one permission dialog is held.
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            dismissPermissionDialog();
            permissionDialog = dialogBuilder.create();
            if (!permissionDialog.isShowing()) {
                permissionDialog.show();
            }
        }
    }

    /**
     * Dropping the reference makes a repeated call, or the dismiss inside displayAlert, do nothing
     * extra.
     */
    public void dismissPermissionDialog() {
        if (null != permissionDialog) {
            permissionDialog.dismiss();
            permissionDialog = null;
        }
    }

    /**
     * Each toggle writes the do-not-ask preference for location or storage, so unchecking the box
     * restores asking. The checkbox is hidden for audio, so no such preference exists for it.
     */
    private View checkBoxView(Activity activity, int reqCode) {
        View checkBoxView = View.inflate(activity, R.layout.layout_check_box, null);
        ((CheckBox) checkBoxView.findViewById(android.support.design.R.id.checkbox)).setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (reqCode == REQUEST_LOCATION) {
                AppPreferences.getInstance().setDoNotAskLoc(isChecked);
            } else if (reqCode == REQUEST_STORAGE) {
                AppPreferences.getInstance().setDoNotAskStorage(isChecked);
            }
        });
        if (reqCode == REQUEST_AUDIO) {
            checkBoxView.setVisibility(View.GONE);
        }
        return checkBoxView;
    }
}
