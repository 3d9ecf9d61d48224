/*
 * Int codes for the kinds of row input; as interface fields they are implicitly public static
 * final.
 */
package com.privatro.weact.functions.bo;

public interface RowActionInputTypeIntf {
    int TextInput = 1;
    int DigitalInput = 2;
    int PasswordInput = 3;
    int DateTimeInput = 4;
    int DateInput = 5;
    int TimeInput = 6;
    int MoreInput = 9;
}
