/*
 * View contract for a search screen: it sets grouped result lists and shows or hides the list,
 * no-results, prompt, done and loading views.
 */
package com.altelor.nextradio.views

import com.altelor.nextradio.data.PersonalizeElement
import java.util.HashMap

interface SearchView {

    /**
     * Results are grouped by String key, and the whole map may be null.
     */
    fun setLists(stationList: HashMap<String, List<PersonalizeElement>>?)

    fun displayList()

    fun hideList()

    fun displayNoResultsView(search: String)

    fun hideNoResultsView()

    fun displaySearchPrompt()

    fun hideSearchPrompt()

    fun showDoneLayout()

    fun hideDoneLayout()

    fun displayLoadingView()

    fun hideLoadingView()

    /**
     * Returns a Boolean flag supplied by the implementation.
     */
    fun fromOnBoarding(): Boolean
}
