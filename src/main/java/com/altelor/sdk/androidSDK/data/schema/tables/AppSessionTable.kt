/*
 * Holds the SQLite table name and column names for app session rows as compile-time string
 * constants.
 */
package com.altelor.sdk.androidSDK.data.schema.tables

object AppSessionTable {
    const val tableName = "AppSession"
    /**
     * The _id name follows the Android convention for a row key column, which cursor adapters
     * require.
     */
    const val _id = "_id"
    const val uniqueId = "uniqueId"
    const val startTime = "start_time"
    const val endTime = "end_time"
    const val batchID = "batchID"
}
