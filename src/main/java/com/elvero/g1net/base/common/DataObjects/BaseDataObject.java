package com.elvero.g1net.base.common.DataObjects;

import com.elvero.g1net.base.common.Availablity;

import java.io.Serializable;

/**
 * A class that represent a generics data object.
 * this object should be extended, and you shouldn't create it directly
 */
public class BaseDataObject implements Serializable {

    protected String mName;
    protected String mIcon;
    protected Availablity.State mState;
    protected String mId;
    /**
     * Stays 0 until setIndex is called.
     */
    protected int mIndex;

    public BaseDataObject(String id, String name, String icon, Availablity.State state) {

        // Icon may be null, as Dataunit always passes null.
        this.mId = id;
        this.mName = name;
        this.mIcon = icon;
        this.mState = state;
    }

    public String getID() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public void setIndex(int index) {
        this.mIndex = index;
    }
}
