package com.privatro.weact.functions.bo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One cell of a category grid page: id is the drawable resource of its icon, title the category
 * name. Parcelable so the grid fragment can keep its page across recreation.
 */
public class GridCategoryItem implements Parcelable {

    private int id;
    private String title;

    public GridCategoryItem(int id, String title) {
        this.id = id;
        this.title = title;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
    }

    public static final Parcelable.Creator<GridCategoryItem> CREATOR = new Parcelable.Creator<GridCategoryItem>() {
        @Override
        public GridCategoryItem createFromParcel(Parcel source) {
            int id = source.readInt();
            String title = source.readString();
            return new GridCategoryItem(id, title);
        }

        @Override
        public GridCategoryItem[] newArray(int size) {
            return new GridCategoryItem[size];
        }
    };
}
