/*
 * Header row holder for the news feed, whose binding passes straight to the parent header holder's
 * bind.
 */
package com.altelor.nextradio.adapters.viewholders;

import android.view.View;

import com.altelor.nextradio.data.HeaderElement;

public class NewsFeedHeaderViewHolder extends HeaderViewHolder {
  public NewsFeedHeaderViewHolder(View itemView) {
    super(itemView);
  }

  @Override
  public void bind(HeaderElement element) {
    super.bind(element);
  }
}
