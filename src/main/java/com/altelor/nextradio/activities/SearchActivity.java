/*
 * Shows a search screen in which a toolbar SearchView drives a SearchFragment. onCreateOptionsMenu
 * configures and expands the view, routes its close paths to finish, builds a shared observable of
 * the query text, and only then adds the fragment, which reads that observable through
 * getSearchViewObservable. The isActivityActive flag is set in onCreate and onResume and cleared
 * in onStop and onDestroy, and it guards the fragment commit. Removing the search view from the
 * window, its clear button, the toolbar navigation icon and the home item all finish the activity.
 */
package com.altelor.nextradio.activities;

import android.app.SearchManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.jakewharton.rxbinding2.support.v7.widget.RxSearchView;
import com.altelor.nextradio.R;
import com.altelor.nextradio.adapters.viewholders.SearchViewHolder;
import com.altelor.nextradio.fragments.SearchFragment;
import com.altelor.utils.NRUtils;

import io.reactivex.Observable;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_search_fav)
public class SearchActivity extends BaseActivity implements SearchFragment.SearchViewObserverProvider, SearchViewHolder.OnSearchItemClicked {

    private static final String TAG = "SearchActivity";
    /**
     * Intent extra key whose boolean value is passed to SearchFragment.setOnBoardingSearch; when
     * absent it counts as false.
     */
    public static final String fromFavoriteStation = "fromFavoriteStation";

    private boolean isActivityActive;

    @ViewById
    public Toolbar toolbar;

    /**
     * Limits closeKeyboard to hiding the keyboard on its first call only, for the life of this
     * instance.
     */
    private boolean didDimissKeyboard = false;

    /**
     * Stays null until onCreateOptionsMenu runs, so getSearchViewObservable returns null before
     * then.
     */
    private Observable<String> searchViewObservable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This flag is true from onCreate and onResume until onStop or onDestroy. True means a
        // fragment transaction may be committed.
        isActivityActive = true;
        NRUtils.setUpOrientation(this);
    }

    @AfterViews
    public void afterViews() {
        defaultToolbar();
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.fragment_add_favorites, menu);
        // Get the SearchView and set the searchable configuration
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        MenuItem searchMenuItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) searchMenuItem.getActionView();

        // Assumes current activity is the searchable activity
        searchView.setMaxWidth(Integer.MAX_VALUE);
        // Assertions are normally off on Android, so a null SearchManager would instead fail with
        // NullPointerException on the next line.
        assert searchManager != null;
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setQueryHint(getString(R.string.search_action_hint));
        searchMenuItem.expandActionView();
        searchViewTextChangeListener(searchView);
        // The observable is built before the fragment is added, so it is already set when the
        // fragment asks for it.
        createSearchViewObservable(searchView);
        displaySearchFragment();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    private void createSearchViewObservable(SearchView searchView) {
        // share() lets every subscriber use one underlying subscription to the view's text
        // changes, and RxBinding emits the current text, such as "", on the first subscribe.
        searchViewObservable = RxSearchView
                .queryTextChanges(searchView)
                .map(CharSequence::toString)
                .share();
    }

    @Override
    public Observable<String> getSearchViewObservable() {
        return searchViewObservable;
    }

    public void defaultToolbar() {
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
        toolBarBack();
    }

    private void toolBarBack() {
        toolbar.setNavigationOnClickListener(view -> finish());
    }

    private void displaySearchFragment() {
        // Committing a transaction after state is saved throws IllegalStateException, so the
        // commit is skipped once onStop or onDestroy has cleared the flag, or once the activity is
        // destroyed.
        if (isActivityActive && !isDestroyed()) {
            SearchFragment searchFragment = SearchFragment.newInstance();
            searchFragment.setOnBoardingSearch(getIntent().getBooleanExtra(fromFavoriteStation, false));
            getFragmentManager().beginTransaction().replace(R.id.container, searchFragment).commit();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        isActivityActive = true;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isActivityActive = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        isActivityActive = false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * To properly handle back press when the user presses the clear search icon on the action bar.
     */
    private void searchViewTextChangeListener(SearchView searchView) {
        // Any detach of the SearchView from its window finishes the activity.
        searchView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {

            @Override
            public void onViewAttachedToWindow(View view) {
            }

            @Override
            public void onViewDetachedFromWindow(View view) {
                SearchActivity.this.finish();
            }
        });

        // Setting this listener replaces SearchView's default clear behaviour, so a tap closes the
        // screen instead of emptying the query.
        View closeButton = searchView.findViewById(R.id.search_close_btn);
        closeButton.setOnClickListener(view -> finish());
    }

    @Override
    public void closeKeyboard() {
        if (!didDimissKeyboard) {
            NRUtils.hideSoftKeyboard(this);
            didDimissKeyboard = true;
        }
    }
}
