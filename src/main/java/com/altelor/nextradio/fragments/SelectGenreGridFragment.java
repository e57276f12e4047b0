/*
 * Shows known stations as a grid grouped by genre for choosing favorites inside
 * AddFavoritesActivity, whose isViewFavourited flag it both reads and writes. While the fragment
 * is resumed it is registered on the event bus, and a sticky NRStationList rebuilds the grid
 * through StationManager, which loads, sorts and filters the stations before genre-sorted elements
 * go to the adapter. With no stations it sends the user to AcquireLocationActivity_ and finishes
 * the activity; with an empty adapter it shows the tuner prompt. Tapping the search box opens
 * SearchActivity for a result, and a returned station ID becomes the anchor the grid scrolls to on
 * the next rebuild. The host must implement OnGenreSelectListener, whose save button is enabled
 * only while the adapter counts at least one favorite.
 */
package com.altelor.nextradio.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.altelor.nextradio.NextRadioApplication;
import com.altelor.nextradio.R;
import com.altelor.nextradio.activities.AcquireLocationActivity_;
import com.altelor.nextradio.activities.AddFavoritesActivity;
import com.altelor.nextradio.activities.SearchActivity;
import com.altelor.nextradio.adapters.BaseStationGridAdapter;
import com.altelor.nextradio.data.ListElement;
import com.altelor.nextradio.data.StationManager;
import com.altelor.nextradio.ottos.NRGenreSelectedEvent;
import com.altelor.nextradio.ottos.NROpenTunerEvent;
import com.altelor.nextradio.ottos.NRStationList;
import com.altelor.sdk.androidSDK.NextRadioAndroid;
import com.altelor.utils.ActivityHelper;
import com.altelor.utils.AppPreferences;
import com.altelor.utils.AppUsageProperties;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@EFragment(R.layout.fragment_genre_grid)
public class SelectGenreGridFragment extends Fragment implements AppBarLayout.OnOffsetChangedListener{

    @ViewById
    RecyclerView list;

    @ViewById(R.id.layout_empty)
    View emptyLayout;

    @ViewById(R.id.button_open_tuner)
    Button openTunerBtn;

    @ViewById(R.id.search_edit_text)
    EditText searchEditText;

    @ViewById(R.id.search_layout)
    CardView searchLayout;

    @ViewById(R.id.appbar)
    AppBarLayout mAppBarLayout;

    private StationManager stationManager;

    private OnGenreSelectListener mCallback;

    private GridLayoutManager manager;

    private BaseStationGridAdapter adapter;

    private static final String TAG = "SelectGenreGridFragment";

    /**
     * True while the search card has the collapsed-toolbar style, so handleAlphaOnTitle restyles
     * it only when the scroll crosses the threshold, not on every offset change.
     */
    private boolean isViewBehaviourChanging = false;

    /**
     * Public station ID of the last station picked in search; it stays 0 until onActivityResult
     * sets it and is kept across rebuilds.
     */
    private int anchorStationId = 0;

