package com.allemex.core.media.format.flv.stwcue;

import com.allemex.core.media.format.flv.FlvMetaTag;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Represents a cue point followed by an ad break tag.
 */
public class STWCueAdTag extends STWCueMetaTag
{

    /**
     * The general name of this cue tag.
     */
    public static final String CUE_NAME = "ad";

    /**
     * Parameter keys shared by every "ad" cue. A single URL is stored both as one joined value and
     * as the numbered keys ad_url_1, ad_url_2 and so on.
     */
    public static final String PARAM_AD_ID = "ad_id";
    public static final String PARAM_AD_TYPE = "ad_type";
    public static final String PARAM_AD_URL = "ad_url";
    public static final String PARAM_AD_URLS_PREFIX = "ad_url_";
    public static final String PARAM_AD_REPLACE = "ad_replace";
    public static final String PARAM_AD_REPLACED = "ad_is_replacement";

    /**
     * The types of ad type this tag can represent. We currently support a limited set.
     * 
     * <p>
     * Break = The start of an ad break where no content is being played.<br/>
     * EndBreak = The end of an ad break and if not followed by a Break tag it means we go back to
     * the content.<br/>
     * TargetSpot = An individual ad on it's own.
     * 
     */
    public enum AdType
    {
        Break,
        EndBreak,
        TargetSpot,
        Unknown,
    }

    /**
     * Constructs a new ad cue tag.
     */
    public STWCueAdTag()
    {
        // CUE_NAME has the same value as STWCueMetaTag.CUE_NAME_AD.
        super (CUE_NAME);
    }

    /**
     * Constructs an ad cue point tag from a basic amf tag.
     * 
     * @param baseTag the amf tag
     */
    public STWCueAdTag(FlvMetaTag baseTag)
    {
        super (baseTag);
    }

    /**
     * Sets the id of this ad tag. This is used for debugging and internal use only.
     * 
     * @param id the identifier
     */
    public void setAdId(String id)
    {
        setStringParameter (PARAM_AD_ID, id);
    }

    /**
     * Returns the id of this ad.
     * 
     * @return the id of this ad
     */
    public String getAdId()
    {
        return getStringParameter (PARAM_AD_ID);
    }

    /**
     * Sets the type of this ad. Refer to the ad type for a more detailed description.
     * 
     * @param type the ad type
     */
    public void setAdType(AdType type)
    {
        String adTypeValue = null;

        // The type must not be null, because a null enum in the switch throws
        // NullPointerException. Unknown writes nothing, so any earlier type stays in place.
        switch (type)
        {
            case Break:
                adTypeValue = "break";
                break;
            case EndBreak:
                adTypeValue = "endbreak";
                break;
            case TargetSpot:
                adTypeValue = "targetspot";
                break;
            default:
                adTypeValue = null;
                break;
        }

        if (adTypeValue != null)
        {
            setStringParameter (PARAM_AD_TYPE, adTypeValue);
        }
    }

    /**
     * Returns the type of ad that this is. Refer to the ad type for a more detailed description of
     * what this ad type represents.
     * 
     * @return the ad type
     */
    public AdType getAdType()
    {
        AdType adType = AdType.Unknown;

        // Matching is exact and case-sensitive against the lowercase strings that setAdType
        // writes. A missing or unrecognised value gives Unknown.
        String adTypeValue = getStringParameter (PARAM_AD_TYPE);

        if ("break".equals (adTypeValue))
        {
            adType = AdType.Break;
        }
        else if ("endbreak".equals (adTypeValue))
        {
            adType = AdType.EndBreak;
        }
        else if ("targetspot".equals (adTypeValue))
        {
            adType = AdType.TargetSpot;
        }
        
        return adType;
    }

    /**
     * Returns the url of this ad to be inserted into our stream.
     * 
     * @return the url of this ad
     */
    public String getAdUrl()
    {
        return getStringParameter (PARAM_AD_URL);
    }

