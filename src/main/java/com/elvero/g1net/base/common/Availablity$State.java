package com.elvero.g1net.base.common;

/**
 * A unit's availability, stored as BaseDataObject.mState.
 */
public enum Availablity$State {
    Available,
    Unavailable,
    Completed
}
