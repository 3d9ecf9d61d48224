package com.privatro.weact.user.bo;

/**
 * One entry of the phone's address book: contact id, display name and phone number.
 */
public class ContactItem {
    public int contactId;
    public String name;
    public String phone;
}