    /**
     * Fraction of the app bar's scroll range at or beyond which the search card takes the toolbar
     * style.
     */
    private static final float PERCENTAGE_TO_SHOW_TITLE_AT_TOOLBAR = 0.9f;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fetched here so the station event handler and onStop can use it.
        stationManager = NextRadioAndroid.getInstance().getStationManager();
    }

    @AfterViews
    void afterViews() {
        mAppBarLayout.addOnOffsetChangedListener(this);

        adapter = new BaseStationGridAdapter(getActivity());
        setUpGridManager();
        list.setAdapter(adapter);
    }

    /**
     * Because the event is sticky, registering in onResume delivers the last posted station list
     * at once, so the grid is rebuilt each time the fragment resumes, for example after search.
     * While isViewFavourited is true the event is ignored. The scroll to the anchor and the search
     * listener are set up only when stations exist, since otherwise the activity is already
     * finishing.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void NRStationsAvailable(NRStationList event) {
        if (getActivity() != null && !((AddFavoritesActivity) getActivity()).isViewFavourited) {
            createGenreList(event);
                if (navigateToAcquireLocationPage()) {
                    displayList();
                    int position = adapter.getUpdatedItemPosition(anchorStationId);
                    manager.setSmoothScrollbarEnabled(true);
                    manager.scrollToPosition(position);
                    setUpEditTextListener();
                }
        }
    }

    /**
     * Returns true, letting the caller go on, when there is no StationManager or it holds at least
     * one station; with a null or empty station list it starts AcquireLocationActivity_ with the
     * add favorite extra, finishes this activity and returns false.
     */
    private boolean navigateToAcquireLocationPage() {
        boolean navigate = true;
        if (stationManager != null && (stationManager.getStations() == null ||
            stationManager.getStations().size() == 0)) {
            Intent in = new Intent(getActivity(), AcquireLocationActivity_.class);
            in.putExtra("add favorite", true);
            startActivity(in);
            getActivity().finish();
            navigate = false;
        }
        return navigate;
    }


    private void displayList() {
        list.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);
    }

    private void displayTunerPrompt() {
        // since the list has no items inside it we will hide the list
        // and display the tuner prompt view
        list.setVisibility(View.GONE);

        // On incompatible devices the open-tuner button is hidden, leaving only the empty message.
        if (!AppPreferences.getInstance().isDeviceCompatible()) {
            openTunerBtn.setVisibility(View.GONE);
        }

        emptyLayout.setVisibility(View.VISIBLE);

    }

    /**
     * Order matters: the manager is marked for the genre screen, loaded with the event's stations,
     * sorted by genre then frequency and filtered before the adapter is filled from its stations.
     * The tuner prompt shows when the adapter ends up with no items, and the save button is
     * refreshed after every rebuild.
     */
    private void createGenreList(NRStationList event) {
        if (event.stationList == null) {
            displayTunerPrompt();
        }
        stationManager.isFromGenre(true);
        stationManager.setKnownStationsFromList(event.stationList);

        stationManager.sortByGenreAndFrequency();

    stationManager.filterNonLocalFmStations(false, false);

        //update the adapter list
        updateAdapterList();

        if (adapter.getItemCount() < 1) {
            displayTunerPrompt();
        }

        displayDoneButton();
    }

    private void updateAdapterList() {
        List<ListElement> listElements = stationManager.createGenreSortedElements(stationManager.getStations(), 8);
        adapter.setListElements(listElements);
    }

    @Override
    public void onResume() {
        super.onResume();
        NextRadioApplication.registerWithBus(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        NextRadioApplication.unregisterWithBus(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clears the genre mark that createGenreList sets, so the shared StationManager does not
        // keep it after this screen stops.
        if (stationManager != null) {
            stationManager.isFromGenre(false);
        }
    }


    /**
     * A genre selection sets isViewFavourited, so later station lists no longer rebuild the grid
     * until openSearchActivity clears it; the save button is then refreshed from the adapter's
     * favorite count.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateGenreDetails(NRGenreSelectedEvent event) {
        ((AddFavoritesActivity) getActivity()).isViewFavourited = true;
        displayDoneButton();
    }

    @Click(R.id.button_open_tuner)
    public void launchAddFavoritesActivity() {
        // Posts NROpenTunerEvent on the bus instead of starting an activity itself.
        NextRadioApplication.postToBus(this, new NROpenTunerEvent());
    }


    /**
     * Four columns on tablets and three otherwise; headers take the full span count, so on a phone
     * a header fills a row of 3 and stations sit three to a row beneath it.
     */
    private void setUpGridManager() {
        if (NextRadioApplication.isTablet) {
            manager = new GridLayoutManager(getActivity(), 4);
        } else {
            manager = new GridLayoutManager(getActivity(), 3);
        }


        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return (adapter.isHeader(position) ? manager.getSpanCount() : 1);
            }
        });

        list.setLayoutManager(manager);
    }

    private void displayDoneButton() {
        if (adapter.getStationFavCount() == 0) {
            mCallback.onEnableSaveButton(false);

        } else {
            mCallback.onEnableSaveButton(true);
        }
    }


    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // Turns the offset into a fraction of the scroll range: with a range of 200 and an offset
        // of -180 the fraction is 0.9, which reaches the threshold. With a range of 0 and an
        // offset of 0 the float division gives NaN, which fails the comparison, so the card keeps
        // its plain style.
        int maxScroll = appBarLayout.getTotalScrollRange();
        float percentage = (float) Math.abs(verticalOffset) / (float) maxScroll;
        handleAlphaOnTitle(percentage);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 matches the search launched from openSearchActivity; the picked station
        // comes back in AppUsageProperties' search station.
        if(requestCode == 1){
            // anchorStationId is set here before onResume registers on the bus again, so the
            // sticky rebuild that follows scrolls to the picked station.
            if(resultCode == Activity.RESULT_OK && data.getBooleanExtra(ActivityHelper.IS_FROM_SEARCH_ACTIVITY, false)) {
                anchorStationId = AppUsageProperties.getInstance().getSearchStationInfo().publicStationID;
            }
        }
    }

    /**
     * Applies elevation 15 and the primary color when the bar is nearly collapsed and removes both
     * when it opens again; the flag limits each change to one call per crossing.
     */
    private void handleAlphaOnTitle(float percentage) {
        if (percentage >= PERCENTAGE_TO_SHOW_TITLE_AT_TOOLBAR) {
            if (!isViewBehaviourChanging) {
                searchLayout.setCardElevation(15);
                searchLayout.setCardBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
                isViewBehaviourChanging = true;
            }
        } else {

            if (isViewBehaviourChanging) {
                searchLayout.setCardBackgroundColor(null);
                searchLayout.setCardElevation(0);
                isViewBehaviourChanging = false;
            }
        }
    }



    private void hideKeyBoard() {
        // Uses the window token of whichever view has focus in the activity; with no focused view
        // nothing happens.
        View view = getActivity().getCurrentFocus();

        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

            assert imm != null;
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }


    /**
     * Fades v in when visibility is VISIBLE and out for any other value; setFillAfter keeps the
     * final alpha, but the view's visibility property is never changed.
     */
    public static void startAlphaAnimation(View v, long duration, int visibility) {
        AlphaAnimation alphaAnimation = (visibility == View.VISIBLE)
                ? new AlphaAnimation(0f, 1f)
                : new AlphaAnimation(1f, 0f);

        alphaAnimation.setDuration(duration);
        alphaAnimation.setFillAfter(true);
        v.startAnimation(alphaAnimation);
    }

    private void setUpEditTextListener() {
        // Focus works as a tap here: the bar collapses, focus is cleared so the box can take focus
        // again later, and search opens in its own activity, so no text is typed in this box. Each
        // rebuild sets the listener again, replacing the earlier one.
        searchEditText.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus) {
                mAppBarLayout.setExpanded(false);
                searchEditText.clearFocus();
                openSearchActivity();
                hideKeyBoard();
            }
        });
    }

    /**
     * Clearing isViewFavourited lets the sticky station list rebuild the grid on return; request
     * code 1 is the one onActivityResult checks.
     */
    private void openSearchActivity(){
        ((AddFavoritesActivity) getActivity()).isViewFavourited = false;
        // The search reads the caller's kind from isSearchFromFav; with IS_FROM_DISCOVER a tapped
        // station is handed back.
        AppUsageProperties.isSearchFromFav = ActivityHelper.IS_FROM_DISCOVER;
        Intent intent = new Intent(getActivity(), SearchActivity.class);
        intent.putExtra(ActivityHelper.FROM_FAV_STATIONS, ActivityHelper.IS_FROM_DISCOVER);
        startActivityForResult(intent, 1);
    }

    // Container Activity must implement this interface
    public interface OnGenreSelectListener {
        void onEnableSaveButton(boolean isEnabled);
    }

    /**
     * Runs before the views are bound and before onResume registers on the bus, so mCallback is
     * set before any station event reaches displayDoneButton.
     */
    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            mCallback = (OnGenreSelectListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnHeadlineSelectedListener");
        }
    }


}
