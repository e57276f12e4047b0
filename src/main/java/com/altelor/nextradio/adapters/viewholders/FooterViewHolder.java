/*
 * Holds the list footer row and routes the holder's click listener to that row's add button.
 */
package com.altelor.nextradio.adapters.viewholders;

import android.view.View;
import android.widget.Button;

import com.altelor.nextradio.R;
import com.altelor.nextradio.data.ListElement;

public class FooterViewHolder extends BaseViewHolder<ListElement> {
  private final Button button;

  public FooterViewHolder(View itemView) {
    super(itemView);
    // The layout must hold a Button with id fab_add; if it is absent, the field is null and
    // setting a listener throws.
    this.button = (Button) itemView.findViewById(R.id.fab_add);
  }

  @Override
  public void setOnClickListener(View.OnClickListener onClickListener) {
    button.setOnClickListener(onClickListener);
  }
}
