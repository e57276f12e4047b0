/*
 * Gives Simple XML's transform lookup a DateTransform for Date values; null for any other type
 * means this matcher supplies none.
 */
package com.altelor.core.objects;

import java.util.Date;

import org.simpleframework.xml.transform.Matcher;
import org.simpleframework.xml.transform.Transform;

public class CustomMatcher implements Matcher {

    @Override
    public Transform match(Class type) throws Exception {
        if (type.equals(Date.class))
            return new DateTransform();
        else
            return null;
    }
}
