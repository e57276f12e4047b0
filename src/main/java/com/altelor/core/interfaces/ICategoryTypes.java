/*
 * String constants for category types, inherited by any class that implements the interface.
 */
package com.altelor.core.interfaces;

public interface ICategoryTypes
{
	String DEFAULT = "Default";
	String NTR = "NTR";
	String SONG = "Song";
	String SPOT = "Spot";
	String SCHEDULE = "Schedule";
}
