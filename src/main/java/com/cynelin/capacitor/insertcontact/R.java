package com.cynelin.capacitor.insertcontact;

public final class R {
  private R() {}
}
