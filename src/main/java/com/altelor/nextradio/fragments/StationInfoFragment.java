/*
 * Pager page that lists a station's additional content in a RecyclerView, fed by a
 * StationInfoPresenter through the StationInfoView callbacks. The presenter pushes a header, the
 * event info and the content list. The fragment keeps the last list and event info so it can
 * refresh the adapter whenever the page becomes visible, and onDestroy tears the presenter down.
 */
package com.altelor.nextradio.fragments;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.altelor.core.objects.AdditionalContent;
import com.altelor.core.objects.NextRadioEventInfo;
import com.altelor.core.reporting.ReportingTracker;
import com.altelor.nextradio.NextRadioApplication;
import com.altelor.nextradio.R;
import com.altelor.nextradio.adapters.AdditionalContentListAdapter;
import com.altelor.nextradio.data.StationEventHeaderElement;
import com.altelor.nextradio.presenters.StationInfoPresenter;
import com.altelor.nextradio.views.StationInfoView;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_station_info)
public class StationInfoFragment extends PagerFragment implements StationInfoView {

    private static final String TAG = "StationInfoFragment";
    @ViewById(R.id.station_event_list)
    protected RecyclerView eventList;
    private AdditionalContentListAdapter adapter;
    private StationInfoPresenter presenter;
    private NextRadioEventInfo eventInfo;

    private List<AdditionalContent> list;
    public static StationInfoFragment newInstance() { return  new StationInfoFragment_(); }

    @Override
    public String getTitle() {
        return NextRadioApplication.getInstance().getString(R.string.fragment_title_station_info);
    }

    @AfterViews
    public void setup() {
            adapter = new AdditionalContentListAdapter(getActivity(), 11);
        eventList.setAdapter(adapter);
        eventList.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The adapter already exists at this point, so any callback arriving after setView has an
        // adapter to fill.
        presenter = new StationInfoPresenter();
        presenter.setView(this);
    }

    @Override
    public void onDestroy() {
        presenter.teardown();
        super.onDestroy();
    }



    @Override
    public void setListHeader(StationEventHeaderElement stationEventHeaderElement) {
        // Clearing first keeps at most one header in the adapter, however often the presenter
        // calls this.
        adapter.clearHeaders();
        adapter.addHeader(stationEventHeaderElement);
    }

    @Override
    public void setList(List<AdditionalContent> list) {
        this.list = list;
        // Uses whatever eventInfo was last set; if setEventInfo has not run yet, null is passed.
        adapter.setList(list,true, eventInfo);
    }

    @Override
    public void setEventInfo(NextRadioEventInfo info){ eventInfo = info;}

    public void updateData(){
        // A null or empty list is skipped, so a page shown before data arrives leaves the adapter
        // untouched. Otherwise the stored list is re-sent with ReportingTracker.stopVisualReport
        // as the second argument, where setList passes true.
        if(list == null || list.size() <= 0){
            return;
        }
        else {
            adapter.setList(list, ReportingTracker.stopVisualReport, eventInfo);
        }

    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser){
            updateData();
        }
    }


}
