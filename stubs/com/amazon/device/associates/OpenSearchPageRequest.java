// Stand-in for the Amazon Mobile Associates SDK's com.amazon.device.associates.OpenSearchPageRequest (not
// served): a request to open the retail search page for a search term within a category.
package com.amazon.device.associates;

public class OpenSearchPageRequest {
    private final String category;
    private final String searchTerm;

    public OpenSearchPageRequest(String category, String searchTerm) {
        this.category = category;
        this.searchTerm = searchTerm;
    }

    public String getCategory() {
        return category;
    }

    public String getSearchTerm() {
        return searchTerm;
    }
}
