/*
 * Reports a postal code lookup result: the info, an invalid zip, or no network.
 */
package com.altelor.core.interfaces;

import com.altelor.core.objects.PostalCodeInfo;

public interface IPostalCodeInfoListener {
    void onPostalCodeInfoReceived(PostalCodeInfo info);
    void onInvalidZip();
    void onNetworkUnavailable();
}
