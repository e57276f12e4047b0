/*
 * Pairs an inventory ID with an interaction type as string XML attributes; the empty constructor
 * lets the persister create an instance before filling fields while reading.
 */
package com.altelor.core.serialization;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(strict=false)
public class Interaction {
    @Attribute
    public String InventoryID;
    @Attribute
    public String InteractionType;

    public Interaction()
    {}

    public Interaction(String inventoryID, String interactionType)
    {
        this.InventoryID = inventoryID;
        this.InteractionType = interactionType;
    }
}
