/*
 * Parcelable page menu: a name and its list of entries, carried inside TitleBean and Share.
 */
package com.ralrevik.ledong.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 页面菜单：名称及其功能列表
 */
public class Menus implements Parcelable {
    public String name;
    public List<String> content;

    public Menus() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side alone
     * corrupts the Parcel.
     */
    protected Menus(Parcel in) {
        name = in.readString();
        // A null list written by writeStringList comes back as null, not as an empty list.
        content = in.createStringArrayList();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeStringList(content);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Menus> CREATOR = new Creator<Menus>() {
        @Override
        public Menus createFromParcel(Parcel in) {
            return new Menus(in);
        }

        @Override
        public Menus[] newArray(int size) {
            return new Menus[size];
        }
    };
}
