/*
 * Declares an empty class with no fields, methods or behavior.
 */
package com.altelor.core.radioDNS;

public class RadioVISReceiver
{
}
