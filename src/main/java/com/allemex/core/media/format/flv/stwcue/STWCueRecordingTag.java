package com.allemex.core.media.format.flv.stwcue;

import com.allemex.core.media.format.flv.FlvMetaTag;
import com.allemex.core.media.format.flv.amf.AmfString;

/**
 * Represents the cue tag with all the setting related to recording the broadcast.
 */
public class STWCueRecordingTag extends STWCueMetaTag
{
    /**
     * Values for the record_action parameter. They are compared exactly and case-sensitively by
     * isARecordingMetaAction.
     */
    public static final String STWCUE_RECORD_ACTION_START = "start";
    public static final String STWCUE_RECORD_ACTION_STOP = "stop";
    public static final String STWCUE_RECORD_ACTION_ABORT = "abort";
    
    public static final String STWCUE_ACTION_RECORD_ACTION = "record_action";
    public static final String STWCUE_ACTION_RECORD_EXTRACT_AUDIO = "record_extract_audio";
    public static final String STWCUE_ACTION_RECORD_DURATION = "record_duration";
    public static final String STWCUE_ACTION_RECORD_REMOVE_ADS = "record_remove_ads";
    public static final String STWCUE_ACTION_RECORD_CATEGORY = "record_category";
    public static final String STWCUE_ACTION_RECORD_FILE_NAME = "record_file_name";
    public static final String STWCUE_ACTION_RECORD_PUBLISH_LOCATION = "record_publish_location";
    public static final String STWCUE_ACTION_RECORD_PUBLISH_USERNAME = "record_publish_username";
    public static final String STWCUE_ACTION_RECORD_PUBLISH_PASSWORD = "record_publish_password";
    public static final String STWCUE_ACTION_RECORD_SCHEDULE_ID = "record_schedule_id";
    public static final String STWCUE_ACTION_RECORD_SCHEDULE_TYPE = "record_schedule_type";
    
    
    /**
     * Constructs a new recording cue tag.
     */
    public STWCueRecordingTag()
    {
        super (CUE_NAME_RECORDING);
    }

    /**
     * Constructs a recording cue point tag from a basic amf tag.
     * 
     * @param baseTag the amf tag
     */
    public STWCueRecordingTag(FlvMetaTag baseTag)
    {
        // The base tag is wrapped without checking its cue name. Use isARecordingMeta to confirm
        // it really is a recording cue.
        super (baseTag);
 
    }
    
    /**
     * Returns true if this cuePoint is an Recording Meta Action tag
     * .
     * @param action the action tag to compare with
     * 
     * @return True if this Recording Action tag =  action
     */
    public boolean isARecordingMetaAction(String action)
    {
        String name = this.getMetaType ();
        String cueName = this.getCueName ();

        if (this.getParameters () == null)
        {
            return false;
        }

        // record_action is read straight from the parameter map and cast to AmfString, so it must
        // have been stored as a string.
        Object data = this.getParameters ().get (STWCUE_ACTION_RECORD_ACTION);

        if (data == null)
        {
            return false;
        }

        String cueAction = ((AmfString) data).getValue ();

        if (name == null || cueName == null || cueAction == null)
        {
            return false;
        }

        // All three must match: the meta type is "onCuePoint", the cue name is "recording", and
        // the action equals the argument. A null action never matches.
        boolean isCuePointAction = name.equals ("onCuePoint");
        boolean isCueName = cueName.equals (CUE_NAME_RECORDING);
        boolean isAction = cueAction.equals (action);

        return isCuePointAction && isCueName && isAction;
    }
    
    /**
     * Returns true if this cuePoint is an Recording Meta action tag
     * 
     * 
     * @return True if this cuePoint is a recording cuePoint
     */
    public boolean isARecordingMeta()
    {
        String name = this.getMetaType ();
        String cueName = this.getCueName ();


        // Unlike isARecordingMetaAction, this test ignores the parameters entirely and checks only
        // the meta type and cue name.
        if (name == null || cueName == null )
        {
            return false;
        }

        boolean isCuePointAction = name.equals ("onCuePoint");
        boolean isCueName = cueName.equals (CUE_NAME_RECORDING);


        return isCuePointAction && isCueName ;
    }
    
    
}
