package com.privatro.weact.othershelper.richtext.events;

/**
 * Posted on the EventBus when an image of the rich-text editor is removed.
 */
public class RTImageEvent {
    private final String mImageName;
    private final boolean mRemoved;

    public RTImageEvent(String imageName, boolean removed) {
        mImageName = imageName;
        mRemoved = removed;
    }

    public String getImageName() {
        return mImageName;
    }

    public boolean wasRemoved() {
        return mRemoved;
    }
}
