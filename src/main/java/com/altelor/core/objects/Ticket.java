/*
 * Binds a ticket listing from XML via Simple XML. Unknown elements are skipped, and the fee,
 * delivery and notes elements may be missing.
 */
package com.altelor.core.objects;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict=false)
public class Ticket {
	@Element(required=true)
	public String ticketId;

	@Element(required=true)
	public String section;

	@Element(required=true)
	public String row;

	@Element(required=true)
	public int quantity;

	@Element(required=true)
	public double listPrice;

	@Element(required=false)
	public double estimatedServiceFees;

	@Element(required=false)
	public double lowestUnitedStatesShippingFee;

	@Element(required=false)
	public double lowestCanadaShippingFee;

	@Element(required=false)
	public boolean electronicDelivery;

	@Element(required=false)
	public String notes;

	/**
	 * Overwrites row in place: "5" becomes "Row 5", while "0", "-2" or "AA" stay unchanged. Later
	 * calls leave "Row 5" as it is, because it no longer parses as a number.
	 */
	public String formattedRow(){
		try{
			int x = Integer.valueOf(row);
			if(x > 0){
				row = "Row " + row;
			}
		}catch(NumberFormatException e){

		}
		return row;
	}
}
