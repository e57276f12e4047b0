/*
 * Predicate for searching local stations: each StationInfo is kept or dropped by
 * NextRadioCore.searchLocalStationsFilter, using the query string fixed when the filter is
 * created.
 */
package com.altelor.core;

import com.altelor.core.objects.StationInfo;

import io.reactivex.functions.Predicate;

final class LocalStationSearchFilter implements Predicate {

    /**
     * Cannot change after creation, so a new query needs a new filter.
     */
    private final String query;

    private LocalStationSearchFilter(String query){
        this.query = query;
    }

    public static Predicate create(String query) {
        return new LocalStationSearchFilter(query);
    }

    @Override
    public boolean test(Object o) throws Exception {
        return NextRadioCore.searchLocalStationsFilter(query, (StationInfo)o);
    }
}
