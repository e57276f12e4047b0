/*
 * Holds one feed card as Gson maps it from JSON, plus local read, deleted, notified and swiped
 * flags. Those flags have no @SerializedName, so Gson uses their field names. Predicate methods
 * read the fields to decide whether a card is valid, expired, a song fact or the welcome card.
 * equals and hashCode use only id, while valuesAreEqual compares the content fields to detect
 * changed copies of the same card.
 */
package com.altelor.core.objects;

import com.google.gson.annotations.SerializedName;
import com.altelor.core.util.ObjectUtil;

import java.io.Serializable;
import java.util.Date;

public class NewsItem implements Serializable {

    /**
     * Compared with newsType after lower-casing, so "SongFact" also matches.
     */
    private static final String KEY_SONG_FACT = "songfact";
    public static final String NEWS_TYPE_EMERGENCY = "EmergencyAlert";
    /**
     * These two are matched case-sensitively in isSingleLineSubTitle.
     */
    private static final String ALBUM_RELEASE = "AlbumRelease";
    private static final String HOTTEST_SONG = "HottestSong";

    /**
     * Gson maps card_type strings through the annotations; OPT_IN has none, so Gson reads and
     * writes it as "OPT_IN".
     */
    public enum Type {
        @SerializedName("ad") AD,
        @SerializedName("emergency") EMERGENCY,
        @SerializedName("image_and_text") IMAGE_AND_TEXT,
        @SerializedName("text_only") TEXT_ONLY,
        @SerializedName("tweet") TWEET,
        @SerializedName("nextradio_message") NEXTRADIO_MESSAGE,

        OPT_IN,
    }

    public static final String CTA_OPEN_URL = "open_url";
    public static final String CTA_OPEN_INTRO = "open_intro";
    /**
     * A null expiresAt never expires. The test is strict, so with expiresAt at 1000 ms and now at
     * 1000 ms the item counts as expired.
     */
    public boolean hasNotYetExpired() {
        Date now = new Date();
        long nowMillis = now.getTime();
        return expiresAt == null || expiresAt.getTime() > nowMillis;
    }

    /**
     * Null means never set; isDeleted, hasAlreadyBeenNotified and isUnread read null as not
     * deleted, not notified and unread, while the Boolean getters return the raw value.
     */
    private Boolean hasBeenDeleted = null;
    private Boolean hasBeenRead = null;
    private Boolean hasBeenNotified = null;
    /**
     * Starts false, unlike the other flags, so getSwiped gives false rather than null until
     * setSwiped changes it.
     */
    private Boolean isSwiped = false;

    @SerializedName("body") private String body;
    @SerializedName("call_to_action_data") private String callToActionData;
    @SerializedName("call_to_action_image") private String callToActionImageUrl;
    @SerializedName("call_to_action_text") private String callToActionText;
    @SerializedName("call_to_action_type") private String callToActionType;
    @SerializedName("card_type") private Type cardType;
    @SerializedName("created_at") private Date createdAt;
    @SerializedName("expires_at") private Date expiresAt;
    /**
     * Has no annotation, so the JSON key is "id".
     */
    private String id;
    @SerializedName("image_url") private String imageUrl;
    @SerializedName("icon_url") private String iconUrl;
    @SerializedName("news_type") private String newsType;
    @SerializedName("news_type_text") private String newsTypeText;
    @SerializedName("sub_body") private String subBody;
    @SerializedName("subtitle") private String subtitle;
    @SerializedName("title") private String title;
    @SerializedName("tracking_id") private String trackingId;

    public String getBody() {
        return body;
    }

    public String getCallToActionData() {
        return callToActionData;
    }

    public String getCallToActionImageUrl() {
        return callToActionImageUrl;
    }

    public String getCallToActionText() {
        return callToActionText;
    }

    public String getCallToActionType() {
        return callToActionType;
    }

