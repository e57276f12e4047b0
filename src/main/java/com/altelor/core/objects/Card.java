package com.altelor.core.objects;

/**
 * A now-playing card: title, content items and buttons.
 */
public class Card {
    public String cardID;
    public String cardStyle;
    public String title;
    public String subtitle;
    public boolean forceRefresh;
    public CardButton[] buttons;
    public CardData[] data;
}
