/*
 * Has no fields, so a receiver can tell it apart only by its class.
 */
package com.ellelor.findme.event;

public class TipOffEvent {

    public TipOffEvent() {
    }

}
