/*
 * Checks that an item's badge tag keeps likes and messages as two separate bits.
 */
package com.privatro.weact.functions.bo;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WEABaseActItemDataModelTest {

    /** Likes and messages each keep their own bit of the badge tag. */
    @Test
    public void likesAndMsgsBitsAreSetAndClearedApart() {
        WEABaseActItemDataModel item = new WEABaseActItemDataModel();
        item.likesTagsUpdated(false);
        item.msgsTagsUpdated(false);
        // Passing false sets a bit, so both bits set give 3.
        assertEquals(3, item.getLikesMsgsTag());
        item.likesTagsUpdated(true);
        // Passing true clears only the likes bit, which is worth 1, and leaves 2.
        assertEquals(2, item.getLikesMsgsTag());
        item.msgsTagsUpdated(true);
        assertEquals(0, item.getLikesMsgsTag());
    }
}
