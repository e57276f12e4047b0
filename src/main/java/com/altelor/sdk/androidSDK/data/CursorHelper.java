/*
 * Reads typed values from a wrapped Cursor's current row by column name, resolving the name with
 * getColumnIndex on each call. The caller positions the cursor; booleans are integer columns equal
 * to 1.
 */
package com.altelor.sdk.androidSDK.data;

import android.database.Cursor;

public class CursorHelper {
    private Cursor mCursor;

    public CursorHelper(Cursor c) {
        mCursor = c;
    }


    public String getString(final String columnName) {
        return mCursor.getString(mCursor.getColumnIndex(columnName));
    }


    public long getLong(final String columnName) {
        return mCursor.getLong(mCursor.getColumnIndex(columnName));
    }


    public int getInt(final String columnName) {
        return mCursor.getInt(mCursor.getColumnIndex(columnName));
    }


    public boolean getBoolean(final String columnName) {
        return mCursor.getInt(mCursor.getColumnIndex(columnName)) == 1;
    }

}
