package com.cynelin.capacitor.cardscanner;

/**
 * Options of the current scan, set by CardScannerPlugin before it opens MainCameraActivity.
 */
public class CardScanner {
    /**
     * When true, the camera screen shows the picker that switches between card and QR code.
     */
    public static boolean allowQRScanning = false;
    /**
     * When true, the camera screen shows its instructions label once the camera opens.
     */
    public static boolean showInstructionsLabel = false;
}
