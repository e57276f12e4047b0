/*
 * Contract the search screen implements: callers toggle the prompt, loading, no-results, error,
 * done and list layouts, supply results grouped in a map keyed by string, and ask whether the
 * search was opened from onboarding.
 */
package com.altelor.nextradio.views;

import com.altelor.nextradio.data.PersonalizeElement;

import java.util.HashMap;
import java.util.List;

public interface SearchView {

    boolean isFromOnboarding();

    void disableStreamListItems();

    void setLists(HashMap<String, List<PersonalizeElement>> list);

    void displaySearchPrompt();

    void hideSearchPrompt();

    void displayLoadingView();

    void hideLoadingView();

    void displayNoResultsView(String query);

    void hideNoResultsView();

    void displaySearchError();

    void showDoneLayout();

    void hideDoneLayout();

    void hideList();

    void displayList();

}
