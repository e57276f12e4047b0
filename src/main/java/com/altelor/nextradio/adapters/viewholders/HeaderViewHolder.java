package com.altelor.nextradio.adapters.viewholders;

import android.view.View;
import android.widget.TextView;

import com.altelor.nextradio.R;
import com.altelor.nextradio.data.HeaderElement;

/**
 * A list header or subheader: its title and, where the layout has one, its subtitle. Layouts
 * without these views (the progress spinner) are left as they are.
 */
public class HeaderViewHolder extends BaseViewHolder<HeaderElement> {
    private final TextView titleTextView;
    private final TextView subTitleTextView;

    public HeaderViewHolder(View itemView) {
        super(itemView);
        titleTextView = (TextView) itemView.findViewById(R.id.txtTitle);
        subTitleTextView = (TextView) itemView.findViewById(R.id.txtSubtitle);
    }

    @Override
    public void bind(HeaderElement element) {
        super.bind(element);
        if (titleTextView != null) {
            titleTextView.setText(element.title);
        }
        if (subTitleTextView != null) {
            subTitleTextView.setText(element.subTitle);
            subTitleTextView.setVisibility(element.subTitle == null ? View.GONE : View.VISIBLE);
        }
    }
}
