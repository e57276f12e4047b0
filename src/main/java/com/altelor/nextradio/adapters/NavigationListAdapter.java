/*
 * Backs a navigation drawer ListView with a flat, ordered list of elements: section headers, plain
 * text items, a speaker-output toggle row and a row holding a grid of recently played stations.
 * Callers build the list by calling addHeader, addItem, addItem_outputToSpeaker and
 * addRecentStations in display order. Each element stores the header counter current when it was
 * added and a selection type that getSelectionPosition searches. The toggle row keeps its state in
 * the "remote_preferences" shared preferences and posts an NRRadioAction on the application bus
 * when clicked. The recent-stations row builds its grid from the list last passed to setStations.
 */
package com.altelor.nextradio.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.altelor.core.objects.StationInfo;
import com.altelor.nextradio.NextRadioApplication;
import com.altelor.nextradio.R;
import com.altelor.nextradio.ottos.NRRadioAction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class NavigationListAdapter extends BaseAdapter {

	/**
	 * View type codes stored in each element; Android requires every type to lie in [0,
	 * getViewTypeCount()), so the largest code here, 4, must stay below the 5 returned there.
	 */
	public static final int VIEWTYPE_HEADER = 1;
	public static final int VIEWTYPE_LISTITEM_TEXTVIEW = 2;
	public static final int VIEWTYPE_LISTITEM_OUTPUT_TO_SPEAKER = 3;
    public static final int VIEWTYPE_RECENT_STATIONS = 4;

	/**
	 * Elements in display order; an index here is the row position the ListView asks about.
	 */
	private ArrayList<NavListElement> mData = new ArrayList<NavListElement>();
	private final LayoutInflater mLayoutInflator;
	/**
	 * Bumped by each addHeader before use, so the first header gets 0 and items added before any
	 * header carry -1.
	 */
	private int mHeaderIndex = -1;
    /**
     * At most three stations that have a last-listened time, newest first, as built by
     * setStations.
     */
    private ArrayList<StationInfo> mRecentStations = new ArrayList<StationInfo>();
	private Context mContext;

	public NavigationListAdapter(Context context){

		mContext = context;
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
		// All rows share id 0, so callers tell rows apart by position or selection type.
		return 0;
	}

	@Override
	public int getItemViewType(int position) {
		return mData.get(position).viewType;
	}

	/**
	 * Headers report -1, the recent-stations row 0, and text and speaker items the gIndex they
	 * were added with.
	 */
	public int getItemSelectionType(int position) {
		return mData.get(position).selectionType;
	}

	@Override
	public int getViewTypeCount() {
		return 5;
	}

	/**
	 * Flips the stored flag and swaps which of the row's two speaker buttons is visible. The
	 * highlight button shows while output to speaker is on. apply() updates the in-memory
	 * preferences at once, so a read right after this call already sees the new value.
	 */
	public void toggleOutputToSpeaker(View view) {
		SharedPreferences sp = mContext.getSharedPreferences("remote_preferences", Context.MODE_MULTI_PROCESS);
		boolean shouldOutputToSpeaker = sp.getBoolean("outputToSpeaker", false);
		if (shouldOutputToSpeaker) {
			sp.edit().putBoolean("outputToSpeaker", false).apply();
			view.findViewById(R.id.speakerButton).setVisibility(View.VISIBLE);
			view.findViewById(R.id.speakerHighlightButton).setVisibility(View.GONE);
		} else {
			sp.edit().putBoolean("outputToSpeaker", true).apply();
			view.findViewById(R.id.speakerButton).setVisibility(View.GONE);
			view.findViewById(R.id.speakerHighlightButton).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Shows the stored state on a freshly inflated speaker row without changing it.
	 */
	public void setOutputToSpeaker(View view) {
		SharedPreferences sp = mContext.getSharedPreferences("remote_preferences", Context.MODE_MULTI_PROCESS);
		if (sp.getBoolean("outputToSpeaker", false)) {
			view.findViewById(R.id.speakerButton).setVisibility(View.GONE);
			view.findViewById(R.id.speakerHighlightButton).setVisibility(View.VISIBLE);
		} else {
			view.findViewById(R.id.speakerButton).setVisibility(View.VISIBLE);
			view.findViewById(R.id.speakerHighlightButton).setVisibility(View.GONE);
		}
	}

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        // Every call inflates a new view and ignores the recycled one passed in, so no state from
        // another row carries over.
        if (getItemViewType(position) == VIEWTYPE_HEADER) {
            view = mLayoutInflator.inflate(R.layout.navigation_drawer_header, null);
            TextView txtName = (TextView) view.findViewById(R.id.textViewName);
            txtName.setText(mData.get(position).value);
        } else if (getItemViewType(position) == VIEWTYPE_LISTITEM_TEXTVIEW) {
            view = mLayoutInflator.inflate(R.layout.navigation_drawer_listitem, null);
            TextView txtName = (TextView) view.findViewById(R.id.textViewName);
            txtName.setText(mData.get(position).value);
        } else if (getItemViewType(position) == VIEWTYPE_LISTITEM_OUTPUT_TO_SPEAKER) {
            final SharedPreferences sp = mContext.getSharedPreferences("remote_preferences", Context.MODE_MULTI_PROCESS);
            view = mLayoutInflator.inflate(R.layout.navigation_drawer_listitem_output_to_speaker, null);
            FrameLayout item = (FrameLayout) view;
            setOutputToSpeaker(view);
            TextView txtName = (TextView) view.findViewById(R.id.speakerTextViewName);
            txtName.setText(mData.get(position).value);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toggleOutputToSpeaker(view);
                    // Toggling first means the value read for the event is the one just written,
                    // e.g. off before the click gives toggleSpeakerOutput true.
                    NextRadioApplication.postToBus(this, new NRRadioAction(){{
                        action = 8;
                        toggleSpeakerOutput = sp.getBoolean("outputToSpeaker", false);
                    }});
                }
            });
        } else if (getItemViewType(position) == VIEWTYPE_RECENT_STATIONS) {
            view = mLayoutInflator.inflate(R.layout.navigation_drawer_recent_stations, null);
            GridView gv = (GridView) view.findViewById(R.id.gridViewRecentStations);
            final RecentStationsGridAdapter recentStationsAdapter = new RecentStationsGridAdapter(mContext);
            recentStationsAdapter.setData(mRecentStations);
            gv.setAdapter(recentStationsAdapter);
            gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Taps at positions at or beyond the current recent-stations count post
                    // nothing.
                    if (i < mRecentStations.size()) {
                        final int freq = ((StationInfo) recentStationsAdapter.getItem(i)).frequencyHz;
                        // Posts the tapped station's frequencyHz with shouldResumeNowPlaying set.
                        NextRadioApplication.postToBus(this, new NRRadioAction(){{
                            action = 5;
                            frequencyHz = freq;
                            shouldResumeNowPlaying = true;
                        }});
                    }
                }
            });
        } else {
            // Any other type code gets no view.
            view = null;
        }

        return view;
    }

    public void setStations(ArrayList<StationInfo> stations) {
        // trim down to clean up any stations that aren't recently selected
        Collections.sort(stations, new Comparator<StationInfo>() {
            @Override
            public int compare(StationInfo lhs, StationInfo rhs) {
                if (lhs.getLastListened() == null &&
                    rhs.getLastListened() == null) {
                    return 0;
                } else if (rhs.getLastListened() == null) {
                    return -1;
                } else if (lhs.getLastListened() == null) {
                    return 1;
                }

                return rhs.getLastListened().compareTo(lhs.getLastListened());
            }
        });

        // Takes up to the first three after sorting and drops those without a time. Because
        // timeless stations sort last, they are only dropped once the timed ones run out: B, A, C
        // gives B, A.
        ArrayList<StationInfo> stationsTrim = new ArrayList<>();
        int maxNum = 3;
        for (int i = 0; i < maxNum && i < stations.size(); i++) {
            if (stations.get(i).getLastListened() != null) {
                stationsTrim.add(stations.get(i));
            }
        }

        mRecentStations = stationsTrim;
    }

	public void addHeader(final String header) {
		// Incrementing before building the element gives the header its own counter value, which
		// items added after it then share.
		mHeaderIndex++;

		NavListElement item = new NavListElement() {
			{
				viewType = VIEWTYPE_HEADER;
				value = header;
				headerIndex = mHeaderIndex;
				// Headers use selection type -1.
				selectionType = -1;
			}
		};

		mData.add(item);
	}

    public void addRecentStations() {
        NavListElement item = new NavListElement() {
            {
                viewType = VIEWTYPE_RECENT_STATIONS;
                value = "";
                headerIndex = mHeaderIndex;
                // Selection type 0, so getSelectionPosition(0) finds this row unless an earlier
                // element also has 0.
                selectionType = 0;
            }
        };

        mData.add(item);
    }

	public boolean isEnabled(int position){
		// Headers are the only rows that cannot be selected.
		return mData.get(position).viewType == VIEWTYPE_RECENT_STATIONS
                || mData.get(position).viewType == VIEWTYPE_LISTITEM_TEXTVIEW
                || mData.get(position).viewType == VIEWTYPE_LISTITEM_OUTPUT_TO_SPEAKER;
	}

	public	void	addItem	(final String text, final int gIndex) {
		// Labels are trimmed and upper-cased, e.g. " Settings " becomes "SETTINGS"; the speaker
		// item below keeps its text as given.
		final String label = text.trim().toUpperCase();

		NavListElement item = new NavListElement() {{
			viewType = VIEWTYPE_LISTITEM_TEXTVIEW;
			value = label;
			headerIndex = mHeaderIndex;
			selectionType = gIndex;
		}};

		mData.add(item);
	}

	public	void	addItem_outputToSpeaker	(final String text, final int gIndex) {
		NavListElement item = new NavListElement() {{
			viewType = VIEWTYPE_LISTITEM_OUTPUT_TO_SPEAKER;
			value = text;
			headerIndex = mHeaderIndex;
			selectionType = gIndex;
		}};

		mData.add(item);
	}

	//remove all elements from data structure
	public void removeAll(){
		// mHeaderIndex is not reset here, so headers added afterwards continue the previous
		// numbering.
		mData.clear();
	}

	//find position of element with the correct selection type
	public int getSelectionPosition(int selection){
		// Linear scan returning the first element whose selection type matches, or -1 when none
		// does.
		int size = mData.size();

		for(int i = 0; i < size; i++){
			if(mData.get(i).selectionType == selection){
                return i;
			}
		}

        return -1;
	}

	/**
	 * Filled through instance-initializer blocks in the add methods, each of which reads the
	 * adapter's current mHeaderIndex.
	 */
	public class	NavListElement {
		int		viewType;
		String	value;
		public int		headerIndex;
		public int		selectionType;
	}

}
