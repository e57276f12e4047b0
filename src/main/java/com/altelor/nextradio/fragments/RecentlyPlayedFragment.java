/*
 * Shows the recently played events as a list page and hands item clicks to a presenter, which
 * calls back setList or displayCtaBottomSheet. Setup runs once views are injected and builds both
 * adapters and the presenter. The click stream's subscription lives in a CompositeDisposable that
 * is cleared on re-setup and on destroy. Each setList and each visibility gain flips the static
 * ReportingTracker.stopVisualReport flag. The CTA bottom sheet is shown only when the parent
 * fragment implements BottomSheetView.
 */
package com.altelor.nextradio.fragments;

import android.app.Fragment;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.altelor.core.objects.CTA;
import com.altelor.core.objects.NextRadioEventInfo;
import com.altelor.core.reporting.ReportingTracker;
import com.altelor.nextradio.NextRadioApplication;
import com.altelor.nextradio.R;
import com.altelor.nextradio.adapters.CtaListAdapter;
import com.altelor.nextradio.adapters.RecentlyPlayedListAdapter;
import com.altelor.nextradio.presenters.RecentlyPlayedPresenter;
import com.altelor.nextradio.views.BottomSheetView;
import com.altelor.nextradio.views.RecentlyPlayedView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_recently_played)
public class RecentlyPlayedFragment extends PagerFragment implements RecentlyPlayedView {

    @ViewById(R.id.recently_played_list)
    protected RecyclerView eventList;

    private RecentlyPlayedPresenter presenter;
    private List<NextRadioEventInfo> list;
    private RecentlyPlayedListAdapter adapter;
    private CtaListAdapter ctaAdapter;
    private BottomSheetView bottomSheetView;
    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    public static RecentlyPlayedFragment newInstance() {
        // Returns the generated subclass, which inflates the layout and binds eventList before
        // calling setup.
        return new RecentlyPlayedFragment_();
    }

    @Override
    public String getTitle() {
        return NextRadioApplication.getInstance().getString(R.string.fragment_title_recently_played);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @AfterViews
    public void setup(){
        // Setup can run again when views are rebuilt, so the old click subscription and the old
        // presenter are released first; otherwise each click would reach the presenter twice.
        compositeDisposable.clear();
        if(presenter != null) {
            presenter.teardown();
        }
        adapter = new RecentlyPlayedListAdapter(getActivity());
        compositeDisposable.add(adapter.getOnItemClickObservable()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(nextRadioEvent -> {
                            // presenter is assigned further down in this method, so it is set
                            // before any click can arrive.
                            presenter.onItemClicked(nextRadioEvent);
                        }, Throwable::printStackTrace)
        );
        eventList.setAdapter(adapter);
        eventList.setLayoutManager(new LinearLayoutManager(getActivity()));


        ctaAdapter = new CtaListAdapter(getActivity());

        presenter = new RecentlyPlayedPresenter();
        presenter.setView(this);

        // When the parent is not a BottomSheetView, bottomSheetView stays null and
        // displayCtaBottomSheet fills the adapter but shows nothing.
        Fragment parent = getParentFragment();
        if(parent instanceof BottomSheetView) {
            bottomSheetView = (BottomSheetView)parent;
        }
    }

    @Override
    public void setList(List<NextRadioEventInfo> list) {
        this.list = list;
        // Set true on every new list; it is reset to false only when the page becomes visible to
        // the user.
        ReportingTracker.stopVisualReport = true;
        updateData();
    }

    @Override
    public void displayCtaBottomSheet(NextRadioEventInfo item, List<CTA> ctaList) {
        ReportingTracker.SOURCE_NOW_DEFAULT = 12;
        // The event is set before the CTA list, and the adapter is reused for every click.
        ctaAdapter.setCurrentEvent(item);
        ctaAdapter.setList(ctaList);
        if(bottomSheetView != null) {
            bottomSheetView.setBottomSheetAdapter(ctaAdapter);
            bottomSheetView.displayBottomSheet();
        }
    }

    @Override
    public void onDestroy() {
        if (compositeDisposable != null) {
            compositeDisposable.clear();
        }
        if(presenter != null) {
            presenter.teardown();
        }

        super.onDestroy();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Becoming visible re-applies the last stored list, so a page that got data while hidden
        // shows it.
        if(isVisibleToUser) {
            ReportingTracker.stopVisualReport = false;
            updateData();
        }
    }

    public void updateData(){
        // A null or empty list leaves the adapter's current rows unchanged, so an empty result
        // never clears earlier entries.
        if(list != null && list.size()>0 )
            adapter.setList(list);
    }
}