    /**
     * Sets the url of this ad to be inserted into our stream.
     * 
     * @param url the url of this ad
     */
    public void setAdUrl(String url)
    {
        // A null or empty URL writes nothing at all.
        if (url != null && url.length() > 0)
        {
            setStringParameter (PARAM_AD_URL, url);

            // Split the string using our pipe separator, for any values there we
            // need to separate them out into a separate key field.
            StringTokenizer st = new StringTokenizer (url, "|");
            // The numbering starts at 1, as getAdUrls expects. StringTokenizer drops empty tokens,
            // so "a||b" stores ad_url="a||b", ad_url_1="a" and ad_url_2="b".
            int count = 1;
            while (st.hasMoreTokens())
            {
                String adUrl = st.nextToken();
                setStringParameter (PARAM_AD_URLS_PREFIX + Integer.toString (count), adUrl);

                count++;
            }
        }
    }

    /**
     * Sets all of the urls for this ad using the specified url array. Each will be used as a backup
     * for the other.
     * 
     * @param urls one or more urls to play for this ad, where the first one is the primary and the
     *            remaining ones are backups
     */
    public void setAdUrls(String[] urls)
    {
        StringBuilder builder = null;

        int count = 1;
        // The urls array must not be null, because the for-each loop would throw. Null entries are
        // skipped.
        for (String url : urls)
        {
            if (url != null)
            {
                // add a pipe separator for all other values except the first.
                if (builder == null)
                {
                    builder = new StringBuilder();
                }
                else
                {
                    builder.append ('|');
                }

                setStringParameter (PARAM_AD_URLS_PREFIX + Integer.toString (count), url);

                builder.append (url);

                // The count advances only for non-null entries, so the numbered keys stay
                // contiguous. For example, {"a", null, "b"} stores ad_url_1="a", ad_url_2="b" and
                // ad_url="a|b".
                count++;
            }
        }

        // If every entry was null, ad_url is left untouched.
        if (builder != null)
        {
            setStringParameter (PARAM_AD_URL, builder.toString());
        }
    }

    /**
     * Returns all of the urls for this ad using the specified url array. Each will be used as a
     * backup for the other.
     * 
     * @return one or more urls to play for this ad, where the first one is the primary and the
     *         remaining ones are backups
     */
    public String[] getAdUrls()
    {
        List<String> urlList = new ArrayList<String>();
        String adUrl = null;

        int count = 1;
        // Reads ad_url_1, ad_url_2 and so on, stopping at the first missing key. It never falls
        // back to splitting ad_url. An empty array means no numbered keys are set.
        while ((adUrl = getStringParameter (PARAM_AD_URLS_PREFIX + Integer.toString (count))) != null)
        {
            urlList.add (adUrl);

            count++;
        }

        return urlList.toArray (new String[urlList.size()]);
    }

    /**
     * Internal flag used to mark when this FLV object should replace it's current position in the
     * cue sheet. This is used internally and should not be relied upon.
     * 
     * @return true if this tag should replace its current position, false if not
     */
    public boolean isAdReplace()
    {
        return getBooleanParameter (PARAM_AD_REPLACE);
    }

    /**
     * Internal flag used to mark when this FLV object should replace it's current position in the
     * cue sheet. This is used internally and should not be relied upon.
     * 
     * @param isReplace true if this tag should replace its current position, false if not
     */
    public void setAdReplace(boolean isReplace)
    {
        // The replace and replaced flags are separate parameters, and setting one does not affect
        // the other.
        setBooleanParameter (PARAM_AD_REPLACE, isReplace);
    }

    /**
     * Flag determining if this is a single ad replacement and not a full break. This is used
     * internally and should not be relied upon.
     * 
     * @return true if this is a single ad replacement, false if not
     */
    public boolean isAdReplaced()
    {
        return getBooleanParameter (PARAM_AD_REPLACED);
    }

    /**
     * Flag determining if this is a single ad replacement and not a full break. This is used
     * internally and should not be relied upon.
     * 
     * @param isReplaced true if this is a single ad replacement, false if not
     */
    public void setAdReplaced(boolean isReplaced)
    {
        setBooleanParameter (PARAM_AD_REPLACED, isReplaced);
    }
}
