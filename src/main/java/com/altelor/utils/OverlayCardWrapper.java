/*
 * Ties a card's data and view to the station, track and listen type it was shown with. The first
 * time isSeen finds the view visible, it posts a single impression event to the application bus.
 * It may be called repeatedly, e.g. on each scroll, and later visible calls return true without
 * posting again.
 */
package com.altelor.utils;

import android.graphics.Rect;
import android.view.View;

import com.altelor.core.objects.CardData;
import com.altelor.nextradio.NextRadioApplication;
import com.altelor.nextradio.ottos.NRImpression;

public class OverlayCardWrapper {
    private int mStationID;
    private String mTrackID;
    private String mTeID;
    private int mType;

	private CardData myCardData;
	private View myView;
	/**
	 * Once set, this stays true for the life of the wrapper, so each card is counted at most once.
	 */
	private boolean bSeen= false;

	public OverlayCardWrapper(CardData aCardData, View aView, int aStationID, String aTrackID, String aTeID, int aType) {
		myCardData= aCardData;
		myView= aView;
        mStationID= aStationID;
        mTrackID= aTrackID;
        mTeID= aTeID;
        mType= aType;
	}
	
	public boolean isSeen(Rect myScrollBounds) {
		
		// getLocalVisibleRect overwrites the caller's Rect with the visible part in the view's own
		// coordinates. It returns true when any part of the view is on screen.
		if ( myView.getLocalVisibleRect(myScrollBounds) ) {
			if (bSeen == false) {
                // An anonymous NRImpression subclass whose instance initialiser copies this
                // wrapper's fields, with trackingContext fixed at 6.
                NextRadioApplication.postToBus(this,
                        new NRImpression() {
                            {
                                trackingContext = 6;
                                cardTrackingID = OverlayCardWrapper.this.myCardData.trackingID;
                                stationID = OverlayCardWrapper.this.mStationID;
                                trackingID = OverlayCardWrapper.this.mTrackID;
                                teID = OverlayCardWrapper.this.mTeID;
                                listenType = OverlayCardWrapper.this.mType;
                            }
                        });
            }
			
			bSeen= true;
			return true;
		} 
		else 
			return false;
		
	}
	
}
