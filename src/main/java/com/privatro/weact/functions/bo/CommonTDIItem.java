/*
 * Holds one titled item: an icon id, whether to show the icon, a title and a content text, each
 * with a getter and a setter.
 */
package com.privatro.weact.functions.bo;

public class CommonTDIItem {
    private long iconId;
    /**
     * Package access, so code in this package can also set it without the setter.
     */
    boolean showIcon;
    private String title;
    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getIconId() {
        return iconId;
    }

    public void setIconId(long iconId) {
        this.iconId = iconId;
    }

    public boolean isShowIcon() {
        return showIcon;
    }

    public void setShowIcon(boolean showIcon) {
        this.showIcon = showIcon;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
