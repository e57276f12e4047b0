/*
 * Names the utcOffset table and its columns as SQL identifier constants.
 */
package com.altelor.sdk.androidSDK.data.schema.tables

object UTCOffsetTable {
    const val tableName = "utcOffset"
    const val _id = "_id"
    const val batchID = "batchID"
    const val serverOffset = "server_offset"
    const val deviceUTCTime = "device_utc_time"
}
