package com.cynelin.capacitor.appminimize;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
  private R() {}
}
