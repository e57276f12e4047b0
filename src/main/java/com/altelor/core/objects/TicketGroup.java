/*
 * Holds the detailed ticket group that TicketGroupResponse carries. Simple XML requires every
 * element here except the splits integer array and notes.
 */
package com.altelor.core.objects;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementArray;
import org.simpleframework.xml.ElementList;

public class TicketGroup {
	@Element
	public String ticketId;

	@Element
	public String section;

	@Element
	public String row;

	@Element
	public int quantity;

	@Element
	public double listPrice;

	@Element
	public double estimatedServiceFees;

	@Element
	public double lowestUnitedStatesShippingFee;

	@Element
	public double lowestCanadaShippingFee;

	@Element
	public boolean electronicDelivery;

	@Element
	public String estimatedShipDate;

	/**
	 * Left null when the XML has no splits element.
	 */
	@ElementArray(required=false)
	public int[] splits;

	@Element(required=false)
	public String notes;

}
