/*
 * Four integer station info type codes, from UNKNOWN 0 through FULL 3.
 */
package com.altelor.core.interfaces;

public interface IStationInfoTypes {


    public static final int UNKNOWN = 0;
    public static final int LISTED = 1;
    public static final int FREE  = 2;
    public static final int FULL = 3;
}
