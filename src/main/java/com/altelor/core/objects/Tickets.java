/*
 * Collects Ticket elements listed inline under the root, with an optional chartUrl attribute.
 */
package com.altelor.core.objects;

import java.util.ArrayList;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict=false)
public class Tickets {
	@ElementList(inline=true, required=false)
	public ArrayList<Ticket> tickets;

	@Attribute(required=false)
	public String chartUrl;

	/**
	 * Treats a null list as 0, since the optional inline list can stay null when no Ticket
	 * elements appear.
	 */
	public int getCount(){
		return tickets == null ? 0 : tickets.size();
	}
}
