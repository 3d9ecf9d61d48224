package com.privatro.weact.functions.bo;

/**
 * One activity category of the category grid: id is the drawable resource of its icon, name its
 * display name.
 */
public class WEACategoryDataModel {

    private int id;
    private String name;

    public WEACategoryDataModel(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
