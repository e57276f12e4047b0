package com.altelor.nextradio.ottos;

/**
 * A request to the FM radio, posted on the bus. action: 2 stop, 3 tune by steps, 4 seek, 5 play
 * frequencyHz (and subChannel), 8 set the output to the speaker (toggleSpeakerOutput). direction is
 * +1 (up) or -1 (down) for tune and seek.
 */
public class NRRadioAction {

    public int action;
    public int frequencyHz;
    public int subChannel;
    public boolean toggleSpeakerOutput;
    public boolean shouldResumeNowPlaying;
    public int direction;

    public NRRadioAction() {
    }

    public NRRadioAction(int action) {
        this.action = action;
    }
}
