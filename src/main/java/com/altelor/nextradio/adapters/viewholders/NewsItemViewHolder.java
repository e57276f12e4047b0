/*
 * Binds one news feed card from a NewsElement's NewsItem, first undoing state a recycled holder
 * kept from its previous item. All text goes through setText, which parses HTML, removes link
 * underlines and hides views with no text. Images are chosen by card type, and URLs load through
 * one shared GlideImageWrapper on the main-thread scheduler, with bundled drawables as
 * placeholders or fallbacks. The call-to-action label is first set right away, then revised after
 * layout, once body truncation can be measured. Welcome items have their subtitle, body and
 * call-to-action text overwritten from string resources before any view is filled.
 */
package com.altelor.nextradio.adapters.viewholders;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.text.Html;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.altelor.core.objects.ActionPayload;
import com.altelor.core.objects.NewsItem;
import com.altelor.core.reporting.ReportingTracker;
import com.altelor.nextradio.R;
import com.altelor.nextradio.data.NewsElement;
import com.altelor.nextradio.imageloaders.GlideImageWrapper;
import com.altelor.nextradio.util.DateFormatter;
import com.altelor.utils.TextViewUtil;

import io.fabric.sdk.android.services.common.CommonUtils;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Views whose id is missing from the inflated layout stay null; setText, resetImages,
 * setCallToActionText and setCTAImageView check for that before use.
 */
public class NewsItemViewHolder extends BaseViewHolder<NewsElement> {
    private final static String TAG = NewsItemViewHolder.class.getSimpleName();
    //Title of the item
    private final TextView titleView;
    //Top line of the primary body of the news item
    private final TextView subtitleView;
    //Body text for the primary body of the news item
    private final TextView bodyView;
    //Call To Action text
    private final TextView callToActionView;
    //Text box to display the time that the message was received (in readable format)
    private final TextView timeSinceRecievedView;
    //View that receives clicks for the card
    private final View clickableView;
    //Secondary body text view
    private final TextView subBodyTextView;
    /**
     * Publicly exposed; foreground also holds the cta_ImageView looked up for TEXT_ONLY cards.
     */
    public final View background;
    public final View foreground;
    //Icon image view
    private final ImageView iconImageView;
    //Image view
    private final ImageView imageView;

    private Context mContext;
    /**
     * Created once per holder and reused on every bind; image cards set tracking on it before each
     * load.
     */
    private GlideImageWrapper glideImageWrapper;

    public NewsItemViewHolder(View convertView, Context context) {
        super(convertView);
        // Kept for string resources, the theme used when inflating drawables, and the image
        // wrapper.
        mContext = context;

        titleView = (TextView) convertView.findViewById(R.id.txt_title);
        subtitleView = (TextView) convertView.findViewById(R.id.txt_subtitle);
        bodyView = (TextView) convertView.findViewById(R.id.txt_body);
        callToActionView = (TextView) convertView.findViewById(R.id.button_call_to_action);
        timeSinceRecievedView = (TextView) convertView.findViewById(R.id.txt_time);
        clickableView = convertView.findViewById(R.id.clickableView);
        subBodyTextView = (TextView) convertView.findViewById(R.id.txt_subBody);
        background = convertView.findViewById(R.id.background);
        foreground = convertView.findViewById(R.id.foreground);
        iconImageView = (ImageView) convertView.findViewById(R.id.icon);
        imageView = (ImageView) convertView.findViewById(R.id.image);

        glideImageWrapper = new GlideImageWrapper(mContext);
    }

    @Override
    public void bind(NewsElement newsElement) {
        super.bind(newsElement);
        final NewsItem newsItem = newsElement.newsItem;
        // Reset runs before binding because holders are recycled: otherwise the old picture or a
        // single-line subtitle from the last item would carry over.
        resetView(newsItem);
        bindNewsItem(newsItem);
    }

    private void bindNewsItem(NewsItem newsItem){
        if (newsItem.isWelcomeMessage()) {
            // The setters change the NewsItem held by the element itself, so the welcome texts
            // stay on it after this bind.
            newsItem = setupWelcomeNewsItem(newsItem);
        }
        // The single-line subtitle is applied only when a news type is set; resetView undoes it on
        // the next bind, except for NEXTRADIO_MESSAGE cards.
        if(newsItem.getNewsType()!=null) {
            if (newsItem.isSingleLineSubTitle()) {
                setSubtitleViewMaxLineToOne();
            }
        }
        setIconImageView(newsItem);

        final String timeSinceReceived = new DateFormatter(itemView.getResources(), newsItem.getCreatedAt()).getFormattedTimePassed();
        setText(titleView, newsItem.getTitle());
        setText(subtitleView, newsItem.getSubtitle());
        setText(bodyView, newsItem.getBody());
        setText(subBodyTextView, newsItem.getSubBody());
        setText(timeSinceRecievedView, timeSinceReceived);
        // Runs after the body text is set, because its posted check measures bodyView.
        setCallToActionText(newsItem);

    }

