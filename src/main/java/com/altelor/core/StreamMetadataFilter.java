/*
 * Singleton Predicate that decides, through the static NextRadioCore.updateStreamMetadataFilter,
 * whether each StationInfo continues downstream; it needs no core or other state.
 */
package com.altelor.core;

import com.altelor.core.objects.StationInfo;

import io.reactivex.functions.Predicate;

final class StreamMetadataFilter implements Predicate {

    private static final StreamMetadataFilter instance = new StreamMetadataFilter();

    private StreamMetadataFilter(){}

    public static Predicate create(){
        return instance;
    }

    @Override
    public boolean test(Object o) throws Exception {
        return NextRadioCore.updateStreamMetadataFilter((StationInfo)o);
    }
}
