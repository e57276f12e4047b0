/*
 * Names the listeningHistory table and its columns for use in SQL statements.
 */
package com.altelor.sdk.androidSDK.data.schema.tables

object ListeningHistoryTable {
    const val tableName = "listeningHistory"
    const val _id = "_id"
    const val lastheard ="lastheard"
    const val eventID ="eventID"
    /**
     * The Kotlin name isDisLiked differs in case from the stored column string isDisliked, so
     * queries must use the constant's value.
     */
    const val isDisLiked ="isDisliked"
    const val isFavorite ="isFavorite"
    const val isFromNowPlaying ="isFromNowPlaying"
    const val savedDate ="savedDate"
}
