/*
 * Checks that an Interaction keeps its InventoryID and InteractionType through XMLSerializer, with
 * the id written as an XML attribute, and that DateTransform writes a Date as UTC ISO 8601 and
 * reads it back from either a Z or a numeric offset.
 */
package com.altelor.core.serialization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.altelor.core.objects.DateTransform;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class XMLSerializerTest {

    @Test
    public void interactionReportRoundTrip() throws Exception {
        String xml = XMLSerializer.Serialize(new Interaction("INV-42", "share"));
        assertTrue(xml, xml.contains("InventoryID=\"INV-42\""));

        Interaction back = XMLSerializer.Deserialize(Interaction.class, xml);
        assertEquals("INV-42", back.InventoryID);
        assertEquals("share", back.InteractionType);
    }

    @Test
    public void datesTravelAsUtcIso8601() throws Exception {
        DateTransform transform = new DateTransform();
        Date date = new Date(1554121800000L);
        assertEquals("2019-04-01T12:30:00Z", transform.write(date));
        assertEquals(date, transform.read("2019-04-01T12:30:00Z"));
        // A +02:00 time two hours later on the clock names the same instant as the Z form, so it
        // reads back to an equal Date.
        assertEquals(date, transform.read("2019-04-01T14:30:00+02:00"));
    }
}
