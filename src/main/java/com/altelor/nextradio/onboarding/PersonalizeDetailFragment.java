/*
 * Shows one page of the onboarding personalization pager as a three-column grid of list elements,
 * with separate error, permission and progress layouts toggled around it. The host activity fills
 * the grid through updateMainRecyclerView and switches layouts with the show/hide methods; Allow
 * and Try Again taps go back to that activity through PersonalizeDetailListener. Only the page
 * created with position 0 pages further. Its scroll listener requests the next artist page,
 * converts it with GenreArtistUtil and appends it, while currentPage and isLoading track progress.
 * Pending requests are kept in compositeDisposables and cleared when the fragment detaches.
 */
package com.altelor.nextradio.onboarding;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.altelor.nextradio.R;
import com.altelor.nextradio.adapters.DiscoverAdapter;
import com.altelor.nextradio.data.ListElement;
import com.altelor.utils.viewutils.PaginationScrollListener;
import com.altelor.sdk.androidSDK.NextRadioAndroid;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_personalize_detail)
public class PersonalizeDetailFragment extends Fragment {

    /**
     * Argument key under which newInstance stores the page position read in afterView.
     */
    private static final String POSITION = "position";
    DiscoverAdapter adapter;
    /**
     * Last artist page requested; 0 means only the list from updateMainRecyclerView is shown, so
     * the first scroll load asks for page 1.
     */
    int currentPage = 0;
    /**
     * True from the start of a page request until its success or error callback, and reported to
     * the scroll listener through isLoading().
     */
    boolean isLoading = false;
    GenreArtistUtil genreArtistUtil = new GenreArtistUtil();
    /**
     * Holds each page subscription so onDetach can drop them together.
     */
    final CompositeDisposable compositeDisposables = new CompositeDisposable();

