/*
 * Names the StreamFailure table and its columns as string constants.
 */
package com.altelor.sdk.androidSDK.data.schema.tables

object StreamFailureTable {
    /**
     * Const values are inlined at compile time, so changing one needs a rebuild of every module
     * that reads it.
     */
    const val tableName = "StreamFailure"
    const val _id = "_id"
    const val createTime = "create_time"
    const val streamingSource = "streaming_source"
    const val failureType = "failure_type"
    const val failureTypeString = "failure_type_string"
    const val batchID = "batchID"
    const val source = "source"
}
