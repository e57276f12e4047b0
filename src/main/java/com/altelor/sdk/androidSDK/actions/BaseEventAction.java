package com.altelor.sdk.androidSDK.actions;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.altelor.core.objects.ActionPayload;
import com.altelor.core.objects.EventAction;
import com.altelor.core.objects.NextRadioEventInfo;
import com.altelor.nextradio.NextRadioApplication;
import com.altelor.sdk.androidSDK.NextRadioAndroid;

import java.util.HashMap;
import java.util.Map;

/**
 * What every event action shares: the event it acts on, its reporting payload and the CTA's
 * params. start records the action impression (ReportingTracker.ACTION_*) with the source, then
 * performs the action.
 */
public abstract class BaseEventAction extends EventAction {

    protected final NextRadioEventInfo event;
    protected final ActionPayload payload;
    protected final Map<String, String> params;
    private final int reportAction;

    BaseEventAction(String type, String description, int reportAction, NextRadioEventInfo event,
                    ActionPayload payload, Map<String, String> params) {
        super(type, description);
        this.reportAction = reportAction;
        this.event = event;
        this.payload = payload;
        this.params = params != null ? params : new HashMap<String, String>();
    }

    @Override
    public void start(int sourceId) {
        if (payload != null) {
            NextRadioAndroid.getInstance().recordActionImpression(payload, reportAction, sourceId);
        }
        perform(context(), sourceId);
    }

    protected abstract void perform(Context context, int sourceId);

    /**
     * The activity in front, else the application (activities are then started in a new task).
     */
    static Context context() {
        Activity activity = NextRadioApplication.getInstance().getCurrentActivity();
        return activity != null ? activity : NextRadioApplication.getInstance();
    }

    static String text(int resId) {
        return NextRadioApplication.getInstance().getString(resId);
    }

    static void startActivity(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
