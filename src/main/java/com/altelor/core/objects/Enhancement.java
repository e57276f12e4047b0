/*
 * Holds a type string and a field array; the package-private constructor packs its six values into
 * a six-element array in argument order.
 */
package com.altelor.core.objects;

public class Enhancement {
    public String type;
    public String[] datafields;

    public Enhancement() {}

    Enhancement(String type, String f1, String f2, String f3, String f4, String f5, String f6) {
        this.type = type;
        this.datafields = new String[]{f1, f2, f3, f4, f5, f6};
    }
}
