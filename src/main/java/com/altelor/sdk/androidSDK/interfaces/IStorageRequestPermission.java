package com.altelor.sdk.androidSDK.interfaces;

//Notifies the client that external storage permission is required.

public interface IStorageRequestPermission 
{
	/**
	 * Takes no arguments; the implementer decides how to ask for access.
	 */
	public void onExternalStoragePermissionRequired();
}
