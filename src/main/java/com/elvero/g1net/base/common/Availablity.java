/*
 * Nested State enum lists the three availability values that Info passes to its parent
 * constructor.
 */
package com.elvero.g1net.base.common;

public class Availablity {

    public enum State {
        Available,
        Unavailable,
        Completed
    }
}
