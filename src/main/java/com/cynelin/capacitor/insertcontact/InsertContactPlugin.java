/*
 * Turns a contact object sent from JavaScript into an Android contact-insert intent and opens the
 * system contacts editor with it. insertContact reads names, note, address, job and the phone,
 * email and website arrays, with an empty default for each missing value. It then puts the display
 * name, note, job and any free-form address into intent extras, and the structured name,
 * structured address, phones, emails and websites into a list of typed data rows. The helpers join
 * name parts and read array entries, returning a default when an entry can't be read. The call
 * resolves with an empty object as soon as the editor is launched, not after the user saves.
 */
package com.cynelin.capacitor.insertcontact;

import android.content.ContentValues;
import android.content.Intent;
import android.provider.ContactsContract;
import android.util.Log;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@CapacitorPlugin(name = "InsertContact")
public class InsertContactPlugin extends Plugin {

  @PluginMethod
  public void insertContact(PluginCall call) throws JSONException {
    Log.d(TAG, "insertContact: called");

    // A missing contact gives null here, and the call is rejected before any intent is built or
    // started.
    JSObject contact = call.getObject("contact", null);
    if (contact == null) {
      call.reject("contact cannot be null");
      return;
    }
    // These start empty so each loop below runs zero times when its list is absent.
    JSONArray emails = new JSONArray();
    JSONArray phones = new JSONArray();
    JSONArray websites = new JSONArray();

    // Every field falls back to an empty string, so the isEmpty checks further down never meet
    // null.
    String firstName = contact.getString("firstName", "");
    String lastName = contact.getString("lastName", "");
    String middleName = contact.getString("middleName", "");
    String note = contact.getString("note", "");

    // address is the free-form fallback; street, city, state, postalCode and country are the
    // structured parts checked below.
    String address = contact.getString("address", "");
    String street = contact.getString("street", "");
    String city = contact.getString("city", "");
    String state = contact.getString("state", "");
    String postalCode = contact.getString("postalCode", "");
    String country = contact.getString("country", "");

    // A missing job leaves the title and company empty.
    JSObject job = contact.getJSObject("job", new JSObject());

    try {
      // A missing array stays empty and does not stop the others from being read.
      emails = contact.optJSONArray("emails") != null ? contact.getJSONArray("emails") : emails;
      phones = contact.optJSONArray("phones") != null ? contact.getJSONArray("phones") : phones;
      websites = contact.optJSONArray("websites") != null ? contact.getJSONArray("websites") : websites;
    } catch (Exception e) {
      Log.d(TAG, "insertContact: exception while parsing contact " + e.toString());
    }

    Intent intent = new Intent(Intent.ACTION_INSERT);
    // ACTION_INSERT with the Contacts content type opens the editor for a new contact, prefilled
    // from the extras and data rows added below.
    intent.setType(ContactsContract.Contacts.CONTENT_TYPE);

    // Each ContentValues in this list becomes one data row of the new contact; its MIMETYPE value
    // tells which kind of row it is.
    ArrayList<ContentValues> dataRows = new ArrayList<ContentValues>();
    ContentValues nameValues = new ContentValues();
    nameValues.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
    nameValues.put(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, firstName);
    nameValues.put(ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME, middleName);
    nameValues.put(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, lastName);

    dataRows.add(nameValues);
    // The joined display name is sent as an extra as well as in the structured name row above.
    intent.putExtra(ContactsContract.Intents.Insert.NAME, prepareName(firstName, middleName, lastName));
    intent.putExtra(ContactsContract.Intents.Insert.NOTES, note);

    // Structured address if any part is given, otherwise the free-form address
    if (!street.isEmpty() || !city.isEmpty() || !state.isEmpty() || !postalCode.isEmpty() || !country.isEmpty()) {
      ContentValues postalValues = new ContentValues();
      postalValues.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE);
      postalValues.put(ContactsContract.CommonDataKinds.StructuredPostal.STREET, street);
      postalValues.put(ContactsContract.CommonDataKinds.StructuredPostal.CITY, city);
      postalValues.put(ContactsContract.CommonDataKinds.StructuredPostal.REGION, state);
      postalValues.put(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE, postalCode);
      postalValues.put(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY, country);
      // DATA2 is the type column of a postal row, so the address is stored as a work address.
      postalValues.put(ContactsContract.Data.DATA2, ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK);

      // Built from the non-empty parts; for example street "1 Main St", city "Springfield", state
      // "IL", postal "62701", country "USA" gives "1 Main St\nSpringfield, IL 62701\nUSA".
      StringBuilder fullAddress = new StringBuilder();
      if (!street.isEmpty()) {
        fullAddress.append(street);
        // The line break after the street is added only when city, state or postal code follows; a
        // lone country adds its own break below.
        if (!city.isEmpty() || !state.isEmpty() || !postalCode.isEmpty()) {
          fullAddress.append("\n");
        }
      }
      if (!city.isEmpty()) {
        fullAddress.append(city);
        if (!state.isEmpty()) {
          fullAddress.append(", ");
        }
      }
      if (!state.isEmpty()) {
        fullAddress.append(state);
      }
      if (!postalCode.isEmpty()) {
        // The space is left out when the postal code starts the line, so street "Main" with postal
        // "62701" gives "Main\n62701".
        if (!city.isEmpty() || !state.isEmpty()) {
          fullAddress.append(" ");
        }
        fullAddress.append(postalCode);
      }
      if (!country.isEmpty()) {
        if (fullAddress.length() > 0) {
          fullAddress.append("\n");
        }
        fullAddress.append(country);
      }
      postalValues.put(ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS, fullAddress.toString());
      dataRows.add(postalValues);
    } else if (!address.isEmpty()) {
      // Reached only when all five structured parts are empty, so a free-form address is never
      // sent alongside a structured one.
      intent.putExtra(ContactsContract.Intents.Insert.POSTAL, address);
    }

