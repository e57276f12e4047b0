package com.altelor.sdk.androidSDK.interfaces;

import android.app.Activity;
import android.app.Application;

/**
 * Gives SDK code access to the current Activity and the Application.
 */
public interface IActivityManager 
{
    /**
     * Returns the current activity.
     */
	public Activity getCurrentActivity();
	
	/**
	 * Returns application.
	 */
	public Application getCurrentApplication();

    /**
     * Sets the current activity.
     */
	public void setCurrentActivity(Activity activity);
}
