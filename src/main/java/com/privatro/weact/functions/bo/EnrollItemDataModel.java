/*
 * Describes one enrollment form item: name, byte type, tag, selected value, the filled-in value
 * and optional nested items of the same class. It implements Parcelable, so instances and their
 * nested items can be passed between Android components. The Parcel constructor reads fields in
 * the same order writeToParcel writes them. The two copy methods keep the item's definition but
 * drop its value.
 */
package com.privatro.weact.functions.bo;

import android.os.Parcel;
import android.os.Parcelable;

import com.privatro.weact.utils.WEAParcelUtils;

import java.util.ArrayList;

public class EnrollItemDataModel implements Parcelable{
    private String name;
    private byte type;
    private int tag;
    private int selected;

    private String value;
    /**
     * Nested items, null when absent; written and read as a list of this same class, so nesting is
     * handled recursively.
     */
    private ArrayList<EnrollItemDataModel> subItems;

    public EnrollItemDataModel(String name, byte type, int tag,int selected) {
        this.name = name;
        this.type = type;
        this.tag = tag;
        this.selected = selected;
        this.value = null;
    }

    //for 去除value
    public EnrollItemDataModel copyNoValue(){
        // Copies only name, type, tag and selected; the result has null value and null subItems.
        EnrollItemDataModel model = new EnrollItemDataModel(this.name,this.type,this.tag,this.selected);
        model.setValue(null);
        model.setSubItems(null);
        return model;
    }

    public EnrollItemDataModel copyWithSubItems(){
        EnrollItemDataModel model = new EnrollItemDataModel(this.name,this.type,this.tag,this.selected);
        model.setValue(null);
        // A null or empty list leaves the copy's subItems null, not empty.
        if(this.subItems != null && this.subItems.size() > 0){
            //ToDo 这里需要深拷贝才行
            ArrayList<EnrollItemDataModel> tmpSubItems = new ArrayList<EnrollItemDataModel>();
            // The list is new, but its entries are the same sub-item objects as in this item, so
            // editing a sub-item through either model shows in both.
            tmpSubItems.addAll(this.subItems);

            model.setSubItems(tmpSubItems);
        }
        return model;
    }

    /**
     * Read order must match writeToParcel: name, type, tag, selected, value, subItems; changing
     * one side alone shifts every later field.
     */
    public EnrollItemDataModel(Parcel in) {
        this.setName(WEAParcelUtils.readFromParcel(in));
        this.setType(WEAParcelUtils.readByteFromParcel(in));
        this.setTag(WEAParcelUtils.readIntFromParcel(in));
        this.setSelected(WEAParcelUtils.readIntFromParcel(in));
        this.setValue(WEAParcelUtils.readFromParcel(in));
        this.setSubItems(WEAParcelUtils.readListFromParcel(in,EnrollItemDataModel.class));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        WEAParcelUtils.writeToParcel(dest,this.name);
        WEAParcelUtils.writeToParcel(dest,this.type);
        WEAParcelUtils.writeToParcel(dest,this.tag);
        WEAParcelUtils.writeToParcel(dest,this.selected);
        WEAParcelUtils.writeToParcel(dest,this.value);
        WEAParcelUtils.writeListToParcel(dest,this.subItems);

    }
    /**
     * Android finds this static field by the name CREATOR and uses it to rebuild items and arrays,
     * nested sub-items included.
     */
    public static final Parcelable.Creator<EnrollItemDataModel> CREATOR = new Parcelable.Creator<EnrollItemDataModel>(){

        @Override
        public EnrollItemDataModel createFromParcel(Parcel source) {
            return new EnrollItemDataModel(source);
        }

        @Override
        public EnrollItemDataModel[] newArray(int size) {
            return new EnrollItemDataModel[size];
        }
    };

    public int getSelected() {
        return selected;
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public byte getType() {
        return type;
    }

    public void setType(byte type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public ArrayList<EnrollItemDataModel> getSubItems() {
        return subItems;
    }

    public void setSubItems(ArrayList<EnrollItemDataModel> subItems) {
        this.subItems = subItems;
    }
}
