/*
 * Names the StreamOffset table and its columns, and changing a value changes the identifier that
 * queries use.
 */
package com.altelor.sdk.androidSDK.data.schema.tables

object StreamOffsetTable {
    const val tableName = "StreamOffset"
    const val _id = "_id"
    const val trackingID = "trackingID"
    const val streamingSource = "streaming_source"
    const val batchID = "batchID"
    const val createTime = "create_time"
}
