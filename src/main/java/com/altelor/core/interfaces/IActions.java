package com.altelor.core.interfaces;

/**
 * Marker for the builders of event actions (IActionBuilder).
 */
public interface IActions {
}
