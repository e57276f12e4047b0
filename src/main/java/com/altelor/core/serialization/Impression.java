/*
 * Pairs an inventory ID with an impression count as two string XML attributes; strict=false lets
 * reading tolerate extra elements or attributes.
 */
package com.altelor.core.serialization;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(strict=false)
public class Impression {

    @Attribute
    public String InventoryID;
    @Attribute
    public String ImpressionCount;

    public Impression(String inventoryID, String impressionCount)
    {
        this.InventoryID = inventoryID;
        this.ImpressionCount = impressionCount;
    }
}
