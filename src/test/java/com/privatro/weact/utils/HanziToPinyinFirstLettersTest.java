/*
 * Builds one member per mixed name, with its pinyin initials from HanziToPinyinFirstLetters, sorts
 * the list with Collections.sort and checks that both the order and each initials string come out
 * as expected.
 */
package com.privatro.weact.utils;

import static org.junit.Assert.assertEquals;

import com.privatro.weact.user.bo.UserFansDataModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HanziToPinyinFirstLettersTest {

    /** Member lists sort by the pinyin initials of the shown names, Chinese and Latin alike. */
    @Test
    public void namesSortByPinyinInitials() {
        // The mix covers Chinese names, a Latin name that the expected string shows coming back
        // uppercased as BOB, and a name that starts with a digit and keeps the 8 in its initials.
        String[] names = {"张三", "bob", "李四", "阿强", "8号"};
        List<UserFansDataModel> list = new ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            list.add(new UserFansDataModel(i, names[i], null,
                    HanziToPinyinFirstLetters.hanziToFirstLetterOfPinyin(names[i])));
        }
        Collections.sort(list);

        StringBuilder order = new StringBuilder();
        for (UserFansDataModel dm : list) {
            order.append(dm.getCapation()).append(' ').append(dm.getPyIndex()).append(';');
        }
        // Each entry reads name, space, initials, semicolon, and the initials run 8H, AQ, BOB, LS,
        // ZS, so the digit entry comes ahead of every letter.
        assertEquals("8号 8H;阿强 AQ;bob BOB;李四 LS;张三 ZS;", order.toString());
    }
}
