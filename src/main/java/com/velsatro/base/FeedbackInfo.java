/*
 * Carries one VibrationEffect between components by writing it as a nested Parcelable and
 * rebuilding it through CREATOR on the receiving side.
 */
package com.velsatro.base;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.VibrationEffect;

public class FeedbackInfo implements Parcelable {
    // Vibration effect info
    public VibrationEffect vibrationEffect;

    /**
     * Reads the single field in the same order writeToParcel writes it, so a null effect written
     * there comes back as null.
     */
    public FeedbackInfo(Parcel in) {
        vibrationEffect = in.readParcelable(VibrationEffect.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(vibrationEffect, flags);
    }

    public static final Creator<FeedbackInfo> CREATOR = new Creator<FeedbackInfo>() {
        @Override
        public FeedbackInfo createFromParcel(Parcel source) {
            return new FeedbackInfo(source);
        }

        @Override
        public FeedbackInfo[] newArray(int size) {
            return new FeedbackInfo[size];
        }
    };
}
