/*
 * Single-method contract; each implementer defines its own registration check.
 */
package com.altelor.nextradio.listeners;

public interface RegistrationManager {

    void checkRegister();
}
