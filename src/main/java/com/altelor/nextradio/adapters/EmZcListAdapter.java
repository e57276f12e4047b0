/*
 * Shows a list of zip code strings in a RecyclerView, with a caller-supplied header view and
 * footer view. getItemViewType maps each position to header, item or footer. onCreateViewHolder
 * wraps the given header or footer view, or inflates a row for items. A tap on a row's delete icon
 * reports its adapter position to the registered click listener unless the adapter has been marked
 * disabled.
 */
package com.altelor.nextradio.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.altelor.nextradio.R;
import com.altelor.nextradio.adapters.viewholders.HeaderViewHolder;
import com.altelor.utils.viewutils.ViewPressEffectHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the list of emergency zip codes, with a header and a footer view.
 */
public class EmZcListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private static final String TAG = EmZcListAdapter.class.getSimpleName();
	private List<String> list;

	private final LayoutInflater mLayoutInflater;
	private AdapterView.OnItemClickListener onItemClickListener;
	private boolean isLayoutDisabled;
	private Context context;

	private static final int TYPE_HEADER = 1;
	private static final int TYPE_ITEM = 2;
	private static int TYPE_FOOTER = 0;
	private static final int HEADER_POSITION = 0;

	private View header, footer;

	public EmZcListAdapter(Context context, View footer, View header) {
		list = new ArrayList<>();
		mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		this.footer = footer;
		this.header = header;
	}

	/**
	 * Empties the list without notifying observers, so the view is not redrawn until a later
	 * notify call.
	 */
	public void clear() {
		list.clear();
	}

	public String getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemCount() {
		// Counts one slot beyond the list for the footer.
		return list.size() + 1;
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		RecyclerView.ViewHolder holder;
		if (viewType == TYPE_FOOTER) {

			// Wraps the footer view passed to the constructor, so the same View instance is used
			// rather than an inflated one.
			holder = new FooterViewHolder(footer);
		} else if (viewType == TYPE_HEADER) {

			holder = new HeaderViewHolder(header);
		} else {
			View view = mLayoutInflater.inflate(R.layout.list_item_eme_zip_code, parent, false);
			holder = new EmergencyViewHolder(view);
		}
		return holder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// Header and footer holders get no binding; item rows show the string at the same index in
		// the list.
		if (holder instanceof EmergencyViewHolder) {
			EmergencyViewHolder emergencyHolder = (EmergencyViewHolder) holder;
			emergencyHolder.zipCodeValueTextView.setText(list.get(position));
			// Removes every caret from the resource string before using it as the row label.
			String labelToInject = context.getResources().getString(R.string.location_postal_code).replace("^", "");
			emergencyHolder.zipCodeCountTextView.setText(labelToInject);
		}
	}

	@Override
	public int getItemViewType(int position) {
		// The footer test runs first: with three strings, position 0 is header, 1 and 2 are items,
		// 3 is footer; with an empty list, position 0 is the footer.
		return position == list.size() ? TYPE_FOOTER : position == HEADER_POSITION ? TYPE_HEADER : TYPE_ITEM;
	}

	public List<String> getList() {
		return list;
	}

	public void setLayoutDisabledState(boolean isLayoutDisabled) {
		this.isLayoutDisabled = isLayoutDisabled;
		notifyDataSetChanged();
	}

	/**
	 * Keeps the caller's list reference, so later outside changes show after the next notify.
	 */
	public void setList(List<String> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	class EmergencyViewHolder extends RecyclerView.ViewHolder {

		private TextView zipCodeCountTextView, zipCodeValueTextView;
		private ImageView deleteZipCodeImgView;

		private EmergencyViewHolder(View view) {
			super(view);

			zipCodeCountTextView = view.findViewById(R.id.zipCodeCountTextView);
			zipCodeValueTextView = view.findViewById(R.id.zipCodeValueTextView);
			zipCodeValueTextView = view.findViewById(R.id.zipCodeValueTextView);
			deleteZipCodeImgView = view.findViewById(R.id.deleteZipCodeImgView);
			ViewPressEffectHelper.attach(deleteZipCodeImgView);
			deleteZipCodeImgView.setOnClickListener(v -> {
				// Clicks are dropped while disabled; otherwise a listener is expected to have been
				// set, and it gets a null parent, the icon view and the holder's adapter position.
				if (!isLayoutDisabled) {
					int position = getAdapterPosition();
					EmZcListAdapter.this.onItemClickListener.onItemClick(null, v, position, getItemId());
				}
			});
		}
	}

	private class FooterViewHolder extends RecyclerView.ViewHolder {

		TextView txtTitleHeader;

		private FooterViewHolder(View itemView) {
			super(itemView);
			txtTitleHeader = ( TextView ) itemView.findViewById(R.id.editTextZipCode);
		}
	}
}
