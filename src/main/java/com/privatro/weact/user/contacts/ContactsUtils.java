/*
 * Reads the device phone book through the contacts ContentResolver and turns rows into app
 * objects. One call looks up a single contact by exact number, another pages through phone rows
 * keeping valid mobile numbers with their photos, and a third converts such an item into an
 * ActNewContactFriendBean for a user id.
 */
package com.privatro.weact.user.contacts;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.text.TextUtils;

import com.privatro.weact.bean.ActNewContactFriendBean;
import com.privatro.weact.user.bo.ContactItem;
import com.privatro.weact.user.bo.ContactWzdUserItem;
import com.privatro.weact.utils.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ContactsUtils {
	

    /**
     * This column order fixes the indexes getPhoneContacts reads: 0 name, 1 number, 2 photo id, 3
     * contact id.
     */
    private static final String[] PHONES_PROJECTION = new String[] {
            Phone.DISPLAY_NAME, Phone.NUMBER, Photo.PHOTO_ID,Phone.CONTACT_ID };


	/**
	 * Matches Phone.NUMBER exactly against the given string, so the same number stored with other
	 * spacing or a prefix is not found. Returns null when no row matches or the first row's
	 * display name is empty.
	 */
	public static ContactItem getContactFromPhoneBookWithPhone(Context context, String phone) {
		ContactItem taseContactItem = null;
		try {
			ContentResolver cr = context.getContentResolver();
			Cursor pCur = cr.query(
					Phone.CONTENT_URI,
					null,
					Phone.NUMBER + " = ?",
					new String[] { phone }, null);

			if (pCur != null && pCur.moveToFirst() == true) {
				String contactName = pCur
						.getString(pCur
								.getColumnIndex(android.provider.ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
				String contactId = pCur
						.getString(pCur
								.getColumnIndex(android.provider.ContactsContract.CommonDataKinds.Phone.CONTACT_ID));

				pCur.close();
				if (!TextUtils.isEmpty(contactName)) {
					taseContactItem = new ContactItem();
					if (!TextUtils.isEmpty(contactId)) {
						taseContactItem.contactId = Integer.parseInt(contactId);
					}
					if (!TextUtils.isEmpty(contactName)) {
						taseContactItem.name = contactName;
					}

					taseContactItem.phone = phone;
				}
			} else if (pCur != null) {
				pCur.close();
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	
		return taseContactItem;
	}

	


	/**
	 * start and rows page the query, and rows of 0 or less reads every phone row with no sort
	 * order.
	 */
	public static List<ContactWzdUserItem> getPhoneContacts(Context context, int start, int rows) {
		ContentResolver resolver = context.getContentResolver();
		List<ContactWzdUserItem> contactPhoneList = new ArrayList<ContactWzdUserItem>();
		// 获取手机联系人
		Cursor phoneCursor = null;
		// Paging rides on the sort order string: rows 20 and start 40 give DISPLAY_NAME ASC limit
		// 20 OFFSET 40. The limit applies before the mobile filter below, so a page can hold fewer
		// than rows items.
		if(rows>0)
			phoneCursor = resolver.query(Phone.CONTENT_URI, PHONES_PROJECTION, null,
					null, Phone.DISPLAY_NAME + String.format(" ASC limit %d OFFSET %d", rows, start));
		else
			phoneCursor = resolver.query(Phone.CONTENT_URI, PHONES_PROJECTION, null,
					null, null);
		if (phoneCursor != null) {
			while (phoneCursor.moveToNext()) {

				// 得到手机号码
				String phoneNumber = phoneCursor.getString(1);
				if(TextUtils.isEmpty(phoneNumber))
					continue;
				// Numbers are normalised first and then checked, and rows that fail either step
				// are dropped.
				phoneNumber = StringUtils.getPureMobileNO(phoneNumber); 
				if(!StringUtils.isMobileNO(phoneNumber))
					continue;

				// 得到联系人名称
				String contactName = phoneCursor.getString(0);
				
				Long contactid = phoneCursor.getLong(3);

				Long photoid = phoneCursor.getLong(2);

				Bitmap contactPhoto = null;
				// The photo id only decides whether to load a photo; the stream itself is opened
				// from the contact id's URI.
				if(photoid > 0 ) {
					Uri uri =ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI,contactid);
					InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(resolver, uri);
					contactPhoto = BitmapFactory.decodeStream(input);
					if (input != null) {
						try {
							input.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				// wzdId starts as an empty string and status as 0; the bean conversion below skips
				// parsing an empty wzdId.
				ContactWzdUserItem it = new ContactWzdUserItem(contactName, phoneNumber,"",contactPhoto,0);
				contactPhoneList.add(it);
			}

			phoneCursor.close();
		}
		// An empty result, including a null cursor, is returned as null rather than as an empty
		// list.
		return contactPhoneList.size()==0?null:contactPhoneList;
	}

	/**
	 * Copies the contact fields into a new bean for userId; a null item gives null.
	 */
	public static ActNewContactFriendBean genNewContactFriendFromContactItem(ContactWzdUserItem it, long userId){
		ActNewContactFriendBean bean = null;
		if(it == null){
			return bean;
		}
		bean = new ActNewContactFriendBean();
		bean.setNickName(it.nickName);
		bean.setPhoneNum(it.phoneNum);
		bean.setUserId(userId);
		if (!TextUtils.isEmpty(it.wzdId)) {
			// A non-numeric wzdId makes Long.valueOf throw NumberFormatException to the caller.
			bean.setWzdId(Long.valueOf(it.wzdId).longValue());
		}
		bean.setWzdName(it.wzdName);
		// Status is narrowed to a byte, so values outside -128 to 127 wrap; for example, 300
		// becomes 44.
		bean.setStatus((byte)it.getStatus());
		bean.setIsBadged(true);
		return bean;
	}
}
