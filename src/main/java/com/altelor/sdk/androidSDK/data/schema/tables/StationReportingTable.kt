/*
 * Lists the stationReporting table name and its column names as constants, so each query refers to
 * them the same way.
 */
package com.altelor.sdk.androidSDK.data.schema.tables

object StationReportingTable {
    const val tableName = "stationReporting"
    const val _id = "_id"
    const val startTime = "startTime"
    const val type = "type"
    const val trackID = "trackID"
    const val isClosed = "isClosed"
    const val publicStationID = "publicStationID"
    const val previousPublicStationID = "previousPublicStationID"
    /**
     * This is named source_type in Kotlin, but the column itself is called source.
     */
    const val source_type = "source"
    const val endTime = "endTime"
    const val output = "output"
    const val market = "market"
    const val batchID = "batchID"
    const val lastUFID = "lastUFID"
}
