/*
 * Gives every list in the app one RecyclerView adapter that shows three lists in order: header
 * elements, data elements, then footer elements. getItem turns an adapter position into the right
 * list and index. getItemViewType reads the element's own view type, which picks the view holder
 * to create in onCreateViewHolder and the bind method to call in onBindViewHolder. Subclasses
 * supply item rows through createItemViewHolder and bindListItem and may replace the header,
 * footer and ad hooks. Click and long-click events go to one shared OnElementClickListener, which
 * is read when the event happens.
 */
package com.altelor.nextradio.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.altelor.nextradio.R;
import com.altelor.nextradio.adapters.viewholders.AdViewHolder;
import com.altelor.nextradio.adapters.viewholders.BaseViewHolder;
import com.altelor.nextradio.adapters.viewholders.HeaderViewHolder;
import com.altelor.nextradio.data.AdElement;
import com.altelor.nextradio.data.HeaderElement;
import com.altelor.nextradio.data.ListElement;
import com.altelor.nextradio.data.StationElement;

import java.util.ArrayList;
import java.util.List;

/**
 * All list adapters for the app should extend this adapter.
 *
 * All list data elements on every list should be an extension
 * of the ListElement class
 *
 */
public abstract class BaseListAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {

    private Context context;

    /**
     * Adapter positions run over headers first, then data, then footers. Only data is touched by
     * clear, setListElements and the remove methods.
     */
    private List<ListElement> data = new ArrayList<>();
    private List<HeaderElement> headers = new ArrayList<>();
    private List<ListElement> footers = new ArrayList<>();

    private final LayoutInflater layoutInflater;

    /**
     * Read at event time, not at holder creation, so a listener set after rows exist still
     * receives their clicks.
     */
    private OnElementClickListener clickListener;

