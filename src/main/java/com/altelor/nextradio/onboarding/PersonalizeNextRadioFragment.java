/*
 * Screen fragment for personalize that drives its UI through PersonalizeView callbacks from a
 * PersonalizePresenter. afterView hides the Discover parts of the shared layout, creates the
 * presenter over StationManager.INSTANCE and attaches this fragment and a LocationViewDisplayer to
 * it. It then sets up a three-page pager whose adapter records each live page in a SparseArray.
 * Button clicks and swipes both change the pager's current item, and page changes are reported to
 * presenter.updateViewOnSwipe. Presenter updates reach a page either by tab index or through the
 * current item, and are dropped when that page has no view yet. onStop clears the presenter and
 * onDestroyView detaches it.
 */
package com.altelor.nextradio.onboarding;

import android.support.constraint.ConstraintLayout;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altelor.core.objects.Location;
import com.altelor.nextradio.NextRadioSDKWrapperProvider;
import com.altelor.nextradio.R;
import com.altelor.nextradio.data.ListElement;
import com.altelor.nextradio.data.StationManager;
import com.altelor.nextradio.nranalytics.AnalyticEvents;
import com.altelor.nextradio.nranalytics.AnalyticHelper;
import com.altelor.nextradio.presenters.PersonalizePresenter;
import com.altelor.nextradio.util.ActivityHelper;
import com.altelor.nextradio.views.PersonalizeView;
import com.altelor.sdk.androidSDK.NextRadioAndroid;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

import java.util.List;

/**
 * Personalize: artists (paged), genres and the local stations, one PersonalizeDetailFragment page
 * each (0, 1, 2, the presenter's tab indexes), chosen with the three buttons or by swiping.
 */
@EFragment(R.layout.fragment_personalize_next_radio)
public class PersonalizeNextRadioFragment extends Fragment implements PersonalizeView {

    /**
     * Pager positions. They must match the presenter's tab indexes and the adapter's count of 3.
     */
    private static final int ARTISTS = 0;
    private static final int GENRES = 1;
    private static final int STATIONS = 2;

    @ViewById(R.id.personalizeParentLayout)
    CoordinatorLayout parentLayout;
    @ViewById(R.id.personalizeLocalStationButton)
    ImageView localStationButton;
    @ViewById(R.id.personalizeArtistButton)
    ImageView artisitButton;
    @ViewById(R.id.personalizeGenreButton)
    ImageView genreButton;
    @ViewById(R.id.personalizeAppBarLayout)
    AppBarLayout appBarLayout;
    @ViewById(R.id.personalizeSubTitle)
    TextView subTitle;
    @ViewById(R.id.personalizeSearchEditText)
    EditText searchEditText;
    @ViewById(R.id.personalizeTabSearchEditText)
    EditText tabSearchEditText;
    @ViewById(R.id.personalizeSearchPrompt)
    LinearLayout searchPrompt;
    @ViewById(R.id.personalizeStationTabLayout)
    TabLayout tabLayout;
    @ViewById(R.id.personalizeButtonLinearLayout)
    ConstraintLayout buttonsLinearLayout;
    @ViewById(R.id.personalizeTabSearchLayout)
    LinearLayout personalizeTabSerachLayout;
    @ViewById(R.id.personalizeViewPager)
    OnBoardingViewPager personalizeViewPager;
    @ViewById(R.id.personalizeCollapsingToolbar)
    CollapsingToolbarLayout personalizeCollapsingToolbar;
    @ViewById(R.id.personalizeCollapsingToolbarLinearLayout)
    LinearLayout personalizeLinearLayout;
    @ViewById(R.id.personalizeNestedScrolllView)
    NestedScrollView personalizeScrollView;
    @ViewById(R.id.listen_now_button)
    Button listen_now_button;

    /**
     * Set in afterView and null before it. onStop and onDestroyView check for null, but the click
     * and permission handlers below assume afterView has run.
     */
    private PersonalizePresenter presenter;
    private LocationViewDisplayer locationViewDisplayer;
    /**
     * Live pages keyed by pager position: added in instantiateItem, removed in destroyItem. page()
     * reads from here.
     */
    private final SparseArray<PersonalizeDetailFragment> pages = new SparseArray<>();

