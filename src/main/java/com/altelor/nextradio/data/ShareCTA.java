package com.altelor.nextradio.data;

import com.altelor.core.objects.CTA;
import com.altelor.core.objects.NextRadioEventInfo;
import com.altelor.nextradio.NextRadioApplication;
import com.altelor.nextradio.R;

/**
 * Call to action with the action type "share", whose title is the app's share string resource.
 */
public class ShareCTA extends CTA{

    public ShareCTA(NextRadioEventInfo event) {
        // The title is read through the application singleton, so the application instance must
        // already exist.
        super(NextRadioApplication.getInstance().getResources().getString(R.string.action_share), "share");
    }
}