    @ViewById(R.id.personalizeAllowTextView)
    TextView allowTextView;
    @ViewById(R.id.personalizePermissionTitleTextView)
    TextView permissionTitleTextView;
    @ViewById(R.id.personalizeMainRecyclerView)
    RecyclerView mainRecyclerView;
    @ViewById(R.id.personalizeTryAgainTextView)
    TextView tryAgainTextView;
    @ViewById(R.id.personalizeErrorLayout)
    LinearLayout personalizeErrorLayout;
    @ViewById(R.id.personalizePermissionLayout)
    LinearLayout personalizePermissionLayout;
    @ViewById(R.id.personalizeProgressBar)
    ProgressBar progressBar;

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing disposes pending requests so their callbacks cannot touch the adapter or call
        // getActivity() after the fragment has left its activity; clear rather than dispose keeps
        // the container usable for later adds.
        compositeDisposables.clear();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Leaving the page keeps the paging counter, so the next scroll-triggered load continues
        // after the pages already shown.
    }

    @Click(R.id.personalizeAllowTextView)
    public void onAllowClicked() {
        // An activity that does not implement the listener gets no callback, so the tap does
        // nothing.
        if (getActivity() instanceof PersonalizeDetailListener) {
            ((PersonalizeDetailListener) getActivity()).onAllowClicked();
        }
    }

    @Click(R.id.personalizeTryAgainTextView)
    public void onTryClicked() {
        if (getActivity() instanceof PersonalizeDetailListener) {
            ((PersonalizeDetailListener) getActivity()).tryAgainClicked();
        }
    }

    @AfterViews
    public void afterView() {
        adapter = new DiscoverAdapter(getActivity());
        mainRecyclerView.setAdapter(adapter);
        final GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        mainRecyclerView.setLayoutManager(layoutManager);

        // A missing key gives 0, so such a page gets the paging behaviour.
        int position = getArguments().getInt(POSITION, 0);
        if (position == 0) {
            // Only the paging page gets this lookup; other pages keep the default one-column span
            // for every item.
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // The last item fills the whole row and every other item takes one column,
                    // e.g. with 7 items positions 0 to 5 form two rows of three and position 6
                    // spans all 3 columns.
                    return (position == adapter.getItemCount() - 1)
                            ? layoutManager.getSpanCount()
                            : 1;
                }
            });


            mainRecyclerView.addOnScrollListener(new PaginationScrollListener(layoutManager) {
                @Override
                protected void loadMoreItems() {
                    // The counter moves before the request so the call below asks for the next
                    // page, e.g. 0 becomes 1 right after updateMainRecyclerView.
                    currentPage++;
                    // Set before the request starts so isLoading() reports true for the whole time
                    // it is in flight.
                    isLoading = true;
                    adapter.addFooterForLoading();
                    adapter.notifyDataSetChanged();
                    // Results are moved to the main thread because both callbacks change the
                    // adapter and show a Toast.
                    final Disposable disposable = genreArtistUtil.convertArtistListToPersonalizeElement(NextRadioAndroid.getInstance().getArtists(currentPage))
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(items -> {
                                // The footer is removed before the new items are appended, so they
                                // follow the existing items directly.
                                adapter.removeFooters();
                                isLoading = false;
                                adapter.getList().addAll(items);
                                adapter.notifyDataSetChanged();
                            }, error -> {
                                // Stepping back means the next scroll retries the same page, e.g.
                                // a failed page 3 leaves currentPage at 2 and the retry requests 3
                                // again.
                                currentPage--;
                                isLoading = false;
                                adapter.removeFooters();
                                adapter.notifyDataSetChanged();
                                error.printStackTrace();
                                Toast.makeText(getActivity(), "Unable to load more content, try again later", Toast.LENGTH_LONG).show();
                            });

                    compositeDisposables.add(disposable);

                }

                @Override
                public int getTotalPageCount() {
                    return GenreArtistUtil.Companion.getTotalPageNumber();
                }

                @Override
                public boolean isLastPage() {
                    // Paging counts as finished once the last requested page equals the total,
                    // e.g. with 4 pages in total, the page after loading page 4.
                    return currentPage == getTotalPageCount();
                }

                @Override
                public boolean isLoading() {
                    return isLoading;
                }
            });
        }
    }

    public void updateMainRecyclerView(List<ListElement> stations) {
        hideProgressBar();
        hideErrorLayout();
        showMainRecyclerView();
        // Resetting the counter makes the next scroll load start again from page 1 after a new
        // list replaces the old one.
        currentPage = 0;
        // The old elements are cleared before the new list is set, so nothing from earlier pages
        // or footers remains.
        adapter.clear();
        adapter.setListElements(stations);
        adapter.notifyDataSetChanged();
    }

    public void hideErrorLayout() {
        personalizeErrorLayout.setVisibility(View.GONE);
    }

    /**
     * Hides the grid, the permission layout and the progress bar, so only the error layout is
     * visible.
     */
    public void showErrorLayout() {
        personalizeErrorLayout.setVisibility(View.VISIBLE);
        mainRecyclerView.setVisibility(View.GONE);
        personalizePermissionLayout.setVisibility(View.GONE);
        hideProgressBar();
    }

    public void hideRecyclerView() {
        mainRecyclerView.setVisibility(View.GONE);
    }

    public void showMainRecyclerView() {
        mainRecyclerView.setVisibility(View.VISIBLE);
    }

    public void hidePermissionLayout() {
        personalizePermissionLayout.setVisibility(View.GONE);
    }

    /**
     * The grid is hidden first, so the permission layout replaces it rather than stacking beside
     * it.
     */
    public void showPermissionLayout() {
        hideRecyclerView();
        personalizePermissionLayout.setVisibility(View.VISIBLE);
    }

    public void hideAllowButton() {
        allowTextView.setVisibility(View.GONE);
        permissionTitleTextView.setVisibility(View.GONE);
    }

    /**
     * Reuses the permission layout with its Allow button and title hidden, so only the progress
     * bar shows inside it; hideProgressBar hides just the bar and leaves that layout visible.
     */
    public void showProgressBar() {
        hideRecyclerView();
        personalizePermissionLayout.setVisibility(View.VISIBLE);
        allowTextView.setVisibility(View.GONE);
        permissionTitleTextView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    public void hideProgressBar() {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Returns the PersonalizeDetailFragment_ subclass, whose afterView setup runs the view binding
     * and click handling used above, with the page position stored in the arguments.
     */
    public static PersonalizeDetailFragment_ newInstance(int position) {
        Bundle args = new Bundle();
        args.putInt(POSITION, position);
        PersonalizeDetailFragment_ personalizeDetailFragment_ = new PersonalizeDetailFragment_();
        personalizeDetailFragment_.setArguments(args);
        return personalizeDetailFragment_;
    }

    /**
     * Implemented by the host activity to receive the Allow and Try Again taps from this
     * fragment's layouts.
     */
    public interface PersonalizeDetailListener {
        void onAllowClicked();

        void tryAgainClicked();
    }
}
