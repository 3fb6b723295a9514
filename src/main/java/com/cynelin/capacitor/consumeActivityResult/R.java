package com.cynelin.capacitor.consumeActivityResult;

public final class R {
    private R() {
    }
}
