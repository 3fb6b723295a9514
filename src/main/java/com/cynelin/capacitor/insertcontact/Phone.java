/*
 * One parsed phone entry: number, PhoneType and optional label, used to build contact rows.
 */
package com.cynelin.capacitor.insertcontact;

public class Phone {
  public String number;
  public PhoneType type;
  public String label;

  public Phone(String n, PhoneType t, String l) {
    this.number = n;
    this.type = t;
    this.label = l;
  }
}
