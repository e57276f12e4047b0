/*
 * List-item element that holds one genre name for a row.
 */
package com.altelor.nextradio.data;

public class GenreElement extends ListElement {
    public String genre;

    public GenreElement(String genre) {
        super(VIEWTYPE_LISTITEM);
        this.genre = genre;
    }
}
