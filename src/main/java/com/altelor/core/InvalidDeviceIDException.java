/*
 * Checked exception with no fields, constructors or message beyond those Exception supplies.
 */
package com.altelor.core;

public class InvalidDeviceIDException extends Exception
{
}
