/*
 * Supplies the device's state description and version code, and accepts a device ID.
 */
package com.altelor.core.dependencies;

import com.altelor.core.objects.DeviceState;

public abstract interface IDeviceDescriptor
{
  public abstract DeviceState getDeviceDescription();

  public abstract void setDeviceID(String deviceID);

  public abstract String getDeviceVersionCode();
}
