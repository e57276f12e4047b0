/*
 * Supplies the Simple XML persister with DateTransform for java.util.Date values, and returns null
 * for every other type so those keep the persister's default handling.
 */
package com.altelor.core.serialization;

import com.altelor.core.objects.DateTransform;

import java.util.Date;

import org.simpleframework.xml.transform.Matcher;
import org.simpleframework.xml.transform.Transform;

public class CustomMatcher implements Matcher {
    @Override
    public Transform match(Class type) throws Exception {
        if(type.equals(Date.class))
            return new DateTransform();
        return null;
    }
}
