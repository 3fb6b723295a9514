package com.cynelin.capacitor.iadattribution;

public final class R {
    private R() {
    }
}
