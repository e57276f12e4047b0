package com.altelor.nextradio.fmradio;

/**
 * Interface method for Action done related by Radio
 */
public interface IRadioRelayAction {

	/**
	 * Makes the RadioRelay add the play
	 * command to the message queue and run it when it is first.
	 * 
	 * @param freqToSend
	 */
	void addPlayCommandToRadioRelay(int freqToSend);

	/**
	 * Makes the RadioRelay add the stop
	 * command to the message queue and run it when it is first.
	 * 
	 */
	void addStopCommandToRadioRelay();
    
    /**
     * Makes the RadioRelay add the seek
     * command to the message queue and run it when it is first.
     * 
     * @param isSeekingForward
     * @param lastTunedFrequency
     */
    void addSeekCommandToRadioRelay(boolean isSeekingForward, int lastTunedFrequency);
    
    /**
     * Makes the RadioRelay add the set
     * frequency command to the message queue and run it when it is first.
     * 
     * @param freqToSend
     */
    void addSetFreqCommandToRadioRelay(int freqToSend);
    
    /**
     * Makes the RadioRelay add the shutdown
     * command to the message queue and run it when it is first.
     * 
     */
    void addShutDownObject();
}