    String jobTitle = job.getString("title", "");
    String companyName = job.getString("companyName", "");
    // Both extras are set even when empty, since job and its fields default to empty strings.
    intent.putExtra(ContactsContract.Intents.Insert.JOB_TITLE, jobTitle);
    intent.putExtra(ContactsContract.Intents.Insert.COMPANY, companyName);

    // Phones
    for (int i = 0; i < phones.length(); i++) {
      // An entry that can't be read still adds a row, holding an empty number of type Home.
      Phone phoneObj = safeJSONArrayGetPhone(phones, i, new Phone("", PhoneType.Home, ""));
      ContentValues phoneValues = new ContentValues();
      phoneValues.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
      phoneValues.put(ContactsContract.CommonDataKinds.Phone.NUMBER, phoneObj.number);
      // The JavaScript code is mapped through PhoneType, for example Mobile (2) becomes
      // TYPE_MOBILE.
      phoneValues.put(ContactsContract.CommonDataKinds.Phone.TYPE, phoneObj.type.toAndroidPhoneType());
      // A label is kept only for entries that map to TYPE_OTHER, which then take TYPE_CUSTOM, the
      // one type whose label the contacts system shows. Any other type drops it.
      if (phoneObj.label != null && phoneObj.label.isEmpty() == false) {
        if (phoneObj.type.toAndroidPhoneType() == ContactsContract.CommonDataKinds.Phone.TYPE_OTHER) {
          phoneValues.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM);
          phoneValues.put(ContactsContract.CommonDataKinds.Phone.LABEL, phoneObj.label);
        }
      }
      dataRows.add(phoneValues);
    }

    // Emails
    for (int i = 0; i < emails.length(); i++) {
      // Entries are converted with toString, so a non-string entry such as the number 5 is stored
      // as "5".
      String email = safeJSONArrayGetString(emails, i, "");
      ContentValues emailValues = new ContentValues();
      emailValues.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
      emailValues.put(ContactsContract.CommonDataKinds.Email.ADDRESS, email);
      dataRows.add(emailValues);
    }

    // Websites
    for (int i = 0; i < websites.length(); i++) {
      String website = safeJSONArrayGetString(websites, i, "");
      ContentValues websiteValues = new ContentValues();
      websiteValues.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE);
      // For a website row DATA1 is the column that holds the URL.
      websiteValues.put(ContactsContract.Data.DATA1, website);
      dataRows.add(websiteValues);
    }

    // Returns to this app once the user saves. The editor reads this extra by name; the SDK has no
    // constant for it.
    intent.putExtra("finishActivityOnSaveCompleted", true);
    // The editor takes the prepared rows from this extra, next to the single-value extras set
    // above.
    intent.putParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA, dataRows);
    // Only launches the editor; no result from it is awaited.
    this.getContext().startActivity(intent);

    JSObject ret = new JSObject();
    // Resolves with an empty object right after the launch, so the JavaScript side can't tell
    // whether the contact was saved.
    call.resolve(ret);
  }

  /**
   * Used as the log tag; as an instance field it is set when the plugin is constructed, so it is
   * ready before insertContact runs even though it is declared below it.
   */
  private String TAG = "capacitor-insert-contact";

  /**
   * Joins the non-empty parts with single spaces, treating null as empty; for example ("Ann", "",
   * "Lee") gives "Ann Lee" and ("", "Bo", "") gives "Bo".
   */
  private String prepareName(String first, String middle, String last) {
    first = first != null ? first : "";
    middle = middle != null ? middle : "";
    last = last != null ? last : "";

    var name = first;
    if (!middle.isEmpty()) {
      name += (name.isEmpty() ? "" : " ") + middle;
    }
    if (!last.isEmpty()) {
      name += (name.isEmpty() ? "" : " ") + last;
    }

    return name;
  }

  /**
   * Any exception while reading the entry, such as an index past the end, returns defaultVal
   * instead.
   */
  private String safeJSONArrayGetString(JSONArray list, int index, String defaultVal) {
    try {
      var value = list.get(index).toString();
      if (value != null) {
        return value;
      }
    } catch (Exception e) {

    }

    return defaultVal;
  }

  /**
   * Returns defaultVal when the entry is not an object or lacks a readable number or type; a
   * missing label is allowed and becomes an empty string through optString.
   */
  private Phone safeJSONArrayGetPhone(JSONArray list, int index, Phone defaultVal) {
    try {
      var obj = list.getJSONObject(index);
      PhoneType phoneType = PhoneType.valueToPhoneType(obj.getInt("type"));
      return new Phone(obj.getString("number"), phoneType, obj.optString("label"));
    } catch (Exception e) {

    }

    return defaultVal;
  }


}
