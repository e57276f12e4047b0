/*
 * Shows station search results in a list and forwards the host's search text to a SearchPresenter,
 * which calls back through the SearchView methods to show or hide the list, the no-results text,
 * the prompt, the progress bar and the done button. Once the views are bound, setup builds the
 * adapter, asks the presenter for its original list and calls attachView. attachView registers
 * this fragment with the presenter and subscribes to the text stream the host provides. onDetach
 * undoes that: it clears the presenter's view, tears the presenter down, drops the subscription
 * and reports the search string with station ID 0.
 */
package com.altelor.nextradio.fragments;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altelor.nextradio.NextRadioApplication;
import com.altelor.nextradio.R;
import com.altelor.nextradio.activities.NavigationBaseActivity;
import com.altelor.nextradio.activities.SearchActivity_;
import com.altelor.nextradio.adapters.SearchListAdapter;
import com.altelor.nextradio.adapters.viewholders.SearchViewHolder;
import com.altelor.nextradio.data.PersonalizeElement;
import com.altelor.nextradio.nranalytics.AnalyticEvents;
import com.altelor.nextradio.nranalytics.AnalyticHelper;
import com.altelor.nextradio.presenters.SearchPresenter;
import com.altelor.nextradio.views.SearchView;
import com.altelor.utils.AppPreferences;
import com.altelor.utils.NRUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_search)
public class SearchFragment extends Fragment implements SearchView, SearchViewHolder.ReportSearchItem {


    @ViewById(R.id.rootLayout)
    protected View rootLayout;

    @ViewById(R.id.search_list)
    protected RecyclerView searchList;

    @ViewById(R.id.search_no_results)
    protected View noResultsView;

    @ViewById(R.id.search_no_results_text)
    protected TextView noResultsText;

    @ViewById(R.id.search_progress_bar)
    protected View searchProgressBar;

    @ViewById(R.id.search_done_button_layout)
    protected RelativeLayout doneLayout;

    @ViewById(R.id.search_prompt)
    protected View searchPrompt;

    private SearchPresenter presenter = new SearchPresenter();
    private SearchListAdapter adapter;
    /**
     * Holds at most one search subscription, because setupSearchObservable clears it before
     * adding, so attaching twice never leaves two streams feeding the presenter.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    /**
     * Set false on attach and true on detach; the search stream's filter drops any text that comes
     * out of the debounce after detach.
     */
    private boolean hasPaused = false;
    private boolean isOnBoardingSearch = false;

