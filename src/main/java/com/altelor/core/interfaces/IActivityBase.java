package com.altelor.core.interfaces;

import com.altelor.core.dependencies.IDatabaseAdapter;

/**
 * Shared activity constants. The DIALOG_ ids must stay distinct from each other;
 * DIALOG_SPECIFIC_SHARE (9991) sits far outside the 1–11 range the rest use. The LOCATION_ keys
 * are storage keys whose values equal their own names.
 */
public interface IActivityBase
{
	/**
	 * Small size type.
	 */
	int SIZETYPE_SMALL = 1;

	/**
	 * Medium size type.
	 */
	int SIZETYPE_MEDIUM = 2;

	/** Full dialog screen. */
	int DIALOG_FULL = 1;

	/** Details dialog. */
	int DIALOG_DI_DETAILS = 3;

	/** Fullsize graphic dialog. */
	int DIALOG_FULLSIZE_IMAGE = 4;

	/** Fullsize graphic dialog options. */
	int DIALOG_FULLSCREEN_OPTIONS = 5;

	/** Radio starting progress. */
	int DIALOG_RADIO_START_PROGRESS = 6;

	/** Download station progress. */
	int DIALOG_STATION_DOWNLOAD_PROGRESS = 7;

	/** Fullsize loading graphic dialog. */
	int DIALOG_FULLSIZE_IMAGE_LOADER = 8;

	/** Specific share dialog. */
	int DIALOG_SPECIFIC_SHARE = 9991;

	/** Favorite stations dialog. */
	int DIALOG_FAVORITE_STATIONS = 11;

	/** The key for storing and retrieving the user's latitude. */
	String LOCATION_LATITUDE = "LOCATION_LATITUDE";

	/** The key for storing and retrieving the user's longitude. */
	String LOCATION_LONGITUDE = "LOCATION_LONGITUDE";


	/**
	 * Dismiss dialog of specified dialog_id.
	 *
	 * @param dialogId the dialog identifier
	 */
	void clearOutDialog(int dialogId);


	/**
	 * Database Adapter is the dependency used to interface with the NextRadioDatabase.
	 * @return IDatabaseAdapter
	 */
	IDatabaseAdapter getDatabase();
}
