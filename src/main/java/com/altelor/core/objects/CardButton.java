package com.altelor.core.objects;

/**
 * A button of a Card: its action with parameters, label and icon.
 */
public class CardButton {
    public String action;
    public CardData.ActionData data;
    public String label;
    public String icon;
    public String trackingID;
}
