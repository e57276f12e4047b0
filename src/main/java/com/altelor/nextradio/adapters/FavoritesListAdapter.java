/*
 * Builds the favorites screen's station list from one flat list of stations, split into three
 * groups in a fixed order: favorited local stations, favorited non-local stations, then
 * non-favorited stations shown as recommendations. setList clears the adapter, filters the input
 * into the three groups, and adds a subheader followed by that group's stations for each non-empty
 * group. On tablets each header row and each group is padded with blank header elements to a
 * multiple of three entries, so the next group starts on a fresh row of three. The footer is added
 * once in the constructor, and the item layout depends on the device.
 */
package com.altelor.nextradio.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.altelor.core.objects.StationInfo;
import com.altelor.nextradio.R;
import com.altelor.nextradio.adapters.viewholders.AddToFavoriteFooterViewHolder;
import com.altelor.nextradio.adapters.viewholders.BaseStationsViewHolder;
import com.altelor.nextradio.adapters.viewholders.BaseViewHolder;
import com.altelor.nextradio.data.HeaderElement;
import com.altelor.nextradio.data.ListElement;
import com.altelor.nextradio.data.StationManager;
import com.altelor.utils.AppUsageProperties;
import com.altelor.utils.PermissionUtil;

import io.reactivex.Observable;

import java.util.List;

public class FavoritesListAdapter extends BaseStationListAdapter {

    private final Context context;
    private String lastHeaderTitle;
    private ListElement paddingView;

    public FavoritesListAdapter(Context context) {
        super(context);

        this.context = context;

        addFooter(new ListElement(ListElement.VIEWTYPE_FOOTER));
    }

    @Override
    protected BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {

        // Amazon devices and Lollipop get the layout variant without blur; all other devices get
        // the standard layout, and both use the same view holder.
        if (AppUsageProperties.getInstance().isAmazonDevice() || AppUsageProperties.getInstance().isCurrentOSLollipop()) {
            View view = getLayoutInflater().inflate(R.layout.list_item_redesign_station_favorite_with_out_blur, parent, false);
            return new BaseStationsViewHolder(view);
        }
        View view = getLayoutInflater().inflate(R.layout.list_item_redesign_station_favorite, parent, false);
        return new BaseStationsViewHolder(view);
    }

    @Override
    public void setList(List<StationInfo> list) {
        // Resetting lastHeaderTitle to "" means the first header of each rebuild is never treated
        // as a repeat of the previous rebuild's header.
        super.clear();
        lastHeaderTitle = "";

        // Each station lands in exactly one group: favorited and local, favorited and not local,
        // or not favorited. Each group keeps the input order.
        List<StationInfo> localList = pullLocalList(list);
        List<StationInfo> streamList = pullStreamOnlyList(list);
        List<StationInfo> recommendedList = pullRecommendedOnlyList(list);

        // One shared blank element is reused for every padding slot in this rebuild, so the same
        // instance can appear in the list several times.
        paddingView = new HeaderElement("");

        // The call order here sets the display order: local, then stream, then recommended.
        getLocalList(localList);
        getStreamList(streamList);
        getRecommendedList(recommendedList);

        notifyDataSetChanged();
    }

    private void getLocalList(List<StationInfo> localList) {
        if (localList.size() > 0) {
            this.addLocalHeader();

            for (StationInfo station : localList) {
                addItem(station);
            }
        }

        // Padding is computed even for an empty group, but a size of 0 gives 0 padding items, so
        // nothing is added.
        adjustTabletPadding(localList);
    }

    private void getStreamList(List<StationInfo> streamList) {
        if (streamList.size() > 0) {
            this.addStreamOnlyHeader();

            for (StationInfo station : streamList) {
                addItem(station);
            }
        }
        adjustTabletPadding(streamList);
    }

    private void getRecommendedList(List<StationInfo> recommendedList) {
        if (recommendedList.size() > 0) {
            this.addRecommendedHeader();

            for (StationInfo station : recommendedList) {
                addItem(station);
            }
        }
        adjustTabletPadding(recommendedList);
    }

    private void adjustTabletPadding(List<StationInfo> list) {//NOSONAR
        if (AppUsageProperties.isTablet) {
            int paddingItemsQuantity = getPaddingViewSize(list);

            for (int i = 0; i < paddingItemsQuantity; i++) {
                getList().add(paddingView);
            }
        }
    }

