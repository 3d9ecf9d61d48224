/*
 * Event type with no fields or methods, so its instances carry no data beyond their type.
 */
package com.privatro.weact.functions.event;

public class WEAUserBusEvent {

}
