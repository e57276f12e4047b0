/*
 * Names the SearchQuery table and its columns, and each value is the exact identifier used in SQL.
 */
package com.altelor.sdk.androidSDK.data.schema.tables

object SearchQueryTable {
    const val tableName = "SearchQuery"
    const val _id = "_id"
    const val searchString = "search_string"
    const val searchResults = "search_results"
    const val stationID = "stationID"
    const val batchID = "batchID"
    const val createTime = "create_time"
}
