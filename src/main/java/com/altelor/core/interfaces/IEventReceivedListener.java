/*
 * Callback that hands each received NextRadioEventInfo event to its implementer.
 */
package com.altelor.core.interfaces;

import com.altelor.core.objects.NextRadioEventInfo;

public interface IEventReceivedListener {
    void onEventReceived(NextRadioEventInfo event);
}
