/*
 * Serves as an abstract base for event-list screens that fill a RecyclerView from the NREventList
 * event posted on the app's EventBus. Subclasses supply the dialog title, the empty-list text and
 * the liked-list flag, and they can override getList to narrow the events. The fragment is
 * registered on the bus only between onResume and onPause, and because the subscription is sticky
 * it receives the last posted list on each registration. The progress, empty and list layouts are
 * switched so that each display method leaves exactly one of them visible.
 */
package com.altelor.nextradio.fragments

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.altelor.core.objects.NextRadioEventInfo
import com.altelor.nextradio.NextRadioApplication
import com.altelor.nextradio.R
import com.altelor.nextradio.adapters.BaseListAdapter
import com.altelor.nextradio.adapters.EventListAdapter
import com.altelor.nextradio.adapters.viewholders.BaseViewHolder
import com.altelor.nextradio.data.EventElement
import com.altelor.nextradio.data.ListElement
import com.altelor.nextradio.nranalytics.AnalyticEvents
import com.altelor.nextradio.nranalytics.AnalyticHelper
import com.altelor.nextradio.ottos.NRDialogEvent
import com.altelor.nextradio.ottos.NREventList
import com.altelor.utils.AppPreferences

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

abstract class EventsListFragment : PagerFragment() {
    /**
     * Stays null until afterViews runs from onViewCreated; displayList dereferences it with !!, so
     * events must not be handled before the view exists.
     */
    private var eventAdapter: EventListAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_events_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        afterViews()
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun NREventsAvailable(event: NREventList) {
        // An event can arrive while the fragment is detached, and the view lookups below would
        // then fail, so such events are skipped.
        if (isAdded) {
            // A null list shows the no-data message, while a non-null empty list reaches
            // displayList and shows the subclass's emptyViewResource text.
            if (event.eventList == null) {
                displayEmptyView(R.string.eventlistfrag_no_data_available)
            } else {
                displayListFromNewListEvent(event)
            }
        }
    }

    private fun displayListFromNewListEvent(event: NREventList) {
        // The first liked list records the HAS_LIKES attribute, and the stored preference keeps
        // later events from recording it again.
        if (isLikedListFragment && !AppPreferences.getInstance().didLikedListAvailable()) {
            AppPreferences.getInstance().setIfLikedListAvailable(true)
            AnalyticHelper.getInstance().recordUserAttributes(AnalyticEvents.HAS_LIKES, true)

        }
        displayList(getList(event))
    }


    /**
     * The list layout is shown before the data is set, so an empty list briefly shows the list
     * layout before displayEmptyView replaces it.
     */
    protected fun displayList(list: List<NextRadioEventInfo>) {
        displayListViews()
        eventAdapter!!.setList(list)
        eventAdapter!!.notifyDataSetChanged()
        if (list.isEmpty()) {
            displayEmptyView()
        }
    }

    private fun displayListViews() {
        val emptyView = view?.findViewById<LinearLayout>(R.id.emptyLayout)
        if (emptyView != null) {
            emptyView.visibility = View.GONE
        }
        val listView = view?.findViewById<LinearLayout>(R.id.listViewLayout)
        if (listView != null) {
            listView.visibility = View.VISIBLE
        }
        val progressLayout = view?.findViewById<LinearLayout>(R.id.progressLayout)
        if (progressLayout != null) {
            progressLayout.visibility = View.GONE
        }
    }

    /**
     * The default returns the whole event list; NREventsAvailable has already ruled out null
     * before this is reached.
     */
    protected open fun getList(event: NREventList): List<NextRadioEventInfo> {
        return event.eventList
    }

    override fun onResume() {
        super.onResume()
        // Registering here is what triggers delivery of any sticky NREventList that is already on
        // the bus.
        NextRadioApplication.registerWithBus(this)
    }

    override fun onPause() {
        super.onPause()
        NextRadioApplication.unregisterWithBus(this)
    }

    internal fun afterViews() {
        eventAdapter = EventListAdapter(activity)
        val linearLayoutManager = LinearLayoutManager(activity)
        view?.findViewById<RecyclerView>(R.id.event_list)?.setHasFixedSize(true)
        view?.findViewById<RecyclerView>(R.id.event_list)?.layoutManager = linearLayoutManager
        view?.findViewById<RecyclerView>(R.id.event_list)?.adapter = eventAdapter
        // The adapter was assigned above, so !! cannot fail here.
        setClickListeners(eventAdapter!!)
    }

    private fun setClickListeners(eventAdapter: BaseListAdapter<NextRadioEventInfo>) {
        eventAdapter.setOnElementClickListener(object : BaseListAdapter.OnElementClickListener() {
            override fun onElementClicked(holder: BaseViewHolder<*>, item: ListElement, position: Int, type: Int) {
                onItemClick(item, type)

            }
        })
    }

    protected fun onItemClick(item: ListElement, type: Int) {
        // Only click type 5 opens the event dialog
        when (type) {
            // An anonymous NRDialogEvent carries the clicked event, its UFID and the subclass's
            // title and liked flag; items of this type must be EventElement or the cast throws.
            5 -> NextRadioApplication.postToBus(this, object : NRDialogEvent() {
                init {
                    val NREvent = (item as EventElement).event
                    UFID = NREvent.UFIDIdentifier
                    isFromLikedList = isLikedListFragment
                    dialogTitle = getString(titleResource)
                    mCurrentNREvent = NREvent
                }
            })
        }
    }

    /**
     * Unlike displayListViews, this uses !!, so it throws if the view or any of the four widgets
     * is missing.
     */
    private fun displayEmptyView(stringResource: Int = emptyViewResource) {
        view?.findViewById<LinearLayout>(R.id.emptyLayout)!!.visibility = View.VISIBLE
        view?.findViewById<LinearLayout>(R.id.listViewLayout)!!.visibility = View.GONE
        view?.findViewById<LinearLayout>(R.id.progressLayout)!!.visibility = View.GONE
        view?.findViewById<TextView>(R.id.unavailableTextView)!!.setText(stringResource)
    }

    /**
     * The progress view stays up until an event arrives and displayList or displayEmptyView
     * replaces it.
     */
    protected fun displayProgressView() {
        view?.findViewById<LinearLayout>(R.id.progressLayout)!!.visibility = View.VISIBLE
        view?.findViewById<LinearLayout>(R.id.emptyLayout)!!.visibility = View.GONE
        view?.findViewById<LinearLayout>(R.id.listViewLayout)!!.visibility = View.GONE
    }

    protected abstract val titleResource: Int

    protected abstract val emptyViewResource: Int

    /**
     * Turns on the one-time HAS_LIKES recording and is copied into the dialog event as
     * isFromLikedList.
     */
    protected abstract val isLikedListFragment: Boolean
}
