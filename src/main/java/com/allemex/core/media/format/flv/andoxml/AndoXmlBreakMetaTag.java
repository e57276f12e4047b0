package com.allemex.core.media.format.flv.andoxml;

import com.allemex.core.media.format.flv.FlvCuePoint;
import com.allemex.core.media.format.flv.amf.AmfBoolean;
import com.allemex.core.media.format.flv.amf.AmfData;
import com.allemex.core.media.format.flv.amf.AmfMixedArray;
import com.allemex.core.media.format.flv.amf.AmfString;
import com.allemex.core.media.format.flv.stwcue.STWCueMetaTag;

import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Break cue point in the Ando style. Every value is stored as a named parameter of the cue point,
 * so the getters read back whatever the setters last wrote.
 */
public class AndoXmlBreakMetaTag extends FlvCuePoint
{
    public enum BreakType
    {
        BreakStart,
        BreakEnd
    }

    
    
    /**
     * Creates a new instance of AndoXmlBreakMetaTag based on the specified type which can be a start
     * or end of a pause.
     * 
     * @param type the break type
     */
    public AndoXmlBreakMetaTag(BreakType type)
    {
        // Every break tag carries the cue name "Ads"; start and end breaks differ only in the
        // "Type" parameter.
        super ("Ads");

        // The defaults mean a new tag always carries Type, Time, IMGURL and the cached flag. It
        // starts marked as cached with a zero duration.
        setBreakType (type);
        setDuration (0);
        setImageUrl (null);
        setCached (true);
    }

    /**
     * Sets the type of the pause, either "start" or "end".
     * 
     * @param type the pause type
     */
    protected void setBreakType(BreakType type)
    {
        // The type must not be null, because switching on a null enum throws NullPointerException.
        // BreakStart writes "BREAK" and BreakEnd writes "ENDBREAK".
        switch (type)
        {
            case BreakStart:
                setStringParameter ("Type", "BREAK");
                break;

            case BreakEnd:
                setStringParameter ("Type", "ENDBREAK");
                break;
            default:
                break;
        }
    }

    /**
     * Sets the duration of this pause.
     * 
     * @param milis the time of the pause in milliseconds
     */
    public void setDuration(long milis)
    {
        setStringParameter ("Time", Long.toString (milis));
    }

    /**
     * Returns the time of the pause in milliseconds.
     * 
     * @return the duration of the pause
     */
    public long getDuration()
    {
        long v = 0;

        // A missing "Time" parameter reads as a duration of 0.
        String p = getStringParameter ("Time");

        if (p != null)
        {
            v = Integer.parseInt (p);
        }

        return v;
    }

    /**
     * Sets the Url to an image to show during this break.
     * 
     * @param url the url to an image to show while paused
     */
    public void setImageUrl(String url)
    {
        // Null is stored as an empty string, so after construction getImageUrl returns "" rather
        // than null.
        setStringParameter ("IMGURL", (url == null) ? "" : url);
    }

    /**
     * Returns a url to a break image.
     * 
     * @return a url to an image to show during the break
     */
    public String getImageUrl()
    {
        String value = getStringParameter ("IMGURL");

        return value;
    }

    /**
     * Internal flag used to mark when this FLV object has been cached from a media stream.
     * 
     * @param isCached true if this data was from the cache, false if is newly read
     */
    public void setCached(boolean isCached)
    {
        setParameter (STWCueMetaTag.PARAM_CACHED, new AmfBoolean (isCached));
    }

    /**
     * Internal flag used to mark when this FLV object has been cached from a media stream,
     * 
     * @return true if this data was from the cache, false if is newly read
     */
    public boolean isCached()
    {
        // The cached parameter must hold an AmfBoolean, since it is cast without a check. A
        // missing parameter reads as not cached.
        AmfBoolean parameter = (AmfBoolean) getParameter (STWCueMetaTag.PARAM_CACHED);

        boolean isCached = false;

        if (parameter == null)
        {
            isCached = false;
        }
        else
        {
            isCached = parameter.getValue();
        }

        return isCached;
    }

    /**
     * Sets the Ad ID - assuming this is an ad break and not a pause.
     * 
     * @param id the ad identifier
     */
    public void setAdId(String id)
    {
        // A null id is ignored and leaves any earlier id in place.
        if (id != null)
        {
            setStringParameter ("BreakAdId", id);
        }
    }

    /**
     * Returns the ID of this ad.
     * 
     * @return the ID of this ad - null otherwise if unspecified.
     */
    public String getAdId()
    {
        return getStringParameter ("BreakAdId");
    }

    /**
     * Sets whether this ad replaces the current one. Only valid for ad pauses, not manual ones.
     * 
     * @param replaced true if this is a replacement ad, false if not.
     */
    public void setAdReplaced(boolean replaced)
    {
        // The flag is stored as the string "1" or "0". isAdReplaced treats anything other than
        // "1", including a missing value, as false.
        setStringParameter ("BreakAdIsReplacement", replaced ? "1" : "0");
    }

    /**
     * Returns true if this pause is an ad and it replaces the current ad.
     * 
     * @return true if this is a replacement ad, false if not.
     */
    public boolean isAdReplaced()
    {
        String value = getStringParameter ("BreakAdIsReplacement");

        return ("1".equals (value));
    }

    /**
     * Sets a set of properties against this break. These maybe properties to insert into a
     * third-party throttling service to determine if this ad break is allowed to play. If no valid
     * throttling service exists then this properties are not used.
     * 
     * @param properties a set of properties to associate with this break
     */
    public void setProperties(Properties properties)
    {
        if (properties != null)
        {
            AmfMixedArray array = new AmfMixedArray();

            Set<Object> keys = properties.keySet();

            // Properties.keySet() is typed Set<Object>, so the raw cast lets the loop read keys as
            // strings.
            for (String key : (Set<String>) (Set) keys)
            {
                String value = (String) properties.getProperty (key);

                // replace all non-alphanumeric characters with underscores.
                key = key.replaceAll ("[^a-zA-Z0-9_]", "_");

                // Keys that differ only in non-alphanumeric characters collapse to one name, for
                // example "a-b" and "a.b" both become "a_b". Only one value survives, and which
                // one depends on the iteration order of the Properties.
                array.putValue (key, new AmfString (value));
            }

            // Each call replaces the whole "Properties" array. A null argument leaves the earlier
            // array untouched.
            setParameter ("Properties", array);
        }
    }

    /**
     * Returns a set of properties against this break. These maybe properties to insert into a
     * third-party throttling service to determine if this ad break is allowed to play. If no valid
     * throttling service exists then this properties are not used.
     * 
     * @return a set of properties associated with this break, or null if none
     */
    public Properties getProperties()
    {
        Properties properties = null;

        AmfMixedArray array = (AmfMixedArray) getParameter ("Properties");

        if (array != null)
        {
            properties = new Properties();

            Map<String, AmfData> pMap = array.getValues();

            for (String key : pMap.keySet())
            {
                AmfData amf = pMap.get (key);
                // Each value is read back as an AmfString, which matches what setProperties
                // writes.
                AmfString value = (AmfString) amf;

                properties.setProperty (key, value.getValue());
            }
        }

        return properties;
    }

}
