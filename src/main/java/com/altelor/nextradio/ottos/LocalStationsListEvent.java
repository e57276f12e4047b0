/*
 * An empty marker type that carries no data; only its type matters.
 */
package com.altelor.nextradio.ottos;

public class LocalStationsListEvent {

}
