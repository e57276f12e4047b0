package com.altelor.core.web;

/**
 * invalid ZIP exception
 * <p></p>
 * Thrown when the application can not parse ZIP compressed data correctly
 */
public class InvalidZipException extends Throwable
{
}
