/*
 * Gives the LocationTracking table name and its column names as string constants.
 */
package com.altelor.sdk.androidSDK.data.schema.tables

object LocationTrackingTable {
    const val tableName = "LocationTracking"
    const val _id = "_id"
    const val ipAddress = "ipAddress"
    const val longitude = "longitude"
    const val latitude = "latitude"
    /**
     * The constant is called hAccuracy, but the column it names is horizontalAccuracy.
     */
    const val hAccuracy = "horizontalAccuracy"
    const val source = "source"
    const val action = "action"
    const val createTime = "createTime"
    const val locSpeed = "locSpeed"
}
