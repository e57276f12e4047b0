/*
 * Holds an FM frequency value and two integer fields, set by direct field access.
 */
package com.altelor.core.objects;

/**
 * POJO for FMSource
 */
class FmSource {
    public int frequencyHz;
    @SuppressWarnings("UnusedDeclaration")
    int deliveryType;
    int frequencySubChannel;
}
