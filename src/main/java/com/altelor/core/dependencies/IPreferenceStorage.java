/*
 * Persistent settings contract. It holds station download location and time, country and device
 * strings, tag URL and IDs, and device registration and state. It also holds the no-data-mode and
 * demo-station flags and news feed state. A generic string key and value pair covers anything
 * else.
 */
package com.altelor.core.dependencies;

import com.altelor.core.interfaces.IJsonParser;
import com.altelor.core.objects.DeviceRegistrationInfo;
import com.altelor.core.objects.DeviceState;
import com.altelor.core.objects.Location;

import java.util.List;

public abstract interface IPreferenceStorage
{
  /**
   * Key name for the developer mode setting, usable with saveValue and getValue.
   */
  public static final String DEVELOPER_MODE = "enabledev";

  public abstract void setStationDownloadLocation(Location location);

  /**
   * Fully qualified, but the same Location type as the import above.
   */
  public abstract com.altelor.core.objects.Location getStationDownloadLocation();

  public abstract void setStationDownloadTime(long time);

  public abstract long getStationDownloadTime();

  public abstract void clearCountryString();

  public abstract void setCountryString(String country);

  public abstract String getCountryString();

  public abstract boolean selectedOtherAsCountry();

  /**
   * Stores whether the user picked an option other than a listed country, read back through
   * selectedOtherAsCountry.
   */
  public abstract void setSelctedOtherAsCountry(boolean selectedOther);

  public abstract void setDeviceString(String device);

  public abstract String getDeviceString();

  public abstract String getTagURL();

  public abstract void setTagURL(String url);

  public abstract String getNewsFeedId();

  public abstract void setNewsFeedId(String newsFeedId);

  public abstract void setDeviceID(String deviceID);

  public abstract void updateAdId(String adId);

  public abstract void setCachingID(String cachingID);

  public abstract void setAdGroupID(String adGroupID);

  public abstract void setDeviceRegistration(DeviceRegistrationInfo info);

  public abstract DeviceRegistrationInfo getDeviceRegistrationInfo();

  public abstract void setNoDataMode(boolean noDataMode);

  public abstract boolean getNoDataMode();

  public abstract DeviceState getDeviceState();

  public abstract void setDeviceState(DeviceState deviceState);

  public abstract void setDemoStationsAllowed(boolean allowed);

  public abstract boolean getDemoStationsAllowed();

  /**
   * Generic string store for settings without a dedicated accessor.
   */
  public abstract void saveValue(String key, String value);

  public abstract String getValue(String key);

  /**
   * News feed state kept for NewsFeedProvider.
   */
  public abstract boolean isNewsFeedSetup();

  public abstract void setIsNewsFeedSetup(boolean isSetup);

  public abstract boolean isFirstNewsFeedLoad();

  public abstract void markNewsFeedAsLoaded();

  public abstract void resetIsFirstNewsFeedLoad();

  public abstract void setLastNewsFeedUpdateTime(java.util.Date updateTime);

  /**
   * The removal queue takes an IJsonParser on add and on read, so the queue is stored in
   * serialized form.
   */
  public abstract void addToNewsTypeRemovalQueue(String newsType, IJsonParser parser);

  public abstract List<String> getTypeRemovalQueue(IJsonParser parser);

  public abstract void clearNewsTypeRemovalQueue();
}
