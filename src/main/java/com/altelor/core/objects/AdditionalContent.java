/*
 * Card content model that pairs text fields and an image URL with a first call-to-action and an
 * optional list of extra ones. getBody merges the subtitle and body into one display string, and
 * getAdditionalCtas creates the list on first use.
 */
package com.altelor.core.objects;

import com.altelor.core.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class AdditionalContent {
    private String header;
    private String title;
    private String subtitle;
    private String body;
    private String imageUrl;
    private String id;
    private String type;
    private CTA cta;
    private List<AdditionalCtas> additionalCtas;

    /**
     * A non-null action string becomes a CTA with a null title and that string as actionType.
     * CTA.getTitle then returns null, so getFirstCtaText returns null for content built here.
     */
    public AdditionalContent(String header, String title, String subtitle, String body, String imageUrl, String action, String type) {
        this.header = header;
        this.subtitle = subtitle;
        this.title = title;
        this.body = body;
        CTA cta = null;
        if (action != null) {
            cta = new CTA(null, action);
        }
        this.cta = cta;
        this.imageUrl = imageUrl;
        this.type = type;
    }

    public AdditionalContent(String header, String title, String subtitle, String body, String imageUrl, CTA cta, String type, List<AdditionalCtas> additionalCtas) {
        this.header = header;
        this.subtitle = subtitle;
        this.title = title;
        this.body = body;
        this.cta = cta;
        this.imageUrl = imageUrl;
        this.type = type;
        this.additionalCtas = additionalCtas;
    }

    public String getHeader() {
        return header;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Subtitle "A" and body "B" give "A\nB"; with only "A" present the result is "A". If the
     * subtitle is missing, the body is returned as is, which may be null or empty.
     */
    public String getBody() {
        boolean hasSubtitle = StringUtil.notNullOrEmpty(subtitle);
        boolean hasBody = StringUtil.notNullOrEmpty(body);
        if (hasSubtitle && hasBody) {
            return subtitle + '\n' + body;
        }
        else if (hasSubtitle) return subtitle;
        else return body;
    }

    public String getFirstCtaText() {
        if (!hasCta()) return null;
        return cta.getTitle();
    }

    public String getImageURL() {
        return imageUrl;
    }

    public String getId() {
        return id;
    }

    public boolean hasCta() {
        return cta != null;
    }

    public CTA getFirstCta() {
        return cta;
    }


    /**
     * Requires hasCta(); a null cta throws here.
     */
    public EventAction getFirstCtaAction() {
       return cta.getAction();
    }

    public void setFirstCta(CTA cta) {
        this.cta = cta;
    }

    public boolean hasHeader() {
        return StringUtil.notNullOrEmpty(header);
    }


    /**
     * True only when the type is exactly "overlay", case-sensitive.
     */
    public boolean isAGooglePlayCard() {
        return type != null && type.equals("overlay");
    }

    public String getSubtitle() {
        return this.subtitle;
    }

    public String getType() {
        return this.type;
    }

    /**
     * Like getFirstCtaAction, this requires a non-null cta.
     */
    public String getActionType() {
        return cta.getActionType();
    }

    public List<AdditionalCtas> getAdditionalCtas() {
        // The empty list is stored, so later additions made through the returned list are kept.
        if (additionalCtas == null) {
            additionalCtas = new ArrayList<>();
        }
        return additionalCtas;
    }
}