    public static SearchFragment newInstance() {
        return new SearchFragment_();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @SuppressLint("ClickableViewAccessibility")
    @AfterViews
    public void setup() {
        // The adapter reads isOnBoardingSearch only here, so setOnBoardingSearch must be called
        // before the views are bound to have any effect on it or on the background.
        adapter = new SearchListAdapter(getActivity(), this , isOnBoardingSearch);
        searchList.setAdapter(adapter);
        searchList.setLayoutManager(new LinearLayoutManager(getActivity()));

        presenter.pullOriginalList();
        isFromInitialFlow();
        setUpAnalytics();

        // Touching the list takes focus off the host's search field, or closes the keyboard in
        // SearchActivity_; returning false leaves the event unconsumed, so the list still scrolls.
        searchList.setOnTouchListener((v, event) -> {
            if (getActivity() instanceof NavigationBaseActivity) {
                ((NavigationBaseActivity) getActivity()).removeSearchViewFocus();
                ((NavigationBaseActivity) getActivity()).setNavigationViewOpaqueNormal();
            } else {
                if (getActivity() instanceof SearchActivity_) {
                    ((SearchActivity_) getActivity()).closeKeyboard();
                }
            }
            return false;
        });

        attachView();
    }

    private void setUpAnalytics() {
        // The saved preference makes the has-searched attribute go out only on the first search
        // ever, not on every visit.
        if (!AppPreferences.getInstance().getValueWithKey( AnalyticEvents.HAS_SEARCHED)){
            AppPreferences.getInstance().saveValueAndKey(AnalyticEvents.HAS_SEARCHED, true);
           AnalyticHelper.getInstance().recordUserAttributes(AnalyticEvents.HAS_SEARCHED, true);
        }
    }

    public void setOnBoardingSearch(boolean value) {
        this.isOnBoardingSearch = value;
    }


    /**
     * The host activity must implement SearchViewObserverProvider, or this cast throws
     * ClassCastException; a null observable leaves the fragment without live search. Text must
     * rest for 500 ms before it reaches the presenter, so typing "rock" quickly sends one
     * onSearchChange call, not four. An error is only printed, and it ends the stream until
     * setupSearchObservable runs again.
     */
    private void setupSearchObservable() {
        Observable<String> searchViewObservable = ((SearchViewObserverProvider)getActivity()).getSearchViewObservable();
        compositeDisposable.clear();
        if (searchViewObservable != null) {
            compositeDisposable.add(searchViewObservable
                    .debounce(500, TimeUnit.MILLISECONDS)
                    .filter(search -> !hasPaused)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(searchString -> presenter.onSearchChange(searchString),
                            throwable -> throwable.printStackTrace()));
        }
    }

    @Override
    public void setLists(HashMap<String, List<PersonalizeElement>> stations) {
        adapter.setLists(stations);
        displayList();
    }

    @Override
    public void displayList() {
        if (searchList != null) {
            searchList.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideList() {
        if (searchList != null) {
            searchList.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public void displayNoResultsView(String search) {
        // getString needs an attached fragment, so nothing is shown if the presenter reports after
        // the fragment has left its activity; the search text fills the format argument of
        // search_no_results.
        if (isAdded()) {
            String text = String.format(Locale.US, getString(R.string.search_no_results), search);
            noResultsView.setVisibility(View.VISIBLE);
            noResultsText.setText(text);
        }
    }

    @Override
    public void hideNoResultsView() {
        if (noResultsView != null) {
            noResultsView.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public void displaySearchPrompt() {
        if (searchPrompt != null) {
            searchPrompt.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideSearchPrompt() {
        if (searchPrompt != null) {
            searchPrompt.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void hideLoadingView() {
        searchProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void displayLoadingView() {
        searchProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void displaySearchError() {
        adapter.displaySearchError();
    }

    @Override
    public void disableStreamListItems() {
        adapter.disableStreamableList();
    }

    @Override
    public void hideDoneLayout() {
        doneLayout.setVisibility(View.GONE);
    }

    @Override
    public void showDoneLayout() {
        doneLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean isFromOnboarding() {
        return isOnBoardingSearch;
    }


    @Click(R.id.search_done_button)
    public void doneButtonClicked(){
         getActivity().finish();
    }



    /**
     * Onboarding searches get the gradient background and keep the done button, which finishes the
     * activity; all other searches hide the done button.
     */
    private void isFromInitialFlow() {

        if (isOnBoardingSearch) {
            rootLayout.setBackground(getResources().getDrawable(R.drawable.app_background_gradient));
        }else{
            hideDoneLayout();
        }

    }

    private void attachView() {
        presenter.setView(this);
        hasPaused = false;
        setupSearchObservable();
        updateFilters(false);

    }

    @Override
    public void onDetach() {
        super.onDetach();
        detachView();
        NRUtils.hideSoftKeyboard(getActivity());
    }

    /**
     * The search string is reported with station ID 0 only after the presenter has lost its view
     * and been torn down; then the host's filters get the value true, the reverse of attachView.
     */
    private void detachView() {
        presenter.setView(null);
        presenter.teardown();
        compositeDisposable.clear();
        hasPaused = true;
        reportSearchString(0);
        updateFilters(true);
    }

    /**
     * Attach and detach set the same application flags; only the filter state depends on
     * updateValue, and it changes only when the host's current fragment ID is 1, while ID 3 calls
     * disableSearchMenu(false) in both cases.
     */
    private void updateFilters(boolean updateValue) {
        NextRadioApplication.getInstance().setFromSearchPage(true);
        NextRadioApplication.getInstance().setLiveGuideUpdateFlag(false);
        if (getActivity() instanceof NavigationBaseActivity) {
            if (((NavigationBaseActivity) getActivity()).getCurrentFragmentID() == 1) {
                ((NavigationBaseActivity) getActivity()).setFilterEnable(updateValue);
            } else if (((NavigationBaseActivity) getActivity()).getCurrentFragmentID() == 3) {
                ((NavigationBaseActivity) getActivity()).disableSearchMenu(false);
            }
        }
    }

    @Override
    public void reportSearchString(int stationID) {
        // Every caller, detachView's call with 0 included, sets the presenter's
        // didFavoriteOrSelectionStation flag before the report is made.
        presenter.didFavoriteOrSelectionStation = true;
        presenter.reportSearchString(stationID);
    }

    /**
     * Implemented by the host activity to supply the search field's text changes as an RxJava
     * Observable.
     */
    public interface SearchViewObserverProvider {
        Observable<String> getSearchViewObservable();
    }
}
