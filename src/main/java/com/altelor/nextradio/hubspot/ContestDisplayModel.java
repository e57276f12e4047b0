/*
 * Decides each time showContest runs whether to show the contest web dialog, a daily toast, or
 * nothing. It checks the contest date window, the device country and two stored preferences: the
 * last-shown date, where "-1" means never show again, and the remind-me-later flag. When the
 * dialog cannot appear because another dialog is up or the network is down, a background thread
 * sleeps a minute and then calls showContest again through the handler. The singleton keeps the
 * latest activity passed in a static field, which it uses for toasts, network checks and the
 * fragment manager.
 */
package com.altelor.nextradio.hubspot;

import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.altelor.nextradio.R;
import com.altelor.nextradio.fragments.SettingsAlertDialog;
import com.altelor.utils.AppPreferences;
import com.altelor.utils.CountryManager;
import com.altelor.utils.NRDateUtils;
import com.altelor.utils.NetworkUtils;
import com.altelor.utils.ToasterStrudle;

public class ContestDisplayModel {

    private static final String TAG = ContestDisplayModel.class.getSimpleName();

    /**
     * Replaced on every getInstance call, so toasts and dialogs go to the most recently passed
     * activity.
     */
    private static FragmentActivity mActivity;
    private FragmentContestDialog contestDialog;
    private Thread thread;
    /**
     * Built when the singleton is constructed, so Task posts back to the looper of the thread that
     * first called getInstance.
     */
    private Handler handler = new Handler();

    /**
     * Retry delay in milliseconds; 60000 is one minute.
     */
    private int waitTime = 60000;

    public static ContestDisplayModel instance;

    /**
     * The activity is stored even when the instance already exists.
     */
    public static ContestDisplayModel getInstance(FragmentActivity activity) {
        mActivity = activity;
        if (instance == null) {
            instance = new ContestDisplayModel();
        }
        return instance;
    }

    /* Conditions for showing
     * 1. device country is US
     * 2. Contest start date
     * 3. Show Dialog once per day
     * 4. User given remind me later
     * 5. Not to show again
     */
    public void showContest() {
        String currentDate = NRDateUtils.getCurrentDate();
        String contestDate = AppPreferences.getInstance().getContestLastShownDate();
        String locale = CountryManager.getInstance().getDeviceCountryCode();

        // Contest is running, user hasn't selected -Don't show again- and device is in the US
        boolean isCompatible = NRDateUtils.contestStartDate() && !NRDateUtils.contestEndDate() &&
                !contestDate.equals("-1") && locale.equalsIgnoreCase("US");

        if (isCompatible) {
            boolean remindMeLaterState = AppPreferences.getInstance().getRemindMeLaterState();
            // Traced cases: stored date empty goes to the dialog branches; remind off and stored
            // yesterday shows the toast and saves today; remind on and stored today does nothing;
            // remind on and stored yesterday goes to the dialog branches.
            if (!contestDate.isEmpty() && (!remindMeLaterState || currentDate.equals(contestDate))) {
                // Toast display - user hasn't selected remind me later and nothing was shown today
                if (!remindMeLaterState && !currentDate.equals(contestDate)) {
                    AppPreferences.getInstance().saveContestShownDate(NRDateUtils.getCurrentDate());
                    ToasterStrudle.displayToast(mActivity, Toast.LENGTH_SHORT,
                            mActivity.getString(R.string.contest_daily_toast));
                }
            }
            else if (!SettingsAlertDialog.isAnyDialogDisplaying && NetworkUtils.isNetworkConnectionAvailable(mActivity)) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showDialog();
                    }
                }, 1000);
            }
            else {
                // Another dialog is up or there is no network, so ask again after waitTime.
                waitAndAskAgain();
            }

        }
    }

    /**
     * Skips the country, date-window and preference checks and shows the dialog unless the stored
     * date is today, in which case it only toasts; it saves no date itself.
     */
    public void showContestForUnSupportedDevice() {
        String contestDate = AppPreferences.getInstance().getContestLastShownDate();
        String currentDate = NRDateUtils.getCurrentDate();

        if (!currentDate.equals(contestDate)) {
            showDialog();
        }
        else {
            ToasterStrudle.displayToast(mActivity, Toast.LENGTH_SHORT,
                    mActivity.getString(R.string.contest_daily_toast));
        }
    }

    private void showDialog() {
        if (!SettingsAlertDialog.isAnyDialogDisplaying) {
            try {
                // Avoids stacking a second contest dialog while one is already showing.
                if (contestDialog == null || contestDialog.getDialog() == null || !contestDialog.getDialog().isShowing()) {
                    contestDialog = FragmentContestDialog.getInstance();
                    // Not cancelable, so back and outside touches do not close it; closing goes
                    // through the close button or the page.
                    contestDialog.setCancelable(false);
                    contestDialog.show(mActivity.getSupportFragmentManager(), "HubSpot");
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        else if (contestDialog == null || !contestDialog.isVisible()) {
            showContest();
        }
    }

    private void waitAndAskAgain() {
        // Interrupting the previous sleeper makes its Task return without calling showContest, so
        // only one retry is pending at a time.
        interruptThread();
        thread = new Thread(new Task());
        thread.start();
    }

    private void interruptThread() {
        if (thread != null) {
            thread.interrupt();
        }
    }

    class Task implements Runnable {
        @Override
        public void run() {
            try {
                Thread.sleep(waitTime);
            } catch (InterruptedException e) {
                e.printStackTrace();
                return;
            }
            // Posts through the handler so showContest and its UI work run on the handler's
            // looper, not on the sleeping worker thread.
            handler.post(new Runnable() {

                @Override
                public void run() {
                    showContest();
                }
            });
        }
    }
}