    private NewsItem setupWelcomeNewsItem(NewsItem newsItem) {

        newsItem.setSubtitle(mContext.getResources().getString(R.string.news_feed_item_welcome_title));
        newsItem.setBody(mContext.getResources().getString(R.string.news_feed_item_welcome_body));
        newsItem.setCallToActionText(mContext.getResources().getString(R.string.news_feed_item_welcome_cta));
        return newsItem;
    }


    /**
     * For every card type except NEXTRADIO_MESSAGE the subtitle goes back to unlimited, multi-line
     * text ending in an ellipsis.
     */
    private void resetView(NewsItem newsItem) {
        resetImages();
        if(newsItem.getCardType() != NewsItem.Type.NEXTRADIO_MESSAGE) {
            subtitleView.setMaxLines(Integer.MAX_VALUE);
            subtitleView.setSingleLine(false);
            subtitleView.setEllipsize(TextUtils.TruncateAt.END);
        }
    }

    private void resetImages() {
        // A placeholder replaces the previous item's picture while the new one loads.
        if (imageView != null)
            imageView.setImageDrawable(getDrawable(R.drawable.news_feed_backup_img));
    }

    private void setCallToActionText(final NewsItem newsItem) {
        if (callToActionView != null) {
            setText(callToActionView, newsItem.getCallToActionText());
            // Truncation can only be measured once the body has been laid out
            callToActionView.post(() -> {
                // Song facts get a read-more label when the body is cut off and an invisible
                // button, keeping its space, when it is not; emergency cards get their own
                // read-more label only when cut off; all other cases restore the item's own text.
                final TextViewUtil textViewUtil = new TextViewUtil();
                boolean isBodyTextTruncated = textViewUtil.isTextTruncated(bodyView);
                if (newsItem.isSongFact() && isBodyTextTruncated) {
                    setText(callToActionView, mContext.getString(R.string.news_feed_text_only_read_more));
                } else if (newsItem.isSongFact() && !isBodyTextTruncated) {
                    callToActionView.setVisibility(View.INVISIBLE);
                } else if (newsItem.getCardType() == NewsItem.Type.EMERGENCY && isBodyTextTruncated) {
                    setText(callToActionView, mContext.getString(R.string.news_feed_emergency_read_more));
                } else {
                    setText(callToActionView, newsItem.getCallToActionText());
                }
            });
        }
    }

    private void setText(TextView textView, String text) {
        // Null or empty text hides the view with GONE so the card collapses; non-empty text sets
        // VISIBLE again, undoing an earlier hide on a recycled holder.
        if (textView != null && !CommonUtils.isNullOrEmpty(text)) {
            textView.setClickable(true);
            // The cast expects the parsed result to be mutable so the extra spans below can be
            // attached.
            Spannable s = (Spannable) Html.fromHtml(text);
            // Links keep their spans but are drawn without underline
            for (URLSpan u : s.getSpans(0, s.length(), URLSpan.class)) {
                s.setSpan(new UnderlineSpan() {
                    @Override
                    public void updateDrawState(TextPaint tp) {
                        tp.setUnderlineText(false);
                    }
                }, s.getSpanStart(u), s.getSpanEnd(u), 0);
            }
            textView.setText(s);
            textView.setVisibility(View.VISIBLE);
        } else if (textView != null) {
            textView.setVisibility(View.GONE);
        }
    }

    @Override
    public void setOnClickListener(View.OnClickListener onClick) {
        super.setOnClickListener(onClick);
        // The same listener is also set on the inner clickable view, so taps there reach it too.
        clickableView.setOnClickListener(onClick);
    }

    private void setIconImageView(NewsItem newsItem) {
        // Card types not listed here leave both image views as the reset left them.
        switch (newsItem.getCardType()) {
            case EMERGENCY:
                setImage(newsItem,newsItem.getIconUrl(), iconImageView, getDrawable(R.drawable.news_feed_alert_icon));
                break;
            case IMAGE_AND_TEXT:
                setImage(newsItem,newsItem.getImageUrl(), imageView, getDrawable(R.drawable.news_feed_backup_img));
                break;
            case NEXTRADIO_MESSAGE:
                String imageUrl = newsItem.getImageUrl();
                if (imageUrl != null) {
                    setImage(newsItem,imageUrl, imageView, getDrawable(R.drawable.news_feed_backup_img));
                } else {
                    // Only a null URL shows the welcome image; an empty string goes to setImage
                    // and gets the backup drawable instead.
                    imageView.setImageResource(R.drawable.ic_welcome_image);
                }
                break;
            case TEXT_ONLY:
                setTextOnlyIcon(newsItem, iconImageView);
                // The call-to-action image is looked up inside foreground on each bind, not cached
                // in a field.
                ImageView ctaImageView = (ImageView) foreground.findViewById(R.id.cta_ImageView);
                setCTAImageView(ctaImageView, newsItem.getCallToActionImageUrl());
                break;
        }
    }

