/*
 * Feeds a ListView with genre headers, each followed by station rows. addHeader starts a new group
 * by advancing the header counter and resetting the group counter. Each addItem then stamps the
 * row with that header index and its zero-based place within the group. getView builds a fresh
 * view for each row from the element's stored strings.
 */
package com.altelor.nextradio.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.altelor.nextradio.R;

import java.util.ArrayList;

public class StationListAdapter extends BaseAdapter {

	public static final int VIEWTYPE_HEADER = 1;
	public static final int VIEWTYPE_LISTITEM = 2;

	private ArrayList<StationListElement> mData = new ArrayList<StationListElement>();
	private final LayoutInflater mLayoutInflator;
	private int mHeaderIndex = -1;
	/**
	 * Position of the next station within the current header's group; reset to 0 by addHeader.
	 */
	private int mGroupIndex = 0;

	public StationListAdapter(Context context){

		mLayoutInflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int i) {
		return mData.get(i);
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	@Override
	public int getItemViewType(int position) {
		return mData.get(position).viewType;
	}

	@Override
	public int getViewTypeCount() {
		// Must exceed the largest type code, 2, since Android requires types in [0, count).
		return 3;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		// The recycled view is discarded so every row is inflated fresh; a type other than the two
		// below yields null.
		view = null;

		if(getItemViewType(position) == VIEWTYPE_HEADER){
			view = mLayoutInflator.inflate(R.layout.station_genre_header, null);
			TextView txtName = (TextView) view.findViewById(R.id.txtStationGenreName);
			txtName.setText(mData.get(position).format);
		} else if(getItemViewType(position) == VIEWTYPE_LISTITEM){
			view = mLayoutInflator.inflate(R.layout.station_genre_listitem, null);
			TextView txtFrequencyCallLetters = (TextView) view.findViewById(R.id.txtStationGenreFrequencyCallLetters);
			// Shows the pre-formatted MHz string, a space, then the call letters.
			txtFrequencyCallLetters.setText(mData.get(position).frequencyMHz + " " + mData.get(position).callLetters);
			TextView txtSlogan = (TextView) view.findViewById(R.id.txtStationGenreSlogan);
			txtSlogan.setText(mData.get(position).slogan);
			TextView txtDescription = (TextView) view.findViewById(R.id.txtStationGenreDescription);
			txtDescription.setText(mData.get(position).description);
		}

		return view;
	}

	public void addHeader(final String header) {
		mHeaderIndex++;

		mData.add(new StationListElement() {
					{
						viewType = VIEWTYPE_HEADER;
						format = header;
						headerIndex = mHeaderIndex;
						// Headers carry group index -1, outside the 0-based range given to station
						// rows.
						groupIndex = -1;
					}
				});

		mGroupIndex = 0;
	}

	public boolean isEnabled(int position){
		// Headers cannot be selected.
		return getItemViewType(position)==VIEWTYPE_LISTITEM;
	}

	public	void	addItem	(final String pCallLetters,
								 final String pDescription,
								 final int pFrequencyHz,
								 final String pFrequencyMHz,
								 final int pHdSubChannel,
								 final String pImageURL,
								 final String pSlogan){
		mData.add(new StationListElement() {{
			viewType = VIEWTYPE_LISTITEM;
			callLetters = pCallLetters;
			description = pDescription;
			frequencyHz = pFrequencyHz;
			frequencyMHz = pFrequencyMHz;
			hdSubChannel = pHdSubChannel;
			imageURL = pImageURL;
			slogan = pSlogan;
			headerIndex = mHeaderIndex;
			// Post-increment: after a header, the first station gets 0, the second 1, and so on
			// until the next header resets the count.
			groupIndex = mGroupIndex++;
		}});
	}

	public class	StationListElement {
		int		viewType;
		int	frequencyHz;
		String	frequencyMHz;
		String  format;
		String	callLetters;
		String	description;
		int		hdSubChannel;
		String	slogan;
		String	imageURL;
		int groupIndex;
		int headerIndex;
	}

}
