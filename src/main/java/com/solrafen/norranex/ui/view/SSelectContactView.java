/*
 * Fills form fields from a contact picked on the device. When the pick result arrives,
 * onActivityResult passes its URI to readContact, which queries the ContentResolver and builds a
 * map from variable names to the contact's details. fillFields then resolves each configured
 * field's formula against that map with substitute and writes the text into every form view with
 * that field's id. setViews must be called before the result arrives, or nothing is filled.
 */
package com.solrafen.norranex.ui.view;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.solrafen.norranex.config.controls.SelectContactButton;
import com.solrafen.norranex.config.values.STextValue;
import com.solrafen.norranex.formulas.FormulasEngine;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

/**
 * Button that picks a phone contact (through SelectContactListener) and fills fields of its form
 * from it. Each configured field gets its formula with the contact's details put in for the
 * variables: &lt;name&gt;, &lt;firstName&gt;, &lt;lastName&gt;, &lt;phone&gt;, &lt;email&gt;,
 * &lt;address&gt;, &lt;company&gt;. A variable the contact has no value for becomes empty.
 */
public class SSelectContactView extends SCustomButtonView implements WaitActivityResult {

    /**
     * The configured target fields, each with its formula.
     */
    private final SelectContactButton button;
    /**
     * Views searched by control id when filling; null until setViews is called.
     */
    private List<SView> views;

    public SSelectContactView(Context context, SelectContactButton control) {
        super(context, control);
        this.button = control;
    }

    /**
     * The views of the form that the picked contact fills.
     */
    public void setViews(List<SView> views) {
        this.views = views;
    }

    @Override
    public boolean onActivityResult(SBundle bundle) {
        // A result meant for another control is left to it by returning false.
        if (!getControlId().equals(bundle.getControlId())) {
            return false;
        }
        // A cancelled pick, a missing result code or a result without a contact URI is still
        // consumed, with no field changed.
        if (bundle.getResultCode() != null && bundle.getResultCode() == Activity.RESULT_OK
                && bundle.getData() != null && bundle.getData().getData() != null) {
            fillFields(readContact(bundle.getData().getData()));
        }
        return true;
    }

    private void fillFields(Map<String, String> contact) {
        if (views == null || button.getFields() == null) {
            return;
        }
        // Each field's formula is resolved once, and the same text goes to every view whose id
        // matches, so two views with one id get the same text.
        for (Object o : button.getFields()) {
            SelectContactButton.FieldValue field = (SelectContactButton.FieldValue) o;
            String text = substitute(field.getFormula(), contact);
            for (SView view : views) {
                if (field.getFieldId().equals(view.getControlId())) {
                    // The result is always set as a text value, whatever kind of view the target
                    // is.
                    STextValue value = new STextValue(view.getControlId());
                    value.setTextValue(text);
                    view.setValue(value);
                }
            }
        }
    }

    static String substitute(String formula, Map<String, String> contact) {
        // Each match of the shared variables pattern is replaced by the map entry keyed by its
        // first group. A missing or null entry gives empty text, and quoteReplacement keeps dollar
        // signs and backslashes in contact data literal instead of reading them as group
        // references.
        Matcher matcher = FormulasEngine.variablesPattern.matcher(formula);
        StringBuffer result = new StringBuffer();
        while (matcher.find()) {
            String value = contact.get(matcher.group(1));
            matcher.appendReplacement(result, Matcher.quoteReplacement(value == null ? "" : value));
        }
        matcher.appendTail(result);
        return result.toString();
    }

    private Map<String, String> readContact(Uri contactUri) {
        Map<String, String> contact = new HashMap<>();
        ContentResolver resolver = getContext().getContentResolver();
        String contactId = null;
        // First query: the picked contact's row id and display name.
        Cursor cursor = resolver.query(contactUri,
                new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME}, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    contactId = cursor.getString(0);
                    contact.put("name", cursor.getString(1));
                }
            } finally {
                cursor.close();
            }
        }
        // Without an id the details lookup is skipped, so the map holds at most the name.
        if (contactId == null) {
            return contact;
        }
        // Second query: every data row of that contact, of any kind. The id is passed as a bound
        // argument rather than placed in the selection text.
        cursor = resolver.query(ContactsContract.Data.CONTENT_URI,
                new String[]{ContactsContract.Data.MIMETYPE, ContactsContract.Data.DATA1, ContactsContract.Data.DATA2,
                        ContactsContract.Data.DATA3},
                ContactsContract.Data.CONTACT_ID + " = ?", new String[]{contactId}, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String mimeType = cursor.getString(0);
                    // Structured name rows hold the given name in DATA2 and the family name in
                    // DATA3. Phone, email, postal and organisation rows hold the number, address,
                    // formatted address and company in DATA1.
                    if (ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE.equals(mimeType)) {
                        putFirst(contact, "firstName", cursor.getString(2));
                        putFirst(contact, "lastName", cursor.getString(3));
                    } else if (ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(mimeType)) {
                        putFirst(contact, "phone", cursor.getString(1));
                    } else if (ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE.equals(mimeType)) {
                        putFirst(contact, "email", cursor.getString(1));
                    } else if (ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE.equals(mimeType)) {
                        putFirst(contact, "address", cursor.getString(1));
                    } else if (ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE.equals(mimeType)) {
                        putFirst(contact, "company", cursor.getString(1));
                    }
                }
            } finally {
                cursor.close();
            }
        }
        return contact;
    }

    /**
     * Keeps the first non-null value for each key, so for a contact with several phones the number
     * from the row the provider returns first wins. Later rows and null values are ignored.
     */
    private static void putFirst(Map<String, String> contact, String key, String value) {
        if (value != null && !contact.containsKey(key)) {
            contact.put(key, value);
        }
    }
}
