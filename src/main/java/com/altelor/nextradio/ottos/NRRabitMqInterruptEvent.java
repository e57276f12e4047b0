package com.altelor.nextradio.ottos;

/**
 * When this event is posted() the service will
 * close the connection from the rabit mq server.
 */

public class NRRabitMqInterruptEvent {

}