    @AfterViews
    public void afterView() {
        // The layout is shared with the Discover page: this screen shows its own block and hides
        // Discover's bar, pager and save button.
        ((View) personalizeViewPager.getParent()).setVisibility(View.VISIBLE);
        parentLayout.findViewById(R.id.appBarLayout).setVisibility(View.GONE);
        personalizeScrollView.setVisibility(View.GONE);
        parentLayout.findViewById(R.id.buttonSave).setVisibility(View.GONE);
        locationViewDisplayer = new LocationViewDisplayer(getActivity());
        presenter = new PersonalizePresenter(StationManager.INSTANCE);
        presenter.attachLocalStationView(locationViewDisplayer);
        presenter.attachOnBoardingView(this);
        // The presenter gets the current permission state before any page starts loading.
        presenter.setLocationPermissionDeny(locationViewDisplayer.hasLocationPermission());

        // With three pages, a limit of 2 on each side keeps all three alive whichever one is
        // shown, so updates aimed at a page that is off screen still find it in pages.
        personalizeViewPager.setOffscreenPageLimit(2);
        personalizeViewPager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Called only when the state adapter has no fragment for this position. The
                // position tells the new page which tab it serves.
                return PersonalizeDetailFragment.newInstance(position);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // super.instantiateItem can return a fragment restored from saved state without
                // calling getItem, so recording the page here covers both fresh and restored
                // pages.
                PersonalizeDetailFragment page = (PersonalizeDetailFragment) super.instantiateItem(container, position);
                pages.put(position, page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removed before the superclass destroys the fragment, so page() never returns a
                // page that is being torn down.
                pages.remove(position);
                super.destroyItem(container, position, object);
            }

            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // Position 0 gives the artists title, 1 genres, and any other position the local
                // stations title.
                return getString(position == ARTISTS ? R.string.personalize_artists
                        : position == GENRES ? R.string.personalize_genres : R.string.personalize_local_stations);
            }
        });
        // The tabs take their labels from getPageTitle and follow the pager's selection.
        tabLayout.setupWithViewPager(personalizeViewPager);
        personalizeViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Fires for swipes, for button clicks and for setTabIndex when it moves the pager.
                // It does not fire for the page shown first, which is why the post below exists.
                presenter.updateViewOnSwipe(position);
            }
        });
        // The first page (artists) loads once its page view exists.
        personalizeViewPager.post(() -> presenter.updateViewOnSwipe(personalizeViewPager.getCurrentItem()));
    }

    @Override
    public void onStop() {
        super.onStop();
        if (presenter != null) {
            // Runs on every stop, not only when the fragment is removed.
            presenter.clear();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (presenter != null) {
            presenter.detachViews();
        }
    }

    @Click(R.id.personalizeGenreButton)
    public void onGenereClicked() {
        // The buttons only move the pager. The presenter learns of the change through
        // onPageSelected, and the button states follow from there.
        personalizeViewPager.setCurrentItem(GENRES);
    }

    @Click(R.id.personalizeArtistButton)
    public void onArtistClicked() {
        personalizeViewPager.setCurrentItem(ARTISTS);
    }

    @Click(R.id.personalizeLocalStationButton)
    public void onLocalStationClicked() {
        personalizeViewPager.setCurrentItem(STATIONS);
    }

    @Click(R.id.listen_now_button)
    public void onListenNowClicked() {
        AnalyticHelper.getInstance().recordAnalyticsEvent(AnalyticEvents.onboardingSlidesListenNow);
        // The second argument tells the helper whether favourite stations are already available.
        ActivityHelper.finishUpStationSelection(getActivity(), false,
                NextRadioAndroid.getInstance().getStationManager().isFavStationsAvailable());
    }

    @Click(R.id.whatIsNextRadioButton)
    public void onWhatIsNextRadioClicked() {
        ActivityHelper.navigateToSlides(getActivity(), false);
    }

    public void onLocationPermissionRequested(boolean accepted) {
        // Forwards the permission result from the host. This assumes afterView has already created
        // the presenter.
        presenter.onPermissionCalledBack(accepted);
    }

    public void onAllowClicked() {
        presenter.onAllowClicked();
    }

    public void onTryAgainClicked() {
        // Retry applies to whichever page is currently shown.
        presenter.onTryAgainClicked(personalizeViewPager.getCurrentItem());
    }

    public void onLocationSelected(Location mCurrLoc) {
        // The SDK wrapper stores the chosen location first, then the presenter reloads stations
        // for it.
        NextRadioSDKWrapperProvider.getInstance().setLocation(mCurrLoc);
        presenter.updateStationFromZipCodeDialog(mCurrLoc);
    }

    /**
     * The page at this tab index once its views exist, else null.
     */
    private PersonalizeDetailFragment page(int tabIndex) {
        // SparseArray.get returns null for a position that is not live.
        PersonalizeDetailFragment page = pages.get(tabIndex);
        // A page that has been instantiated but has not yet created its view, or has destroyed it,
        // counts as absent. For example, if updateGenreFragment arrives before the genres page has
        // a view, the list is dropped.
        return page != null && page.getView() != null ? page : null;
    }

    private PersonalizeDetailFragment currentPage() {
        return page(personalizeViewPager.getCurrentItem());
    }

    // ------------------------------------------------------------------ PersonalizeView

    /**
     * Location was granted: the stations page no longer asks for it.
     */
    @Override
    public void hideAllowTextView() {
        // Always targets the stations page, whichever tab is shown.
        PersonalizeDetailFragment page = page(STATIONS);
        if (page != null) page.hideAllowButton();
    }

    @Override
    public void showAllowTextView() {
        // Same as showPermissionLayout, so it acts only on the stations page.
        showPermissionLayout();
    }

    @Override
    public void artistButtonUnSelectedState() {
        artisitButton.setImageResource(R.drawable.ic_category_buttons_artist);
    }

    @Override
    public void artistButtonSelectedState() {
        artisitButton.setImageResource(R.drawable.ic_category_buttons_artist_selected);
    }

    @Override
    public void localStationButtonSelectedState() {
        // The stations button shows its state through setSelected, while the other two swap
        // drawables.
        localStationButton.setSelected(true);
    }

    @Override
    public void localStationButtonUnSelectedState() {
        localStationButton.setSelected(false);
    }

    @Override
    public void genreButtonUnSelectedState() {
        genreButton.setImageResource(R.drawable.ic_category_buttons_genre);
    }

    @Override
    public void genreButtonSelectedState() {
        genreButton.setImageResource(R.drawable.ic_category_buttons_genre_selected);
    }

    @Override
    public void updateArtistFragment(List<ListElement> elements) {
        PersonalizeDetailFragment page = page(ARTISTS);
        if (page != null) page.updateMainRecyclerView(elements);
    }

    @Override
    public void updateLocalStationFragment(List<ListElement> elements) {
        PersonalizeDetailFragment page = page(STATIONS);
        if (page != null) page.updateMainRecyclerView(elements);
    }

    @Override
    public void updateGenreFragment(List<ListElement> elements) {
        PersonalizeDetailFragment page = page(GENRES);
        if (page != null) page.updateMainRecyclerView(elements);
    }

    /**
     * Shows the tab's page and marks its button.
     */
    @Override
    public void setTabIndex(int tabIndex) {
        // Moves the pager only when needed. When it does move, onPageSelected reports the new
        // position to the presenter.
        if (personalizeViewPager.getCurrentItem() != tabIndex) {
            personalizeViewPager.setCurrentItem(tabIndex);
        }
        // For indexes 0 to 2, exactly one button ends up selected; any other index leaves all
        // three unselected. For example, setTabIndex(1) from page 0 moves to genres and marks only
        // the genre button.
        if (tabIndex == ARTISTS) artistButtonSelectedState(); else artistButtonUnSelectedState();
        if (tabIndex == GENRES) genreButtonSelectedState(); else genreButtonUnSelectedState();
        if (tabIndex == STATIONS) localStationButtonSelectedState(); else localStationButtonUnSelectedState();
    }

    @Override
    public void hideProgressBar() {
        // Acts on the current page, while showProgressBar takes an explicit index. If the user
        // swipes between the two calls, the hide goes to the new current page.
        PersonalizeDetailFragment page = currentPage();
        if (page != null) page.hideProgressBar();
    }

    @Override
    public void showProgressBar(int tabIndex) {
        PersonalizeDetailFragment page = page(tabIndex);
        if (page != null) page.showProgressBar();
    }

    @Override
    public void hideMainRecyclerView() {
        PersonalizeDetailFragment page = currentPage();
        // Like the other current-page methods, this does nothing until the shown page has a view.
        if (page != null) page.hideRecyclerView();
    }

    @Override
    public void showMainRecylcerView() {
        PersonalizeDetailFragment page = currentPage();
        if (page != null) page.showMainRecyclerView();
    }

    @Override
    public void showErrorLayout() {
        PersonalizeDetailFragment page = currentPage();
        // The error layout appears on the shown page, so onTryAgainClicked retries that same page.
        if (page != null) page.showErrorLayout();
    }

    @Override
    public void showPermissionLayout() {
        PersonalizeDetailFragment page = page(STATIONS);
        // The permission layout exists only on the stations page, so both show and hide target
        // index 2.
        if (page != null) page.showPermissionLayout();
    }

    @Override
    public void hidePremissionLayout() {
        PersonalizeDetailFragment page = page(STATIONS);
        if (page != null) page.hidePermissionLayout();
    }
}
