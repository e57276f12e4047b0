/*
 * Describes listening to one station between a start time and an end time, with all three values
 * kept as string XML attributes.
 */
package com.altelor.core.serialization;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(strict=false)
public class ListeningSpan {

    @Attribute
    public String StationID;
    @Attribute
    public String FromTime;
    @Attribute
    public String ToTime;

    public ListeningSpan(String publicStationID, String fromTime, String toTime)
    {
        // The constructor's public station ID argument is stored as StationID.
        StationID = publicStationID;
        FromTime = fromTime;
        ToTime = toTime;
    }
}
