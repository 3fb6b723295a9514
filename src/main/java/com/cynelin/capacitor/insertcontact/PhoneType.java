package com.cynelin.capacitor.insertcontact;

import android.provider.ContactsContract;

import java.util.HashMap;
import java.util.Map;

/**
 * Values are the codes sent from JavaScript. Custom (100) is stored as Android's TYPE_OTHER, or
 * as TYPE_CUSTOM when it has a label.
 */
public enum PhoneType {
  Home(1), Mobile(2), Work(3), FaxWork(4), Custom(100);

  // Reverse-lookup map for getting a phone type from its value
  private static final Map<Integer, PhoneType> BY_VALUE = new HashMap<>();

  static {
    // Enum constants are built before this block runs, so values() is complete here.
    for (PhoneType e : values()) {
      BY_VALUE.put(e.value, e);
    }
  }

  public final Integer value;

  private PhoneType(Integer val) {
    this.value = val;
  }

  /**
   * Returns null for any code not listed above, such as 5.
   */
  public static PhoneType valueToPhoneType(int value) {
    return BY_VALUE.get(value);
  }

  public Integer toAndroidPhoneType() {
    switch (this.value) {
      case 1:
        return ContactsContract.CommonDataKinds.Phone.TYPE_HOME;
      case 2:
        return ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE;
      case 3:
        return ContactsContract.CommonDataKinds.Phone.TYPE_WORK;
      case 4:
        return ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK;
      case 100:
        return ContactsContract.CommonDataKinds.Phone.TYPE_OTHER;
      // Only reached for a code outside this switch, and it falls back to Home.
      default:
        return ContactsContract.CommonDataKinds.Phone.TYPE_HOME;

    }
  }
}
