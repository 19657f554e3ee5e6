/*
 * Parcelable site record whose six fields are all strings: id, name, union id, domain name, login
 * background file id and app type. It is written to and read from a Parcel through CREATOR.
 */
package com.ralrevik.ledong.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 站点
 */
public class SiteBean implements Parcelable {
    public String id;
    public String name;
    public String unionId;
    public String domainName;
    public String loginBgFileId;
    public String appType;

    public SiteBean() {
    }

    /**
     * Reads the six strings in the same order writeToParcel writes them. A new field has to be
     * added at the same position on both sides.
     */
    protected SiteBean(Parcel in) {
        id = in.readString();
        name = in.readString();
        unionId = in.readString();
        domainName = in.readString();
        loginBgFileId = in.readString();
        appType = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(unionId);
        dest.writeString(domainName);
        dest.writeString(loginBgFileId);
        dest.writeString(appType);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the flags are 0.
        return 0;
    }

    public static final Creator<SiteBean> CREATOR = new Creator<SiteBean>() {
        @Override
        public SiteBean createFromParcel(Parcel in) {
            return new SiteBean(in);
        }

        @Override
        public SiteBean[] newArray(int size) {
            return new SiteBean[size];
        }
    };
}
