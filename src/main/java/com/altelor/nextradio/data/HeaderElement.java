/*
 * Header row with a title and an optional subtitle; every constructor chains to ListElement with a
 * view type, using VIEWTYPE_HEADER when none is given.
 */
package com.altelor.nextradio.data;

/**
 * ListElement that defines a header in a list
 */
public class HeaderElement extends ListElement {
	public String title;
    public String subTitle;
    
    // Constructor
    HeaderElement() {
    	// Package-private; yields a header with a null title and null subtitle.
    	this(null);
    }

    // Constructor
    public HeaderElement(String title) {
    	this(title , VIEWTYPE_HEADER);
    }

    // Constructor
    public HeaderElement(String title ,  int viewtype) {
		super(viewtype);
		this.title = title;
	}
    
    public HeaderElement(String title, String subTitle , int viewtype) {
		super(viewtype);
		this.title = title;
        this.subTitle = subTitle;
	}
}
