/*
 * List element whose view type displays a progress spinner row.
 */
package com.altelor.nextradio.data;

public class ProgressElement extends ListElement {
    public ProgressElement() {
        super(VIEWTYPE_PROGRESS_SPINNER);
    }
}
