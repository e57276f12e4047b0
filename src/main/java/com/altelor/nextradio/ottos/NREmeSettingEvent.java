/*
 * Has no fields, so an instance carries nothing beyond its type.
 */
package com.altelor.nextradio.ottos;

public class NREmeSettingEvent {

}
