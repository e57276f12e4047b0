// Stand-in for the Amazon Mobile Associates SDK's com.amazon.device.associates.LinkService (not served).
package com.amazon.device.associates;

public interface LinkService {
    void openRetailPage(OpenSearchPageRequest request);
}
