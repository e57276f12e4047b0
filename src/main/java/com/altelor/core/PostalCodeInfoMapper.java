/*
 * Stateless singleton Function that transforms a PostalCodeInfo through
 * NextRadioCore.getPostalCodeInformationResultStep and returns the step's result as the next value
 * in the stream.
 */
package com.altelor.core;

import com.altelor.core.objects.PostalCodeInfo;

import io.reactivex.functions.Function;

final class PostalCodeInfoMapper implements Function {

    private static final PostalCodeInfoMapper instance = new PostalCodeInfoMapper();

    private PostalCodeInfoMapper(){}

    public static Function create(){
        return instance;
    }

    @Override
    public Object apply(Object o) throws Exception {
        return NextRadioCore.getPostalCodeInformationResultStep((PostalCodeInfo)o);
    }
}
