/*
 * Names the GenreArtist table and its columns as constants, so every query spells them the same
 * way.
 */
package com.altelor.sdk.androidSDK.data.schema.tables

object GenreArtistTable {
    const val tableName = "GenreArtist"
    const val _id = "_id"
    const val genreArtistID = "genre_artist_id"
    const val imageURL = "image_url"
    const val name = "name"
    const val type = "type"
    const val isFavorited = "is_favorited"
    const val createTime = "create_time"
}
