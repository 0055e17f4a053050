/*
 * Holds four identifiers: an lpid string plus course, section and content ints. They are read from
 * a JSON object or passed in directly, and can be turned back into a JSON string or JSONObject.
 * The class is also Parcelable, so instances can travel inside Android Intents and Bundles.
 */
package com.elvero.g1net.app_v2.logic;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class AssetFlow implements Parcelable {

    private String mLpid;
    private int mCourseId;
    private int mSectionId;
    private int mContentId;

    /**
     * With a null object, lpid stays null and the three ints stay 0. A missing "lpid" key also
     * gives null rather than an empty string, and missing or non-numeric int keys give 0.
     */
    public AssetFlow(JSONObject assetFlow) {
        if (assetFlow != null) {
            mLpid = assetFlow.optString("lpid", null);
            mCourseId = assetFlow.optInt("courseId");
            mSectionId = assetFlow.optInt("sectionId");
            mContentId = assetFlow.optInt("contentId");
        }
    }

    public AssetFlow(String lpid, int courseId, int sectionId, int contentId) {
        this.mLpid = lpid;
        this.mCourseId = courseId;
        this.mSectionId = sectionId;
        this.mContentId = contentId;
    }

    public String getLpid() {
        return mLpid;
    }

    public int getCourseId() {
        return mCourseId;
    }

    public int getSectionId() {
        return mSectionId;
    }

    public int getContentId() {
        return mContentId;
    }

    public String buildAssetFlowAsString() {
        // A null lpid is formatted as the bare word null. So lpid a with ids 1, 2 and 3 gives
        // {"lpid":"a","courseId":1,"sectionId":2,"contentId":3}, while a null lpid gives
        // {"lpid":null,...}. JSONObject.quote supplies the quotes and escaping.
        return String.format("{\"lpid\":%s,\"courseId\":%d,\"sectionId\":%d,\"contentId\":%d}", getLpid() == null ? null : JSONObject.quote(getLpid()), getCourseId(), getSectionId(), getContentId());
    }

    public JSONObject buildAssetFlowAsJsonObject() {
        JSONObject jsonObj = null;
        String jsonStr = buildAssetFlowAsString();
        try {
            jsonObj = new JSONObject(jsonStr);
        } catch (JSONException e) {
            // If parsing fails, the trace is printed and null is returned, so callers must handle
            // a null result.
            e.printStackTrace();
        }

        return jsonObj;
    }

    // Parcelable relation
    private AssetFlow(Parcel in)
    {
        // The read order must match writeToParcel exactly: the string, then course, section and
        // content.
        mLpid = in.readString();
        mCourseId = in.readInt();
        mSectionId = in.readInt();
        mContentId = in.readInt();
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i)
    {
        parcel.writeString(mLpid);
        parcel.writeInt(mCourseId);
        parcel.writeInt(mSectionId);
        parcel.writeInt(mContentId);
    }

    public static final Parcelable.Creator<AssetFlow> CREATOR = new Parcelable.Creator<AssetFlow>() {
        public AssetFlow createFromParcel(Parcel in) {
            return new AssetFlow(in);
        }

        public AssetFlow[] newArray(int size) {
            return new AssetFlow[size];
        }
    };
    // Parcelable relation
}
