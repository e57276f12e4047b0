/*
 * Root ticketGroupResponse element wrapping one ticket group, a success flag, a message and an
 * optional checkout URL. Extra elements are ignored.
 */
package com.altelor.core.objects;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name="ticketGroupResponse", strict=false)
public class TicketGroupResponse {
	@Element
	public TicketGroup ticketGroup;

	@Element
	public boolean success;

	@Element
	public String message;

	@Element(required=false)
	public String checkoutUrl;
}
