/*
 * Reads a window of the device contacts through the content resolver and returns either email
 * addresses or phone numbers as a new list. In the email method from and count select contacts,
 * each adding all its addresses, while in the phone method they select phone-number rows directly.
 */
package com.galvivo.social

import android.content.Context
import android.provider.ContactsContract

object HiveAddressBook {
    fun getContactsEmail(context: Context, from: Int, count: Int): ArrayList<String> {
        val emailList: MutableList<String> = mutableListOf()

        context.contentResolver.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null)?.use { allContacts ->
            allContacts.moveToPosition(from)
            // A start index past the last contact leaves the cursor after the last row, giving an
            // empty list.
            if (allContacts.isAfterLast) return arrayListOf()
            // With from 10 and count 3, rows 10, 11 and 12 are read, then 12 - 10 + 1 = 3 ends the
            // loop.
            do {
                val contactId = allContacts.getString(allContacts.getColumnIndex(ContactsContract.Contacts._ID))

                context.contentResolver.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
                    ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = " + contactId, null, null)?.use { cursor ->
                    while (cursor.moveToNext()) {
                        val email = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA))
                        emailList.add(email)
                    }
                }
            } while (allContacts.position - from + 1 < count && allContacts.moveToNext())
        }

        // Up to count contacts from the start index are included.
        return java.util.ArrayList(emailList)
    }

    fun getContactsPhonenumber(context: Context, from: Int, count: Int): ArrayList<String> {
        val phoneNumberList: MutableList<String> = mutableListOf()

        context.contentResolver
            .query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null)
            ?.use { cursor ->
            // Position one row before the start so the first moveToNext lands on it
            cursor.moveToPosition(from - 1)
            // Stops once count numbers are collected or the rows run out.
            while (phoneNumberList.size < count && cursor.moveToNext()) {
                phoneNumberList.add(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)))
            }
        }

        return ArrayList(phoneNumberList)
    }
}
