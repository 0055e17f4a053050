/*
 * Serializable holder for a get-object reply: the object id, stored through setObjectId, and its
 * data payload, read and written through getData and setData.
 */
package com.elvero.g1net.base.networking.Contracts;

import java.io.Serializable;

public class GetObjectResponse implements Serializable
{
    private int mObjectId;

    public void setObjectId(int id) {
        mObjectId = id;
    }

    private GetKnowladgeObjectResponseData mData;

    public GetKnowladgeObjectResponseData getData() {
        return mData;
    }

    public void setData(GetKnowladgeObjectResponseData data) {
        this.mData = data;
    }
}