    public Type getCardType() {
        return cardType;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public Date getExpiresAt() {
        return expiresAt;
    }

    public Boolean getHasBeenNotified() {
        return hasBeenNotified;
    }

    public boolean hasAlreadyBeenNotified() {
        return hasBeenNotified == null ? false : hasBeenNotified.booleanValue();
    }

    public void setAsNotified() {
        hasBeenNotified = true;
    }

    public void setHasBeenNotified(boolean hasBeenNotified) {
        this.hasBeenNotified = hasBeenNotified;
    }

    public boolean isUnread() {
        // An item whose read state was never set shows as unread.
        return hasBeenRead == null || hasBeenRead == false;
    }

    public Boolean hasBeenRead() {
        return hasBeenRead;
    }

    public void setAsRead() {
        hasBeenRead = true;
    }

    public void setAsUnread() {
        hasBeenRead = false;
    }

    public void setAsDeleted() {
        hasBeenDeleted = true;
    }

    public void setAsNotDeleted() {hasBeenDeleted = false; }

    public boolean isDeleted() {
        return hasBeenDeleted == null ? false : hasBeenDeleted.booleanValue();
    }

    public Boolean getHasBeenDeleted() {
        return hasBeenDeleted;
    }

    public boolean isSongFact() {
        // Needs both a TEXT_ONLY card and a newsType equal to "songfact" ignoring case.
        return cardType == Type.TEXT_ONLY && newsType.toLowerCase().equals(KEY_SONG_FACT);
    }

    public String getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getNewsType() {
        return newsType;
    }

    public String getNewsTypeText() {
        return newsTypeText;
    }

    public String getSubBody() {
        return subBody;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getTitle() {
        return title;
    }

    public void setBody(String v) {
        body = v;
    }

    public void setCallToActionData(String v) {
        callToActionData = v;
    }

    public void setCallToActionImageUrl(String v) {
        callToActionImageUrl = v;
    }

    public void setCallToActionText(String v) {
        callToActionText = v;
    }

    public void setCallToActionType(String v) {
        callToActionType = v;
    }

    public void setCardType(Type v) {
        cardType = v;
    }

    public void setCreatedAt(Date v) {
        createdAt = v;
    }

    public void setExpiresAt(Date v) {
        expiresAt = v;
    }

    public void setHasBeenRead(boolean v) {
        hasBeenRead = v;
    }

    public void setId(String v) {
        id = v;
    }

    public void setImageUrl(String v) {
        imageUrl = v;
    }

    public void setIconUrl(String v) {
        iconUrl = v;
    }

    public void setNewsType(String v) {
        newsType = v;
    }

    public void setNewsTypeText(String v) {
        newsTypeText = v;
    }

    public void setSubBody(String v) {
        subBody = v;
    }

    public void setSubtitle(String v) {
        subtitle = v;
    }

    public void setTitle(String v) {
        title = v;
    }

    public boolean isValid() {
        // A card needs a type. EMERGENCY cards pass whatever their call to action is. Other cards
        // need an accepted call-to-action type, so a TWEET with "share" fails while one with
        // "Open_URL" passes.
        if (cardType == null || (cardType != Type.EMERGENCY && !hasActionableCallToAction())) {
            return false;
        }

        return true;
    }

    private boolean hasActionableCallToAction() {
        // Accepts a missing type, or "open_url" or "open_intro" in any letter case.
        return callToActionType == null || callToActionType.toLowerCase().equals(CTA_OPEN_URL) || callToActionType.toLowerCase().equals(CTA_OPEN_INTRO);
    }

    public Boolean getSwiped() {
        return isSwiped;
    }

    /**
     * Accepts null, which getSwiped then returns.
     */
    public void setSwiped(Boolean v) {
        isSwiped = v;
    }

    public String getTrackingId() {
        return trackingId;
    }

    public void setTrackingId(String v) {
        trackingId = v;
    }

    public boolean isWelcomeMessage() {
        // The welcome card is recognised by the card type and id that the NewsFeedWelcomeItem
        // constructor sets.
        return getCardType() == Type.NEXTRADIO_MESSAGE && getId().equals(NewsFeedWelcomeItem.WELCOME_ID);
    }

    @Override
    public boolean equals(Object o) {
        // Equality is by id only, so an updated copy of a card with new text still equals the old
        // one; valuesAreEqual detects such content changes.
        return o instanceof NewsItem && id.equals(((NewsItem)o).id);
    }

    @Override
    public int hashCode() {
        // Uses the same id as equals, with a null id hashing to 0.
        return id == null ? 0 : id.hashCode();
    }

    /**
     * True only when item is non-null and every content field matches by
     * ObjectUtil.objectsAreEqual. The local read, deleted, notified and swiped flags are not
     * compared, so marking an item read does not make it differ.
     */
    public boolean valuesAreEqual(NewsItem item) {
        return !(item == null || !ObjectUtil.objectsAreEqual(id, item.id)
                || !ObjectUtil.objectsAreEqual(body, item.body)
                || !ObjectUtil.objectsAreEqual(callToActionData, item.callToActionData)
                || !ObjectUtil.objectsAreEqual(callToActionImageUrl, item.callToActionImageUrl)
                || !ObjectUtil.objectsAreEqual(callToActionText, item.callToActionText) || !ObjectUtil.objectsAreEqual(callToActionType, item.callToActionType)
                || !ObjectUtil.objectsAreEqual(cardType, item.cardType) || !ObjectUtil.objectsAreEqual(createdAt, item.createdAt)
                || !ObjectUtil.objectsAreEqual(expiresAt, item.expiresAt) || !ObjectUtil.objectsAreEqual(id, item.id)
                || !ObjectUtil.objectsAreEqual(imageUrl, item.imageUrl) || !ObjectUtil.objectsAreEqual(iconUrl, item.iconUrl)
                || !ObjectUtil.objectsAreEqual(newsType, item.newsType) || !ObjectUtil.objectsAreEqual(newsTypeText, item.newsTypeText)
                || !ObjectUtil.objectsAreEqual(subBody, item.subBody) || !ObjectUtil.objectsAreEqual(subtitle, item.subtitle)
                || !ObjectUtil.objectsAreEqual(trackingId, item.trackingId) || !ObjectUtil.objectsAreEqual(title, item.title));
    }

    public boolean valuesAreDifferent(NewsItem item) {
        // Also true for a null argument, since valuesAreEqual(null) is false.
        return !valuesAreEqual(item);
    }

    public boolean isSingleLineSubTitle() {
        // Matches newsType exactly against "AlbumRelease" or "HottestSong".
        return getNewsType().equals(ALBUM_RELEASE) || getNewsType().equals(HOTTEST_SONG);
    }
}
