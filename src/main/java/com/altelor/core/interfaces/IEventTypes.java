/*
 * Integer codes for event item types. The values skip 5, 6 and 9, so treat them as fixed
 * identifiers, not as array indexes.
 */
package com.altelor.core.interfaces;

public interface IEventTypes{


    public static final int ITEMTYPE_DEFAULT = 0;
    public static final int ITEMTYPE_TRACK = 1;
    public static final int ITEMTYPE_AD = 2;
    public static final int ITEMTYPE_PROMO = 3;
    public static final int ITEMTYPE_VIS = 4;
    public static final int ITEMTYPE_SYSDEF = 7;
    public static final int ITEMTYPE_SYSSCH = 8;
    public static final int ITEMTYPE_COM = 10;
}