    private int getPaddingViewSize(List<StationInfo> list) {
        // Fills the group's last row up to three cells, for example 4 stations gives 4 % 3 = 1 and
        // adds 2 padding items, 6 stations adds 0, and 0 stations adds 0.
        return list.size() % 3 > 0 ? 3 - list.size() % 3 : 0;
    }

    private List<StationInfo> pullLocalList(List<StationInfo> list) {
        // blockingGet returns at once here because the source is a plain in-memory Iterable with
        // no scheduler.
        return Observable.fromIterable(list)
                .filter(stationInfo -> stationInfo.isLocal && stationInfo.isFavorited)
                .toList()
                .blockingGet();
    }

    private List<StationInfo> pullStreamOnlyList(List<StationInfo> list) {
        return Observable.fromIterable(list)
                .filter(stationInfo -> !stationInfo.isLocal && stationInfo.isFavorited)
                .toList()
                .blockingGet();
    }

    private List<StationInfo> pullRecommendedOnlyList(List<StationInfo> list) {
        return Observable.fromIterable(list)
                .filter(stationInfo -> !stationInfo.isFavorited)
                .toList()
                .blockingGet();
    }

    private void addLocalHeader() {
        String title = getTitle(context.getResources().getString(R.string.title_header_local_favorites));

        // Local and stream headers can both resolve to the same generic title through getTitle. In
        // that case the stream header is skipped and stream stations continue directly under the
        // local header.
        if (isLastHeaderIsSame(title)) {
            return;
        }

        if (AppUsageProperties.isTablet) {
            addPaddingAndTitleForTablet(title, null);
        } else {
            HeaderElement header = new HeaderElement(title, ListElement.VIEWTYPE_SUBHEADER);
            getList().add(header);
        }
    }

    private void addStreamOnlyHeader() {
        String title = getTitle(context.getResources().getString(R.string.title_header_stream_favorites));


        if (isLastHeaderIsSame(title)) {
            return;
        }

        if (AppUsageProperties.isTablet) {
            addPaddingAndTitleForTablet(title, null);
        } else {
            HeaderElement header = new HeaderElement(title, ListElement.VIEWTYPE_SUBHEADER);
            getList().add(header);
        }
    }

    private void addRecommendedHeader() {
        // The recommended header skips getTitle and the repeat check, so it is added whenever that
        // group is non-empty and leaves lastHeaderTitle unchanged.
        String title = context.getResources().getString(R.string.title_header_recommended_stations);
        String subtitle = context.getResources().getString(R.string.stations_you_might_like);

        if (AppUsageProperties.isTablet) {
            addPaddingAndTitleForTablet(title, subtitle);
        } else {
            HeaderElement header = new HeaderElement(title, subtitle, ListElement.VIEWTYPE_SUBHEADER);
            getList().add(header);
        }
    }

    private String getTitle(String tvTitle) {
        // If location permission is not granted and StationManager reports no local stations, both
        // favorite groups use the generic favorites string instead of their own titles.
        return !PermissionUtil.getInstance().isLocationPermissionGranted(context) && StationManager.INSTANCE.isNoLocalStations()
                ? context.getResources().getString(R.string.favorites) : tvTitle;
    }

    private boolean isLastHeaderIsSame(String title) {
        // Returns true only when a non-empty previous title equals this one. The title is recorded
        // in both cases, so the check always compares against the most recent favorites header.
        if (lastHeaderTitle.isEmpty() || !lastHeaderTitle.equals(title)) {
            lastHeaderTitle = title;
            return false;
        }

        lastHeaderTitle = title;
        return true;
    }

    private void addPaddingAndTitleForTablet(String title, String subtitle) {

        HeaderElement header = new HeaderElement(title, ListElement.VIEWTYPE_SUBHEADER);
        if (subtitle != null) {
            header = new HeaderElement(title, subtitle, ListElement.VIEWTYPE_SUBHEADER);
        }
        getList().add(header);

        HeaderElement paddingForGrid = new HeaderElement("", ListElement.VIEWTYPE_SUBHEADER);
        // The loop runs for i = 1 and 2, adding two blank subheader cells after the title so the
        // header fills a whole row of three.
        for (int i = 1; i < 3; i++) {
            getList().add(paddingForGrid);
        }
    }

    @Override
    protected BaseViewHolder createFooterViewHolder(ViewGroup parent, int viewType) {
        View view = getLayoutInflater().inflate(R.layout.list_footer_station_favorite, parent, false);
        return new AddToFavoriteFooterViewHolder(view);
    }
}
