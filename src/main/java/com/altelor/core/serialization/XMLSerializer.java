/*
 * Converts objects to and from XML strings through a Simple XML Persister built with
 * CustomMatcher, so Date fields go through DateTransform in both directions.
 */
package com.altelor.core.serialization;

import java.io.ByteArrayOutputStream;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class XMLSerializer {

    // @return null if object cannot be serialized
    public static String Serialize(Object object)
    {
        String output = null;
        Serializer serializer = new Persister(new CustomMatcher());
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            serializer.write(object, baos);
            baos.flush();
            // The bytes are decoded with the platform default charset.
            output = baos.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return output;
    }

    public static <T> T Deserialize(Class<T> aClass, String xmlString) throws Exception
    {
        Serializer serializer = new Persister(new CustomMatcher());
        try {
            return serializer.read(aClass, xmlString);
        } catch (Exception e) {
            e.printStackTrace();
            // The stack trace is printed and the same exception is rethrown, so callers still see
            // the failure.
            throw e;
        }
    }

}