    public BaseListAdapter(Context context) {
        super();
        this.context = context;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void clear() {
        data.clear();
    }

    /**
     * Returns the ListElement at this position in the list
     * @param position  position of item
     * @return listElement  position of item adjusting for the headers and footers
     */
    public
    ListElement getItem(int position) {

        ListElement listElement;

        // With 2 headers, 5 data items and 1 footer, positions 0–1 are headers, 2–6 map to data
        // 0–4, and position 7 maps to footer 7 − 5 − 2 = 0.
        if (position < headers.size()) {
            listElement = headers.get(position);
        } else if (position >= headers.size() + data.size()) {

            int itemPosition = position - data.size() - headers.size();
            listElement = footers.get(itemPosition);
        } else {
            int itemPosition = position - headers.size();
            listElement = data.get(itemPosition);
        }

        return listElement;
    }

    @Override
    public int getItemCount() {
        // An empty data list gives 0 rows even when headers or footers exist. Subclasses that must
        // show headers alone override this count.
        if (data.size() == 0) return 0;
        return data.size() + headers.size() + footers.size();
    }

    public void setOnElementClickListener(OnElementClickListener listener) {
        clickListener = listener;
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        BaseViewHolder baseViewHolder;
        // Every data, list-item or custom view type must be handled here; any other value throws.
        // The footer hook throws too unless a subclass overrides it.
        switch (viewType) {
            case ListElement.VIEWTYPE_HEADER:
                baseViewHolder = createHeaderViewHolder(parent, viewType);
                break;
            case ListElement.VIEWTYPE_SUBHEADER:
                baseViewHolder = createSubHeaderViewHolder(parent, viewType);
                break;
            case ListElement.VIEWTYPE_FOOTER:
                baseViewHolder = createFooterViewHolder(parent, viewType);
                break;
            case ListElement.VIEWTYPE_AD:
                baseViewHolder = createAdViewHolder(parent, viewType);
                break;
            case ListElement.VIEWTYPE_LISTITEM:
            case ListElement.VIEWTYPE_LIST_ITEM_WITH_NO_BLUR:
            case ListElement.VIEWTYPE_LIST_ITEM_WITH_BT:
            case ListElement.VIEWTYPE_LIST_ITEM_FAV_LIST:
                baseViewHolder = createItemViewHolder(parent, viewType);
                break;
            case ListElement.VIEWTYPE_PROGRESS_SPINNER:
                baseViewHolder = createProgressSpinnerHolder(parent, viewType);
                break;
            case ListElement.VIEWTYPE_SUBHEADER_ONBOARDING:
                baseViewHolder = createSubHeaderOnBoardingViewHolder(parent, viewType);
                break;
            case ListElement.VIEWTYPE_PADDING:
               baseViewHolder = createPaddingViewHolder(parent, viewType);
                break;
            default:
                throw new IllegalArgumentException("View type not supported for list");
        }

        attachClickListener(baseViewHolder, viewType);

        return baseViewHolder;

    }

    void attachClickListener(BaseViewHolder baseViewHolder, int viewType) {

        final BaseListAdapter adapter = this;

        // The position is looked up when the click happens, so it matches the row's place at that
        // moment rather than at creation.
        baseViewHolder.setOnClickListener(v -> {

            if (clickListener != null) {
                int position = baseViewHolder.getHolderPosition();
                clickListener.onElementClicked(baseViewHolder, baseViewHolder.item, position, viewType);
            }
        });

        // The adapter is notified before the callback runs. The method returns true, consuming the
        // long press, only when a listener is set.
        baseViewHolder.setOnLongClickListener(v -> {

            if (clickListener != null) {

                int position = baseViewHolder.getAdapterPosition();
                adapter.notifyDataSetChanged();
                clickListener.onElementLongClicked(baseViewHolder, baseViewHolder.item, position, viewType);
                return true;
            }

            return false;
        });
    }

    private PaddingViewHolder createPaddingViewHolder(ViewGroup parent, int viewType) {
        View v = getLayoutInflater().inflate(R.layout.list_padding_for_ads_in_events, parent, false);
        return new PaddingViewHolder(v);
    }

    protected BaseViewHolder createHeaderViewHolder(ViewGroup parent, int viewType) {
        View itemView = getLayoutInflater().inflate(R.layout.list_header, parent, false);
        return new HeaderViewHolder(itemView);
    }

    protected BaseViewHolder createSubHeaderViewHolder(ViewGroup parent, int viewType) {
        View itemView = getLayoutInflater().inflate(R.layout.list_subheader, parent, false);
        return new HeaderViewHolder(itemView);
    }

    private BaseViewHolder createSubHeaderOnBoardingViewHolder(ViewGroup parent, int viewType) {
        View itemView = getLayoutInflater().inflate(R.layout.list_subheader_on_boarding, parent, false);
        return new HeaderViewHolder(itemView);
    }

    /**
     * Only the most recently created ad holder is kept, so unBindAdViewListener reaches that one
     * alone.
     */
    AdViewHolder adViewHolder; // kept so the ad can be unbound later

    protected BaseViewHolder createAdViewHolder(ViewGroup parent, int viewType) {
        View v = getLayoutInflater().inflate(R.layout.list_ad, parent, false);
        adViewHolder = new AdViewHolder(v);
        return adViewHolder;
    }

    /**
     * Any list that adds footers must override this; the base version only throws.
     */
    protected BaseViewHolder createFooterViewHolder(ViewGroup parent, int viewType) {
        throw new RuntimeException("Must inherit createFooterViewHolder in order to support list footers");
    }

    private BaseViewHolder createProgressSpinnerHolder(ViewGroup parent, int viewType) {
        View v = getLayoutInflater().inflate(R.layout.list_progress_spinner, parent, false);
        return new HeaderViewHolder(v);
    }

    abstract BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType);

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        // The holder's own view type picks the bind method. Progress-spinner and padding rows fall
        // to the default and get no binding.
        switch (holder.getItemViewType()) {
            case ListElement.VIEWTYPE_HEADER:
                bindHeader(holder, position);
                break;
            case ListElement.VIEWTYPE_SUBHEADER_ONBOARDING:
            case ListElement.VIEWTYPE_SUBHEADER:
                bindSubHeader(holder, position);
                break;
            case ListElement.VIEWTYPE_FOOTER:
                bindFooter(holder, position);
                break;
            case ListElement.VIEWTYPE_AD:
                bindAd(holder, position);
                break;
            case ListElement.VIEWTYPE_LISTITEM:
            case ListElement.VIEWTYPE_LIST_ITEM_WITH_NO_BLUR:
            case ListElement.VIEWTYPE_LIST_ITEM_WITH_BT:
            case ListElement.VIEWTYPE_LIST_ITEM_FAV_LIST:
                bindListItem(holder, position);
                break;
            default:
                break;
        }
    }

    protected void bindHeader(BaseViewHolder holder, int position) {
        HeaderElement headerElement = (HeaderElement) getItem(position);
        ((HeaderViewHolder) holder).bind(headerElement);
    }

    /**
     * A sub-header row whose element is not a HeaderElement is left as it was.
     */
    private void bindSubHeader(BaseViewHolder holder, int position) {
        Object listElement;
        if(getItem(position) instanceof HeaderElement) {
            listElement = (HeaderElement) getItem(position);
            ((HeaderViewHolder) holder).bind((HeaderElement) listElement);
        }
    }

    private void bindFooter(BaseViewHolder holder, int position) {
        holder.bind(getItem(position));
    }

    private void bindAd(BaseViewHolder holder, int position) {
        AdElement adElement = (AdElement) getItem(position);
        ((AdViewHolder) holder).bind(adElement);
    }

    public void unBindAdViewListener(){
        if (adViewHolder != null) {
            adViewHolder.unbindOldAdvertisement();
        }
    }

    protected abstract void bindListItem(BaseViewHolder holder, int position);

    /**
     * The id is the adapter position, so it changes whenever rows shift.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).getViewType();
    }

    /**
     * Only the onboarding sub-header type counts here; plain headers and sub-headers return false.
     */
    public boolean isHeader(int position) {
        return getItem(position).getViewType() == ListElement.VIEWTYPE_SUBHEADER_ONBOARDING;
    }

    /**
     * Each element goes through addElement, so a subclass override of it, such as the
     * currently-playing check in BaseStationListAdapter, runs for every element.
     */
    public void setListElements(List<ListElement> list) {

        data.clear();

        for (ListElement item : list) {
            addElement(item);
        }
        notifyDataSetChanged();
    }

    protected void addElement(ListElement element) {
        data.add(element);
    }

    /**
     * Rebuilds the data list from a copy so that each element passes through addElement again,
     * letting subclass logic rerun. It also refreshes the headphone fields of StationElements that
     * have a station. No notify call is made here, so rows keep their old drawing until something
     * notifies the adapter.
     */
    public void updateHeadPhonesState() {

        if (data.size() == 0) return;   // nothing to update

        List<ListElement> currentList = new ArrayList<>(data);
        data.clear();


        for (ListElement element: currentList) {

            // only update station elements
            if (!(element instanceof StationElement)) {
                addElement(element);
                continue;
            }

            StationElement stationElement = (StationElement) element;

            if(stationElement.station != null) {
                stationElement.headPhoneVisibility = stationElement.station.getHeadPhoneVisibility();
                stationElement.headPhoneResource = stationElement.station.getHeadPhoneResource();
            }

            addElement(stationElement);

        }

    }

    /**
     * add the list element at that position.
     * @param position
     * @param item
     */
    void addElement(int position, ListElement item) {
        // Inserts straight into the data list at a data index, not an adapter position. It skips
        // any override of the one-argument addElement.
        data.add(position, item);
    }

    /**
     * Returns the live data list. Callers that change it directly must call a notify method
     * themselves.
     */
    public List<ListElement> getList() {
        return data;
    }

    List<HeaderElement> getHeaders() {
        return headers;
    }

    List<ListElement> getFooters() {
        return footers;
    }

    /**
     * Get the adapter position (including headers) for a given list element
     * @param listElement   list element to get position of
     * @return int position of the given element, taking headers into account
     */
    int getPositionFor(ListElement listElement) {
        // An element missing from data gives indexOf −1, so the result is headers.size() − 1.
        // Callers check membership first, as notifyItemChanged(ListElement) does.
        return data.indexOf(listElement) + headers.size();
    }

    /**
     * Redraws the row of a header or list element (nothing when it is in neither).
     */
    public void notifyItemChanged(ListElement listElement) {
        // Headers come first, so a header's index in its own list is also its adapter position.
        // Footer elements are not searched and are never redrawn here.
        int position = headers.indexOf(listElement);
        if (position < 0 && data.contains(listElement)) {
            position = getPositionFor(listElement);
        }
        if (position >= 0) {
            notifyItemChanged(position);
        }
    }

    /**
     * None of the addHeader variants notifies the adapter; the new header shows at the next
     * redraw.
     */
    public void addHeader(int stringResId) {
        addHeader(context.getString(stringResId));
    }

    public void addHeader(String s) {
        addHeader(new HeaderElement(s));
    }

    public void addHeader(HeaderElement headerElement) {
        headers.add(headerElement);
    }

    void addFooter(ListElement listElement) {
        footers.add(listElement);
    }

    public LayoutInflater getLayoutInflater() {
        return layoutInflater;
    }

    void clearFooters() {
        footers.clear();
    }

    public void clearHeaders() {
        headers.clear();
    }

    public void removeItem(ListElement item) {
        getList().remove(item);
        notifyDataSetChanged();
    }

    /**
     * The position is an index into the data list, not an adapter position that counts headers.
     */
    public void removeItem(int position) {
        getList().remove(position);
        notifyDataSetChanged();
    }

    /**
     * Both callbacks have empty bodies, so a listener overrides only the events it needs.
     */
    public static abstract class OnElementClickListener {
        public void onElementClicked(BaseViewHolder v, ListElement element, int position, int viewType) {}
        public void onElementLongClicked(BaseViewHolder v, ListElement element, int position, int viewType) {}
    }

    /**
     * Holds the padding row created by createPaddingViewHolder; onBindViewHolder binds nothing to
     * it.
     */
    class PaddingViewHolder extends BaseViewHolder {
        PaddingViewHolder(View itemView) {
            super(itemView);
        }
    }
    
}
