package com.altelor.nextradio.activities

import com.altelor.nextradio.ottos.NRRadioResult

// Radio result posted to stop the now playing bar
class StopNowPlayingResult : NRRadioResult() {
    /**
     * stopNowPlayingBar posts this as a sticky event with action 2.
     */
    init {
        action = 2
    }
}
