package com.privatro.weact.functions.bo;

import android.os.Parcel;
import android.os.Parcelable;

import com.privatro.weact.bean.PubAdFileBean;

/**
 * One cell of an ads grid page: the ad's image lies at img/&lt;imgUrl&gt;/&lt;name&gt;, title is its
 * caption, id the item's id in the grid (the adapter's item id). Parcelable so the grid fragment
 * can keep its page across recreation.
 */
public class GridAdsItem implements Parcelable {

    private int id;
    private String title;
    private String imgUrl;
    private String name;

    public GridAdsItem(int id, String title, String imgUrl, String name) {
        this.id = id;
        this.title = title;
        this.imgUrl = imgUrl;
        this.name = name;
    }

    /** Null for a null bean. */
    public static GridAdsItem createFromAdFileBean(PubAdFileBean bean, int id) {
        if (bean == null) {
            return null;
        }
        return new GridAdsItem(id, bean.getTitle(), bean.getImgUrl(), bean.getName());
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getName() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeString(imgUrl);
        dest.writeString(name);
    }

    public static final Parcelable.Creator<GridAdsItem> CREATOR = new Parcelable.Creator<GridAdsItem>() {
        @Override
        public GridAdsItem createFromParcel(Parcel source) {
            int id = source.readInt();
            String title = source.readString();
            String imgUrl = source.readString();
            String name = source.readString();
            return new GridAdsItem(id, title, imgUrl, name);
        }

        @Override
        public GridAdsItem[] newArray(int size) {
            return new GridAdsItem[size];
        }
    };
}
