/*
 * Plain holder for one seating option: row, section, quantity and price.
 */
package com.altelor.core.objects;

public class ConcertSeatingDetail {

    public String rowName;
    public String sectionName;
    public int seatingQuantity;
    public int ticketPrice;

}
