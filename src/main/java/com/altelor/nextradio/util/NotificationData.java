/*
 * Wraps a push-notification Bundle and lazily reads a nested JSON payload from it: the "default"
 * entry holds JSON whose "GCM" entry holds JSON whose "data" entry holds the fields the getters
 * return. Each getter parses on its first call and then reuses the cached dataValues object. If
 * "default" is empty, the "_lpx" entry is used instead: its "URL" value is handed to the
 * application as deep-link data, and the same string is then parsed along the same nested path.
 */
package com.altelor.nextradio.util;

import android.os.Bundle;
import android.text.TextUtils;

import com.altelor.nextradio.NextRadioApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationData {

  private static final String ROOT_KEY = "default";
  private static final String GCM_VALUES_KEY = "GCM";
  private static final String NEXT_RADIO_VALUES_KEY = "data";
  private static final String TYPE_KEY = "type";
  private static final String URI_KEY = "link";
  private static final String MESSAGE_KEY = "message";
  private static final String TITLE_KEY = "title";
  private static final String CAMPAIGN_ID_KEY = "campaign_id";
  private final Bundle data;
  private JSONObject dataValues;

  public NotificationData(Bundle data) {
    this.data = data;
  }

  /**
   * Parsing happens only while dataValues is null, so the first getter call pays for it and the
   * rest share the result; getString throws JSONException when the key is absent.
   */
  public String getType() throws JSONException {
    if (dataValues == null) {
      parseDataValues();
    }

    return dataValues.getString(TYPE_KEY);
  }

  public String getUri() throws JSONException {
    if (dataValues == null) {
      parseDataValues();
    }

    return dataValues.getString(URI_KEY);
  }

  public String getMessage() throws JSONException {
    if (dataValues == null) {
      parseDataValues();
    }

    return dataValues.getString(MESSAGE_KEY);
  }

  public String getTitle() throws JSONException {
    if (dataValues == null) {
      parseDataValues();
    }

    return dataValues.getString(TITLE_KEY);
  }

  public String getCampaignId() throws JSONException {
    if (dataValues == null) {
      parseDataValues();
    }

    return dataValues.getString(CAMPAIGN_ID_KEY);
  }

  /**
   * dataValues is set only when all three levels are present, e.g. {"GCM": {"data": {"type":
   * ...}}}; each nested value is read as a string and parsed again, so if any level is missing the
   * field stays null.
   */
  private void parseDataValues() throws JSONException {
    try {
      //first try the regular way
      String baseJsonString = data.getString(ROOT_KEY);
      //if that is missing, try LeanPlum pushes.
      if (baseJsonString == null || baseJsonString.isEmpty()) {
        // The same fallback string is both passed to the deep-link handler and parsed below as a
        // regular payload, so it yields values only if it also has the GCM and data nesting.
        baseJsonString = data.getString("_lpx");
        parseLeanPlumData(baseJsonString);
      }

      if (!TextUtils.isEmpty(baseJsonString)) {
        JSONObject baseJson = new JSONObject(baseJsonString);
        if (baseJson.has(GCM_VALUES_KEY)) {
          JSONObject sentValues = new JSONObject(baseJson.getString(GCM_VALUES_KEY));
          if (sentValues.has(NEXT_RADIO_VALUES_KEY)) {
            this.dataValues = new JSONObject(sentValues.getString(NEXT_RADIO_VALUES_KEY));
          }
        }
      }
    } catch (Exception e) {
      // Any parse failure is logged here, so dataValues keeps its earlier value.
      e.printStackTrace();
    }
    // Reached after both success and logged failure; this is how an absent or unparseable payload
    // reaches callers as a JSONException.
    if (dataValues == null) {
      throw new JSONException("No data values in bundle");
    }
  }

  //the lean plum data is handled differently.
  private void parseLeanPlumData(String leanPlumData) {
    try {
      // Null or empty input is skipped; a missing "URL" key throws inside the try and is only
      // logged, leaving the deep link unset.
      if (leanPlumData != null && !leanPlumData.isEmpty()) {
        JSONObject leanPlumJson = new JSONObject(leanPlumData);
        NextRadioApplication.getInstance().setLeanPlumDeepLinkData(leanPlumJson.getString("URL"));
      }

    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public Bundle getData() {
    return data;
  }
}
