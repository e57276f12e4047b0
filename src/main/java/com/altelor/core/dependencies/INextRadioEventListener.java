/*
 * Callback contract through which the radio core reports to its client. It covers event and
 * history changes and location changes. It covers station list initialisation, updates and
 * failures. It covers device registration and init results. It also carries requests to play a
 * station from a deep link. All methods are abstract with no defaults, so an implementer must
 * handle every callback.
 */
package com.altelor.core.dependencies;

import com.altelor.core.objects.NextRadioEventInfo;
import com.altelor.core.objects.StationInfo;

import java.util.ArrayList;
import java.util.List;

public abstract interface INextRadioEventListener
{
  /**
   * Int error codes 1 to 5; onStationUpdateFailed is the only callback here that takes an int
   * code.
   */
  public static final int LOCATION_TIMEOUT = 1;
  public static final int GPS_UNAVAILABLE = 2;
  public static final int NETWORK_ERROR = 3;
  public static final int UNINITIALIZED = 4;
  public static final int NO_STATIONS_AVAILABLE = 5;

  public abstract void onEventChanged(NextRadioEventInfo event);

  public abstract void onHistoryEventsUpdated(ArrayList<NextRadioEventInfo> events);

  public abstract void onSecondaryEventReceived(NextRadioEventInfo event);

  public abstract void onLocationChanged();

  public abstract void onStationsFirstInitialization();

  public abstract void onStationsChanged(ArrayList<StationInfo> stations, boolean forced);

  public abstract void onFilteredStationsChanged();

  public abstract void onException(Exception exception);

  public abstract void onNoStationsAvailable();

  public abstract void onStationUpdated(StationInfo station, boolean isFavorited);

  /**
   * wasForced tells the client whether the failed update was a forced refresh, matching the forced
   * flag on onStationsChanged.
   */
  public abstract void onStationUpdateFailed(int errorCode, boolean wasForced);

  public abstract void onStationUpdateByEndPointType();

  public abstract void onRegisterCompleted(String deviceId);

  public abstract void onRegisterFailed();

  public abstract void onInitCompleted();

  public abstract void onEventsReceived(List<NextRadioEventInfo> events);

  public abstract void updateFavStation(StationInfo station);

  public abstract void onRequestedEvent(NextRadioEventInfo event);

  public abstract void onPlayStationWithDeepLinkUrl(StationInfo station);
}
