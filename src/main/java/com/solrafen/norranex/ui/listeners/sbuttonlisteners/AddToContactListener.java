/*
 * Builds a contacts insert intent for a new raw contact, adds each of the five details as an extra
 * only when it is non-empty, and starts it from the given context so the contacts app opens its
 * editor already filled in.
 */
package com.solrafen.norranex.ui.listeners.sbuttonlisteners;

import android.content.Context;
import android.content.Intent;
import android.provider.ContactsContract;

import org.apache.commons.lang3.StringUtils;

/**
 * Opens the contacts app on a new contact filled with the button's name, address, phone, email
 * and company; the user saves it. Empty details are left out.
 */
public class AddToContactListener implements Executor {

    private final Context context;
    private final String name;
    private final String address;
    private final String phone;
    private final String email;
    private final String company;

    /**
     * Any detail may be null; each is checked only when execute runs.
     */
    public AddToContactListener(Context context, String name, String address, String phone, String email,
                                String company) {
        this.context = context;
        this.name = name;
        this.address = address;
        this.phone = phone;
        this.email = email;
        this.company = company;
    }

    @Override
    public void execute() {
        Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
        // Sets the MIME type the contacts app matches when inserting a raw contact.
        intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
        putIfNotEmpty(intent, ContactsContract.Intents.Insert.NAME, name);
        putIfNotEmpty(intent, ContactsContract.Intents.Insert.POSTAL, address);
        putIfNotEmpty(intent, ContactsContract.Intents.Insert.PHONE, phone);
        putIfNotEmpty(intent, ContactsContract.Intents.Insert.EMAIL, email);
        putIfNotEmpty(intent, ContactsContract.Intents.Insert.COMPANY, company);
        context.startActivity(intent);
    }

    /**
     * Null and "" are skipped, while whitespace-only values such as " " pass
     * StringUtils.isNotEmpty and are added as they are.
     */
    private static void putIfNotEmpty(Intent intent, String key, String value) {
        if (StringUtils.isNotEmpty(value)) {
            intent.putExtra(key, value);
        }
    }
}