    private void setTextOnlyIcon(NewsItem newsItem, ImageView iconImageView) {
        // A null news type becomes "" because switching on a null String throws a
        // NullPointerException; "" falls to the default ticket icon.
        switch (newsItem.getNewsType() != null ? newsItem.getNewsType() : "") {
            case "Songfact":
                setImage(newsItem,newsItem.getIconUrl(), iconImageView, getDrawable(R.drawable.news_feed_music_note));
                break;
            case "TSNRContent":
                setImage(newsItem,newsItem.getIconUrl(), iconImageView, getDrawable(R.drawable.nr_logo));
                break;
            default:
                setImage(newsItem,newsItem.getIconUrl(), iconImageView, getDrawable(R.drawable.news_feed_ticket));
                break;

        }
    }


    private Drawable getDrawable(int drawableID) {
        Drawable drawable;
        // Below API 23 the drawable is inflated through VectorDrawableCompat; from 23 the
        // framework loader with the context theme is used.
        if (Build.VERSION.SDK_INT < 23) {
            drawable = VectorDrawableCompat.create(mContext.getResources(), drawableID, mContext.getTheme());
        } else {
            drawable = mContext.getResources().getDrawable(drawableID, mContext.getTheme());
        }
        return drawable;
    }

    private void setImage(NewsItem newsItem, String imageURL, ImageView imageView, Drawable backupDrawable) {
        // A null or empty URL shows the backup drawable at once; otherwise the load path depends
        // on the card type.
        if(!CommonUtils.isNullOrEmpty(imageURL)) {
            switch (newsItem.getCardType()) {
                case IMAGE_AND_TEXT:
                case NEXTRADIO_MESSAGE: {
                    // Image cards attach a reporting payload carrying the item's tracking id and
                    // the news-feed source, and fall back to the backup drawable if the load
                    // fails.
                    ActionPayload payload = new ActionPayload(newsItem.getTrackingId(), "-1", "-1", "-1",
                            -1, -1, ReportingTracker.SOURCE_NEWSFEED);
                    payload.setTrackingDetails("", 1, false, ReportingTracker.SOURCE_NEWSFEED);
                    // The URL is delivered through the main-thread scheduler so the view is
                    // touched on the UI thread; errors are only printed.
                    Observable.just(imageURL)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(imageURLObser ->
                                            glideImageWrapper.setUpTracking(payload)
                                                    .displayUsingBitMap(imageView, imageURLObser, true)
                                                    .onFailed(() -> imageView.setImageDrawable(backupDrawable))
                                    , throwable -> throwable.printStackTrace());
                }
                break;
                default: {
                    // Icon loads for other card types carry no tracking and no failure fallback.
                    Observable.just(imageURL)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(imageURLObser ->
                                            glideImageWrapper.displayUsingBitMap(imageView, imageURLObser, false)
                                    , throwable -> throwable.printStackTrace());
                }
                break;

            }
        }
        else{
            imageView.setImageDrawable(backupDrawable);
        }
    }

    private void setCTAImageView(ImageView ctaImageView, String newsItemURL) {
        // The image shows only with a non-empty URL, and is hidden again if the load fails.
        if (!CommonUtils.isNullOrEmpty(newsItemURL) && ctaImageView!=null) {
            ctaImageView.setVisibility(View.VISIBLE);
            Observable.just(newsItemURL)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(imageURLObser ->
                                    glideImageWrapper.displayUsingBitMap(ctaImageView, imageURLObser, false).onFailed(()->ctaImageView.setVisibility(View.GONE))
                            , throwable -> throwable.printStackTrace());
        } else if(ctaImageView!=null){
            //IsNullOrEmpty
            ctaImageView.setVisibility(View.GONE);
        }
    }

    /**
     * Undone by resetView on the next bind for all card types except NEXTRADIO_MESSAGE.
     */
    private void setSubtitleViewMaxLineToOne() {
        subtitleView.setMaxLines(1);
        subtitleView.setSingleLine(true);
    }

    /**
     * Gives a useful answer only once bodyView has been laid out, as in the posted check in
     * setCallToActionText.
     */
    public boolean isBodyTruncated() {
        TextViewUtil textViewUtil = new TextViewUtil();
        return textViewUtil.isTextTruncated(bodyView);
    }




}
