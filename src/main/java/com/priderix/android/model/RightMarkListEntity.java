/*
 * Parcelable menu item, so it can travel in Intent extras or bundles; both fields are written and
 * read as strings in the same order.
 */
package com.priderix.android.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 网页右上角菜单（type 3）的一项：显示名称和跳转地址
 */
public class RightMarkListEntity implements Parcelable {
    public String name;
    public String url;

    /**
     * Needed because declaring the Parcel constructor removes the implicit no-argument one.
     */
    public RightMarkListEntity() {
    }

    /**
     * Must read name then url, the order in which writeToParcel writes them.
     */
    protected RightMarkListEntity(Parcel in) {
        name = in.readString();
        url = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(url);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RightMarkListEntity> CREATOR = new Creator<RightMarkListEntity>() {
        @Override
        public RightMarkListEntity createFromParcel(Parcel in) {
            return new RightMarkListEntity(in);
        }

        @Override
        public RightMarkListEntity[] newArray(int size) {
            return new RightMarkListEntity[size];
        }
    };
}
