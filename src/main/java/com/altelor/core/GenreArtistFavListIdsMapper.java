/*
 * Stateless singleton Function that maps an ArrayList through
 * NextRadioCore.getGenreArtistFavListIdsStep. The raw ArrayList cast checks only the list type,
 * not the types of its elements.
 */
package com.altelor.core;

import io.reactivex.functions.Function;

import java.util.ArrayList;

final class GenreArtistFavListIdsMapper implements Function {

    private static final GenreArtistFavListIdsMapper instance = new GenreArtistFavListIdsMapper();

    private GenreArtistFavListIdsMapper() {}

    public static Function create(){
        return instance;
    }

    @Override
    public Object apply(Object o) throws Exception {
        return NextRadioCore.getGenreArtistFavListIdsStep((ArrayList)o);
    }
}
