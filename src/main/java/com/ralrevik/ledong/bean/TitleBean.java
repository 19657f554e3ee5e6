/*
 * Parcelable parameters for opening a page: the URL, an int toolbar flag, and the page's menus.
 */
package com.ralrevik.ledong.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 新开页面的参数：地址、是否显示标题栏、菜单
 */
public class TitleBean implements Parcelable {
    public String url;
    public int appTooleBar;
    public List<Menus> menus;

    public TitleBean() {
    }

    /**
     * Order must match writeToParcel: url, appTooleBar, then menus.
     */
    protected TitleBean(Parcel in) {
        url = in.readString();
        appTooleBar = in.readInt();
        // Each Menus entry is rebuilt through Menus.CREATOR, the counterpart of writeTypedList
        // below; a null list round-trips as null.
        menus = in.createTypedArrayList(Menus.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeInt(appTooleBar);
        dest.writeTypedList(menus);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TitleBean> CREATOR = new Creator<TitleBean>() {
        @Override
        public TitleBean createFromParcel(Parcel in) {
            return new TitleBean(in);
        }

        @Override
        public TitleBean[] newArray(int size) {
            return new TitleBean[size];
        }
    };
}
