/*
 * Parcelable pair of an activity-style result code and an optional Intent, passed to
 * OverlayResultListener.onResult.
 */
package com.velsatro.base.overlay;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

public class OverlayResult implements Parcelable {
    public final int resultCode;
    public final Intent data;

    public OverlayResult(int resultCode, Intent data) {
        this.resultCode = resultCode;
        this.data = data;
    }

    /**
     * Reads fields in the same order writeToParcel writes them: code first, then the Intent, which
     * may be null.
     */
    public OverlayResult(Parcel in) {
        this.resultCode = in.readInt();
        this.data = in.readParcelable(Intent.class.getClassLoader());
    }

    public static final Creator<OverlayResult> CREATOR =
            new Creator<OverlayResult>() {
                @Override
                public OverlayResult createFromParcel(Parcel in) {
                    return new OverlayResult(in);
                }

                @Override
                public OverlayResult[] newArray(int size) {
                    return new OverlayResult[size];
                }
            };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Gives names only for the two standard codes, -1 as RESULT_OK and 0 as RESULT_CANCELED; any
     * other code, such as 5, becomes "5".
     */
    public static String resultCodeToString(int code) {
        switch (code) {
            case Activity.RESULT_CANCELED:
                return "RESULT_CANCELED";
            case Activity.RESULT_OK:
                return "RESULT_OK";
            default:
                return String.valueOf(code);
        }
    }

    @Override
    public String toString() {
        return "OverlayResult{"
                + "resultCode="
                + resultCodeToString(resultCode)
                + ", data="
                + data
                + '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(resultCode);
        dest.writeParcelable(data, flags);
    }
}
