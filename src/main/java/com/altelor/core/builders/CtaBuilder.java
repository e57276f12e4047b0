/*
 * Assembles a CTA for a user action. A factory wraps an existing CTA or builds a phone or web CTA
 * from one parameter, and optional setters store a content ID and an event.
 * attachActionWithStation turns those values and a station into an action on the CTA.
 * recordCtaActions or build then hands back that same instance. Setters only affect the action if
 * they run before attachActionWithStation.
 */
package com.altelor.core.builders;

import com.altelor.core.objects.ActionPayload;
import com.altelor.core.objects.CTA;
import com.altelor.core.objects.NextRadioEventInfo;
import com.altelor.core.objects.StationInfo;
import com.altelor.nextradio.NextRadioSDKWrapperProvider;
import com.altelor.nextradio.nranalytics.AnalyticHelper;

import java.util.HashMap;

public class CtaBuilder
{
  private final CTA cta;
  private NextRadioEventInfo event;
  private String contentId;

  private CtaBuilder(CTA cta)
  {
    this.cta = cta;
  }

  public static CtaBuilder from(CTA nativeCta) {
    return new CtaBuilder(nativeCta);
  }

  public static CtaBuilder fromCallNumber(String number) {
    HashMap<String, String> params = new HashMap<>();
    params.put("phoneNumber", number);
    CTA contactCta = new CTA("phone", params);
    return new CtaBuilder(contactCta);
  }

  public static CtaBuilder fromUrl(String url) {
    HashMap<String, String> params = new HashMap<>();
    params.put("url", url);
    CTA webCta = new CTA("web", params);
    return new CtaBuilder(webCta);
  }

  public CtaBuilder setContentId(String contentId) {
    this.contentId = contentId;
    return this;
  }

  public CtaBuilder setEvent(NextRadioEventInfo event) {
    this.event = event;
    return this;
  }

  public CtaBuilder attachActionWithStation(StationInfo station) {
    // An event given through setEvent wins; otherwise the station's current event is used, and it
    // may itself be null.
    if (this.event == null) {
      this.event = station.getCurrentEvent();
    }
    NextRadioEventInfo eventInfo = this.event != null ? this.event : null;
    // With no event, the item type falls back to 0 and the tracking, TE and UFID values to null,
    // so the payload still carries the content ID and the public station ID.
    int itemType = this.event != null ? this.event.getItemType() : 0;
    String trackingId = this.event != null ? this.event.trackingID : null;
    String teId = this.event != null ? this.event.teID : null;
    String ufid = this.event != null ? this.event.UFIDIdentifier : null;

    ActionPayload actionPayload = new ActionPayload(trackingId, teId, this.contentId, ufid, station.publicStationID);
    actionPayload.setStreamingReportTypes(station.getListeningType(), station.getMarket(), itemType);

    // The action is derived from the CTA's own action type and params plus the payload, and it
    // replaces any action already set on the CTA.
    this.cta.setAction(NextRadioSDKWrapperProvider.getEventActionFromMap(eventInfo, this.cta.getActionType(), actionPayload, this.cta.getParams()));

    return this;
  }

  /**
   * Reads the action attached by attachActionWithStation; if the CTA or its action is null, the
   * NullPointerException is caught and only its stack trace is printed, and the CTA is still
   * returned.
   */
  public CTA recordCtaActions() {
    try {
      AnalyticHelper.getInstance().recordCtaAction(this.cta.getActionType(), this.cta.getAction().getType());
    } catch (NullPointerException e) {
      e.printStackTrace();
    }
    return this.cta;
  }

  /**
   * Returns the same CTA instance the builder mutated, not a copy.
   */
  public CTA build() {
    return this.cta;
  }
}
