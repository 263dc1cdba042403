/*
 * Parses one ad from a JSON object into fields that are read through getters and never change
 * afterwards. "id" and "ecpm" are required, so if either is missing or of the wrong type the
 * constructor throws JSONException. The other four fields fall back to empty strings through
 * optString.
 */
package com.dalrolia.sdk.object;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One ad from the interstitial answer's "data" object.
 */
public class GosuAdsObj {

    private final String mId;
    private final int mEcpm;
    private final String mType;
    private final String mMedia;
    private final String mLink;
    private final String mMessage;

    public GosuAdsObj(JSONObject object) throws JSONException {
        this.mId = object.getString("id");
        // org.json's getInt also converts a numeric string, so "ecpm":"5" is read as 5, while a
        // non-numeric value throws.
        this.mEcpm = object.getInt("ecpm");
        this.mType = object.optString("type");
        this.mMedia = object.optString("media");
        this.mLink = object.optString("link");
        this.mMessage = object.optString("message");
    }

    public String getId() {
        return mId;
    }

    public int getEcpm() {
        return mEcpm;
    }

    public String getType() {
        return mType;
    }

    public String getMedia() {
        return mMedia;
    }

    public String getLink() {
        return mLink;
    }

    public String getMessage() {
        return mMessage;
    }
}
