package com.allemex.core.media.format.flv.stwcue;

import com.allemex.core.media.format.flv.FlvCuePoint;
import com.allemex.core.media.format.flv.FlvMetaTag;
import com.allemex.core.media.format.flv.amf.AmfBoolean;

import java.util.Date;

/**
 * Represents the general cue tag. All properties associated with all cues are stored in a single
 * tag. This differs from other tag formats such as Ando where each cue has it's own type.
 * 
 * <p>
 * Logically the Streamworks CuePoint  Tag is divided into Cue types, connected by the prefix 'cue_name'.
 * Each Cue Type category has its own set of properties describes its behavior.
 */
public class STWCueMetaTag extends FlvCuePoint
{
    /**
     * Parameter keys shared by every stw cue. Each subclass is selected by its cue name from the
     * CUE_NAME_ constants.
     */
    public static final String PARAM_CUE_TIME_START = "cue_time_start";
    public static final String PARAM_CUE_DURATION = "cue_time_duration";
    public static final String PARAM_CUE_TITLE = "cue_title";
    public static final String PARAM_CUE_DISPLAY = "cue_display";

    /**
     * AndoXmlBreakMetaTag uses this same key, so both tag families mark cached data with the same
     * parameter.
     */
    public static final String PARAM_CACHED = "stw_cached";

    public static final String CUE_NAME_AD = "ad";
    public static final String CUE_NAME_TRACK = "track";
    public static final String CUE_NAME_RECORDING = "recording";
    public static final String CUE_NAME_SPEECH = "speech";
    public static final String CUE_NAME_SIDEKICK = "sidekick";
    public static final String CUE_NAME_AUDIO = "audio";
    public static final String CUE_NAME_CUSTOM = "custom";

    /**
     * Creates a new instance of a stw cue metatag specified by the name of the cue.
     * 
     * @param cueName the name of the cue point to create
     */
    public STWCueMetaTag(String cueName)
    {
        // The cue name decides which subclass a tag is read as, for example CUE_NAME_RECORDING for
        // STWCueRecordingTag.
        super (cueName);
    }

    /**
     * Constructs an stw cue point tag from a basic amf tag.
     * 
     * @param baseTag the amf tag
     */
    public STWCueMetaTag(FlvMetaTag baseTag)
    {
        super (baseTag);
    }

    /**
     * Internal flag used to mark when this FLV object has been cached from a media stream.
     * 
     * @param isCached true if this data was from the cache, false if is newly read
     */
    public void setCached(boolean isCached)
    {
        setParameter (PARAM_CACHED, new AmfBoolean (isCached));
    }

    /**
     * Internal flag used to mark when this FLV object has been cached from a media stream,
     * 
     * @return true if this data was from the cache, false if is newly read
     */
    public boolean isCached()
    {
        boolean isCached = false;

        // The cached parameter must hold an AmfBoolean, since it is cast without a check. A
        // missing parameter reads as not cached.
        AmfBoolean parameter = (AmfBoolean) getParameter (PARAM_CACHED);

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
     * Sets the duration of this cue.
     * 
     * @param duration the duration
     */
    public void setCueDuration(int duration)
    {
        setStringParameter (PARAM_CUE_DURATION, Integer.toString (duration));
    }

    /**
     * Returns the duration of this cue.
     * 
     * @return the duration, or 0 if not set
     */
    public int getCueDuration()
    {
        int duration = 0;

        String value = getStringParameter (PARAM_CUE_DURATION);

        // A missing duration reads as 0. A stored value that is not an integer makes
        // Integer.parseInt throw NumberFormatException.
        if (value == null)
        {
            duration = 0;
        }
        else
        {
            duration = Integer.parseInt (value);
        }

        return duration;
    }

    /**
     * Returns the title of this meta instance.
     * 
     * @return the title as a string
     */
    public String getCueTitle()
    {
        return getStringParameter (PARAM_CUE_TITLE);
    }

    /**
     * Sets a title name to display in the extra content.
     * 
     * @param title the title of this meta instance.
     */
    public void setCueTitle(String title)
    {
        setStringParameter (PARAM_CUE_TITLE, title);
    }

    public void setCueTimeStart (Date date)
    {
        // The start time is stored through the timestamp helpers rather than as a string, unlike
        // the duration.
        setTimestampParameter (PARAM_CUE_TIME_START, date);
    }
    
    public Date getCueTimeStart()
    {
        return getTimestampParameter (PARAM_CUE_TIME_START);
    }

    /**
     * Sets whether this cue should be displayed.
     * 
     * @param display true if this cue should be displayed
     */
    public void setCueDisplay(boolean display)
    {
        setBooleanParameter (PARAM_CUE_DISPLAY, display);
    }
    
    /**
     * Returns whether this cue should be displayed.
     * 
     * @return true if this cue should be displayed
     */
    public boolean isCueDisplay()
    {
        return getBooleanParameter (PARAM_CUE_DISPLAY);
    }
}
