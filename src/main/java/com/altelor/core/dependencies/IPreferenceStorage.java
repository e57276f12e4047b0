package com.altelor.core.dependencies;

import com.altelor.core.interfaces.IJsonParser;
import com.altelor.core.objects.DeviceRegistrationInfo;
import com.altelor.core.objects.DeviceState;
import com.altelor.core.objects.Location;

import java.util.List;

/**
 * Preference contract. saveValue and getValue store and read raw strings by key.
 */
public abstract interface IPreferenceStorage
{
  /**
   * Holds the key "enabledev", not the setting's value.
   */
  public static final String DEVELOPER_MODE = "enabledev";

  public abstract void setStationDownloadLocation(Location paramLocation);

  public abstract com.altelor.core.objects.Location getStationDownloadLocation();

  public abstract void setStationDownloadTime(long paramLong);

  public abstract long getStationDownloadTime();

  public abstract void clearCountryString();

  public abstract void setCountryString(String paramString);

  public abstract String getCountryString();

  public abstract boolean selectedOtherAsCountry();

  /**
   * Implementations must keep the method name spelled exactly as declared here.
   */
  public abstract void setSelctedOtherAsCountry(boolean paramBoolean);

  public abstract void setDeviceString(String paramString);

  public abstract String getDeviceString();

  public abstract String getTagURL();

  public abstract void setTagURL(String paramString);

  public abstract String getNewsFeedId();

  public abstract void setNewsFeedId(String paramString);

  public abstract void setDeviceID(String paramString);

  public abstract void updateAdId(String paramString);

  public abstract void setCachingID(String paramString);

  public abstract void setAdGroupID(String paramString);

  public abstract void setDeviceRegistration(DeviceRegistrationInfo paramDeviceRegistrationInfo);

  public abstract DeviceRegistrationInfo getDeviceRegistrationInfo();

  public abstract void setNoDataMode(boolean paramBoolean);

  public abstract boolean getNoDataMode();

  public abstract DeviceState getDeviceState();

  public abstract void setDeviceState(DeviceState paramDeviceState);

  public abstract void setDemoStationsAllowed(boolean paramBoolean);

  public abstract boolean getDemoStationsAllowed();

  public abstract void saveValue(String paramString1, String paramString2);

  public abstract String getValue(String paramString);

  /**
   * News feed state kept for NewsFeedProvider.
   */
  public abstract boolean isNewsFeedSetup();

  public abstract void setIsNewsFeedSetup(boolean isSetup);

  public abstract boolean isFirstNewsFeedLoad();

  public abstract void markNewsFeedAsLoaded();

  public abstract void resetIsFirstNewsFeedLoad();

  public abstract void setLastNewsFeedUpdateTime(java.util.Date updateTime);

  public abstract void addToNewsTypeRemovalQueue(String newsType, IJsonParser parser);

  public abstract List<String> getTypeRemovalQueue(IJsonParser parser);
}
