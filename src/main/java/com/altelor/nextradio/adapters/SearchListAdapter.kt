/*
 * Lists search results in groups, each under its own header. setLists rebuilds the list from a map
 * of group name to PersonalizeElement rows, and addHeader puts the formatted search text at the
 * top as a header. Each item row gets a SearchViewHolder wired to the report callback, and also to
 * the click callback when the context implements it. Header and subheader rows both use
 * HeaderViewHolder but inflate different layouts.
 */
package com.altelor.nextradio.adapters

import android.content.Context
import android.view.ViewGroup

import com.altelor.nextradio.R
import com.altelor.nextradio.adapters.viewholders.BaseViewHolder
import com.altelor.nextradio.adapters.viewholders.HeaderViewHolder
import com.altelor.nextradio.adapters.viewholders.SearchViewHolder
import com.altelor.nextradio.data.HeaderElement
import com.altelor.nextradio.data.PersonalizeElement

import java.util.HashMap
import java.util.Locale

class SearchListAdapter(
        private val context: Context,
        private val searchItem: SearchViewHolder.ReportSearchItem,
        private val isFrom: Int):BaseListAdapter<PersonalizeElement>(context) {

    override fun createItemViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<*> {
        val view = layoutInflater.inflate(R.layout.list_item_search, parent, false)
        val viewHolder = SearchViewHolder(view, isFrom)
        // The click callback is attached only when the hosting context implements
        // OnSearchItemClicked; otherwise rows are built without one.
        if(context is SearchViewHolder.OnSearchItemClicked) {
            viewHolder.setSearchItemClicked(context)
        }
        viewHolder.setReportSearchItem(searchItem)
        return viewHolder
    }

    override fun createHeaderViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<*> {
        val view = layoutInflater.inflate(R.layout.list_header_search, parent, false)
        return HeaderViewHolder(view)
    }
    override fun createSubHeaderViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<*> {
        val view = layoutInflater.inflate(R.layout.list_subheader_search, parent, false)
        return HeaderViewHolder(view)
    }
    override fun bindListItem(holder: BaseViewHolder<*>, position: Int) {
        val element = getItem(position) as PersonalizeElement
        val vHolder = holder as SearchViewHolder
        vHolder.bind(element)
    }

    override fun addHeader(searchText: String) {
        val headerFormat = context.getString(R.string.search_header_format)
        // Locale.US fixes the locale used to fill the format, so the header text does not change
        // with the device locale.
        val fullHeader = String.format(Locale.US,headerFormat, searchText)
        clearHeaders()
        super.addHeader(fullHeader)
        notifyDataSetChanged()
    }

    fun setLists(allLists: HashMap<String, List<PersonalizeElement>>?) {
        clear()
        // A null or empty map leaves the list cleared and returns before the notifyDataSetChanged
        // at the end of this method.
        if(allLists == null || allLists.isEmpty()) {
            return
        }
        var headerText: String
        // Keys come in HashMap iteration order, not insertion order, so related groups can appear
        // in any order; e.g. keys rock and Station yield the header Stations related to "rock" and
        // its rows, then the Station header and its rows.
        for(key in allLists.keys) {
            if(key != "Station") {
                headerText = "Stations related to \"$key\""
                addStationHeader(headerText)
                // A key mapped to null still gets its header but adds no rows.
                if (allLists[key] != null) {
                    list.addAll((allLists[key]!!))
                }
            }
        }
        // Direct station matches are listed last
        headerText = "Station"
        if(allLists.containsKey(headerText)) {
            addStationHeader(headerText)
            allLists[headerText]?.let { list.addAll(it) }
        }
        notifyDataSetChanged()
    }
    /**
     * Headers are added straight to list without notifying; setLists notifies once after all
     * groups are in.
     */
    private fun addStationHeader(title: String) {
        val headerElement = HeaderElement(title)
        list.add(headerElement)
    }
}
