/*
 * Runs a full-screen camera screen that takes one snapshot of the live preview, crops it to the
 * on-screen viewfinder, saves it as a JPEG in the cache directory and returns the file name in the
 * result intent. onCreate reads the compression quality and registers a camera listener. The first
 * onCameraOpened configures the camera, buttons, viewfinder overlay and optional scan-mode picker.
 * A capture tap then runs takePictureSnapshot, then onPictureTaken, then OnBitmapReady, then
 * endActivityAndReturnResult. One rectangle function sizes both the overlay, from the view's size,
 * and the crop, from the bitmap's size. Log lines and metadata gather in two JSON fields and go
 * out with each success or error result.
 */
package com.cynelin.capacitor.cardscanner;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.compose.ui.platform.ComposeView;
import androidx.core.app.ActivityCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import com.otaliastudios.cameraview.BitmapCallback;
import com.otaliastudios.cameraview.CameraException;
import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.CameraOptions;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.PictureResult;
import com.otaliastudios.cameraview.controls.Audio;
import com.otaliastudios.cameraview.controls.Engine;
import com.otaliastudios.cameraview.controls.Facing;
import com.otaliastudios.cameraview.controls.Flash;
import com.otaliastudios.cameraview.controls.Hdr;
import com.otaliastudios.cameraview.controls.Mode;
import com.otaliastudios.cameraview.controls.PictureFormat;
import com.otaliastudios.cameraview.controls.Preview;
import com.otaliastudios.cameraview.controls.WhiteBalance;
import com.otaliastudios.cameraview.gesture.Gesture;
import com.otaliastudios.cameraview.gesture.GestureAction;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Dictionary;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainCameraActivity extends AppCompatActivity {
    /**
     * Extra keys for the result intent; only INTENT_COMPRESS_QUALITY is read from the launching
     * intent instead.
     */
    public static final String INTENT_NATIVE_LOGS = "camera_native_logs";
    public static final String INTENT_CAMERA_METADATA_LOGS = "camera_metadata_logs";
    public static final String INTENT_COMPRESS_QUALITY = "default_compress_quality";
    public static final String INTENT_PERMISSION_ERROR = "camera_permission_error";
    public static final String INTENT_BITMAP_ERROR = "camera_bitmap_error";
    public static final String INTENT_SCANNED_IMAGE_FILE_NAME = "scanned_image_file_name";
    public static final String INTENT_REDIRECT_TO_PHOTO_PICKER = "camera_redirect_to_photo_picker";
    public static final String INTENT_SELECTED_SCAN_MODE = "INTENT_SELECTED_SCAN_MODE";

    /**
     * Values stored under INTENT_PERMISSION_ERROR, chosen by whether the system would still show a
     * permission rationale.
     */
    public static final String ERROR_CAMERA_PERMISSION_DENIED_ONCE = "CAMERA_PERMISSION_DENIED_ONCE";
    public static final String ERROR_CAMERA_PERMISSION_DENIED_PERMANENTLY = "CAMERA_PERMISSION_DENIED_PERMANENTLY";

    // overlay viewfinder values
    private static final float VIEWFINDER_BORDER_WIDTH = 4F;
    // used to calculate the app viewfinder overlay and the CROP of the picture
    // aspectRatio is width divided by height
    private static final float VIEWFINDER_CARD_RATIO = 1.55F;
    /**
     * A ratio of 1 makes the QR viewfinder a square whose side equals the padded width.
     */
    private static final float VIEWFINDER_QR_RATIO = 1F;
    // between 0-100
    private static final int VIEWFINDER_CROPPED_JPEG_QUALITY = 85;

    /**
     * Percent of the width left empty on each side of the viewfinder. The larger QR value gives a
     * narrower box, which is then square and so often taller than the card box.
     */
    private final float VIEWFINDER_HORIZONTAL_PADDING_PERCENTAGE_CARD = 5.3F;
    private final float VIEWFINDER_HORIZONTAL_PADDING_PERCENTAGE_QR = 13.8F;

    // Private global vars
    private final String TAG = "capacitor-cardscanner";

    // Global logging
    private final JSONArray nativeLogsJson = new JSONArray();
    /**
     * Collects sizes of the camera view and of both bitmaps under fixed keys; sent with every
     * success or error result.
     */
    private final JSONObject cameraMetadataLogs = new JSONObject();

    /**
     * Viewfinder rectangle in camera-view pixels; null until mountViewFinder, and replaced on each
     * animation frame while the scan mode changes.
     */
    private RectF cropRectangleForOverlay;

    // Global app controls
    private int compressQuality = VIEWFINDER_CROPPED_JPEG_QUALITY;
    /**
     * Blocks both a second capture and the photo-picker button once a snapshot has started.
     */
    private boolean alreadyTookPicture = false;
    private CameraView cameraView = null;
    private ViewFinderRectangle viewFinder = null;


    /**
     * Maps the picker's index to a mode; only indices 0 and 1 have entries.
     */
    private final Dictionary<Integer, ScanMode> scanModeOptions = new Hashtable<Integer, ScanMode>() {{
        put(0, ScanMode.card);
        put(1, ScanMode.qrCode);
    }};

    private ScanMode selectedScanMode = ScanMode.card;

    /**
     * The listener may see the camera open more than once (it follows the activity lifecycle), so
     * this keeps views and listeners from being added twice.
     */
    private boolean cameraSetupFinished = false;

    /**
     * Padding is a share of the given width, e.g. width 1080 gives 1080 * 5.3 / 100 = 57.24 for
     * card and 1080 * 13.8 / 100 = 149.04 for QR.
     */
    private float getViewfinderHorizontalPadding(int width){
        if (selectedScanMode == ScanMode.card) {
            return (width * VIEWFINDER_HORIZONTAL_PADDING_PERCENTAGE_CARD) / 100F;
        } else {
            return (width * VIEWFINDER_HORIZONTAL_PADDING_PERCENTAGE_QR) / 100F;
        }
    }

    /**
     * Half the viewfinder height, from the padded width and the mode's ratio. With width 1080 the
     * card inner width is 965.52, height 965.52 / 1.55 ≈ 622.92, half ≈ 311.46. For QR it is
     * 781.92 / 1, half 390.96.
     */
    private float getViewfinderHeightFromCenter(int width, float viewFinderHorizontalPadding){
        float heightFromCenter;
        if (selectedScanMode == ScanMode.card) {
            float viewFinderHeight = (width - (viewFinderHorizontalPadding * 2)) / VIEWFINDER_CARD_RATIO;

            heightFromCenter = viewFinderHeight / 2;
        } else {
            float viewFinderHeight = (width - (viewFinderHorizontalPadding * 2)) / VIEWFINDER_QR_RATIO;

            heightFromCenter = viewFinderHeight / 2;
        }

        return heightFromCenter;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // When the permission is granted, nothing is done here. The camera opens through the
        // lifecycle owner, and onCameraOpened builds the UI. An interrupted request gives empty
        // arrays and is neither.
        if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                // The permission was denied but can still be requested again
                endActivityAndReturnError(
                        INTENT_PERMISSION_ERROR,
                        ERROR_CAMERA_PERMISSION_DENIED_ONCE
                );
            } else {
                // This is the case user denied the permissions with a "never ask again" option
                endActivityAndReturnError(
                        INTENT_PERMISSION_ERROR,
                        ERROR_CAMERA_PERMISSION_DENIED_PERMANENTLY
                );
            }
        }
    }

    // Functions execution
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // We need this for getting access to the full screen preview
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        // We need this for getting access to the full screen preview
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        getWindow().setNavigationBarColor(Color.TRANSPARENT);

        // Window flags above are set before super.onCreate and setContentView so the layout is
        // drawn edge to edge from the start.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_camera);

        // We need this for Compose to know how to adjust the UI for the fullscreen mode
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.mainCameraLayout), (v, windowInsets) -> {
            Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(insets.left, insets.top, insets.right, insets.bottom);
            return windowInsets;
        });

        // Recover the received data
        Bundle receivedIntentData = getIntent().getExtras();
        // Falls back to 85 when the caller sent no quality extra.
        compressQuality = receivedIntentData.getInt(INTENT_COMPRESS_QUALITY, VIEWFINDER_CROPPED_JPEG_QUALITY);

        cameraView = findViewById(R.id.camera);
        // Ties opening and closing the camera to this activity's lifecycle, which is what later
        // fires onCameraOpened.
        cameraView.setLifecycleOwner(this);
        cameraView.setClipToOutline(true);
        // Clips the preview to the outline of its background drawable.
        cameraView.setOutlineProvider(ViewOutlineProvider.BACKGROUND);

        setupCameraListeners(cameraView);
    }

    // Methods
    private void nativeLog(String logData){
        Log.d(TAG, logData);
        nativeLogsJson.put(logData);
    }

    private void setupCameraListeners(CameraView camera){
        camera.addCameraListener(new CameraListener() {
            @Override
            public void onCameraError(@NonNull CameraException exception) {
            }

            // Called when the camera opens; the experience is set up only once
            @Override
            public void onCameraOpened(@NonNull CameraOptions options) {
                if (!cameraSetupFinished) {

                    nativeLog("onCameraOpened: camera opened, will now setup experience");
                    toggleInstructionsLabel();

                    // The order matters: the viewfinder needs the camera view's laid-out size, and
                    // the picker comes last because its callback animates the viewfinder created
                    // just before.
                    setupCamera(camera, options);
                    setupCameraButtons(camera);
                    mountViewFinder(camera);
                    setupScanModePicker();

                    nativeLog("onCameraOpened: experience finished setting up");

                    cameraSetupFinished = true;

                    try {
                        // Records the preview view size, which the overlay rectangle was computed
                        // from.
                        cameraMetadataLogs.put("cameraHeight", camera.getHeight());
                        cameraMetadataLogs.put("cameraWidth", camera.getWidth());
                    } catch (JSONException ignored) {}
                }
            }

            @Override
            public void onCameraClosed() {
            }

            // Called after cameraView.takePictureSnapshot()
            @Override
            public void onPictureTaken(@NonNull PictureResult result) {
                // Receives the preview snapshot, so its size follows the preview surface rather
                // than the full sensor resolution.
                nativeLog("onPictureTaken: A snapshot of the preview window was taken with size: " + result.getSize());
                // Decodes the snapshot to a Bitmap and then calls OnBitmapReady.
                result.toBitmap(new OnBitmapReady());
            }
        });
    }

    /**
     * Receives the decoded snapshot and passes it to the crop, save and return step.
     */
    class OnBitmapReady implements BitmapCallback {
        @Override
        public void onBitmapReady(Bitmap cameraPreviewOnlyBitmap) {
            // A null bitmap returns nothing, and the activity stays open for another capture.
            if (cameraPreviewOnlyBitmap == null) {
                alreadyTookPicture = false;
                return;
            }

            nativeLog("onBitmapReady: bitmap is ready. Will call endActivityAndReturnResult");
            endActivityAndReturnResult(cameraPreviewOnlyBitmap);
        }
    }

    /**
     * toString gives the constant names "card" or "qrCode", which are the values sent under
     * INTENT_SELECTED_SCAN_MODE.
     */
    public enum ScanMode { card, qrCode}

    /**
     * When CardScanner.allowQRScanning is false no picker is shown, so the mode stays card for the
     * whole session.
     */
    private void setupScanModePicker(){
        if (!CardScanner.allowQRScanning){
            return;
        }

        ComposeView scanModePickerView = findViewById(R.id.compose_view_scan_mode_picker);
        // On each selection the mode changes first, so the next rectangle is computed for the new
        // mode.
        ComposableBridgesKt.setScanModePickerView(scanModePickerView, indexFromPicker -> {
            selectedScanMode = scanModeOptions.get(indexFromPicker);
            toggleAnimateCropRectangle();
        });

        nativeLog("setupScanModePicker: completed");
    }

    /**
     * The current rectangle is kept before createNewCropRectangle overwrites the shared field,
     * giving the animation its starting point.
     */
    private void toggleAnimateCropRectangle(){
        RectF oldRect = cropRectangleForOverlay;
        createNewCropRectangle();
        viewFinder.animateRectChange(oldRect);
    }

    private void toggleInstructionsLabel(){
        if (CardScanner.showInstructionsLabel){
            findViewById(R.id.scanInstructions).setVisibility(View.VISIBLE);
        }
    }

    /**
     * The rectangle is built before the view is added, so the first onDraw already has a non-null
     * rectangle.
     */
    private void mountViewFinder(CameraView camera){
        createNewCropRectangle();

        viewFinder = new ViewFinderRectangle(this);
        camera.addView(viewFinder);

        nativeLog("mountViewFinder: completed");
    }

    /**
     * Sizes the rectangle to the camera view, which is also the overlay's parent.
     */
    private void createNewCropRectangle(){
        this.cropRectangleForOverlay = createDynamicRectWithAspectRatio(
                cameraView.getWidth(), cameraView.getHeight()
        );

        nativeLog("setupDynamicCropRectangle: creating viewFinder for display. cropRectangleDisplayOnly is: " + cropRectangleForOverlay);
    }

    /**
     * Overlay drawn over the camera preview: a translucent gray fill with a rounded clear hole and
     * a white border, where the hole follows cropRectangleForOverlay.
     */
    private class ViewFinderRectangle extends View {
        private RectF oldRect = null;
        private RectF newRect = null;
        private final Paint overlayPaint;
        private final Paint clearPaint;
        private final Paint whiteRectPaint;
        private static final float CORNER_RADIUS_PX = 20f;

        public ViewFinderRectangle(Context context) {
            super(context);

            // Reused in onDraw
            overlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            overlayPaint.setColor(Color.argb(204, 169, 169, 169));
            overlayPaint.setStyle(Paint.Style.FILL);

            clearPaint = new Paint();
            // CLEAR blanks the pixels under the path, which lets the preview show through the gray
            // fill.
            clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

            whiteRectPaint = new Paint();
            whiteRectPaint.setStyle(Paint.Style.STROKE);
            whiteRectPaint.setStrokeWidth(VIEWFINDER_BORDER_WIDTH);
            whiteRectPaint.setColor(Color.WHITE);
            whiteRectPaint.setStrokeJoin(Paint.Join.MITER);
        }

        // Do not delete! This handles the animations when animateRectChange is called
        @Override
        public void onDraw(@NonNull Canvas canvas) {
            // Runs on every redraw, so each animation frame also adds a line to the returned logs.
            nativeLog("onDraw ViewFinderRectangle");
            super.onDraw(canvas);

            // Nothing is drawn until mountViewFinder has set the rectangle.
            if (cropRectangleForOverlay == null){
                return;
            }

            // draw a semi-transparent dark gray over the whole canvas
            canvas.drawPaint(overlayPaint);

            // now make the rect transparent with the clear paint
            Path path = createRoundedRectPath(
                    cropRectangleForOverlay.left,
                    cropRectangleForOverlay.top,
                    cropRectangleForOverlay.right,
                    cropRectangleForOverlay.bottom,
                    CORNER_RADIUS_PX);
            // The border is stroked after the clear, so it stays visible on the hole's edge.
            canvas.drawPath(path, clearPaint);

            canvas.drawPath(path, whiteRectPaint);
        }

        public void animateRectChange(RectF oldRect) {
            // Copies both ends, because the update listener keeps replacing
            // cropRectangleForOverlay while it reads from them.
            this.oldRect = new RectF(oldRect);
            this.newRect = new RectF(cropRectangleForOverlay);

            // Progress goes from 0 to 1, so the last frame sets the shared field to the new
            // rectangle.
            ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
            animator.setDuration(300); // Duration of the animation in milliseconds
            animator.addUpdateListener(animation -> {
                float progress = (float) animation.getAnimatedValue();
                cropRectangleForOverlay = lerpRect(this.oldRect, this.newRect, progress);
                invalidate(); // Request redraw
            });
            animator.start();
        }

        /**
         * Moves each edge linearly, e.g. left from 57.24 to 149.04 at progress 0.5 gives 57.24 +
         * 91.8 * 0.5 = 103.14.
         */
        private static RectF lerpRect(RectF start, RectF end, float progress) {
            float left = start.left + (end.left - start.left) * progress;
            float top = start.top + (end.top - start.top) * progress;
            float right = start.right + (end.right - start.right) * progress;
            float bottom = start.bottom + (end.bottom - start.bottom) * progress;
            return new RectF(left, top, right, bottom);
        }

        private Path createRoundedRectPath(float left, float top, float right, float bottom, float radius) {
            Path path = new Path();
            RectF roundedRect = new RectF(left, top, right, bottom);
            // Clockwise rounded rectangle with the same corner radius on both axes.
            path.addRoundRect(roundedRect, radius, radius, Path.Direction.CW);
            return path;
        }
    }

    /**
     * Crops, writes, records sizes and returns RESULT_OK with the file name, logs and mode. A
     * rectangle outside the bitmap or a file error ends the activity with INTENT_BITMAP_ERROR
     * instead.
     */
    private void endActivityAndReturnResult(Bitmap cameraPreviewOnlyBitmap){
        try {
            // Records the uncropped snapshot size before cropping, for comparison with the cropped
            // size.
            addResultLogsToCameraMetadata(cameraPreviewOnlyBitmap, "snapshotBitmap");

            Bitmap scannedBitmap = cropBitmapUsingCropRect(cameraPreviewOnlyBitmap);

            // createTempFile adds its own unique part to the name, and only the name is returned,
            // so the file must be looked up in this cache directory.
            File imageSavedOnCache = File.createTempFile("scan_image", ".jpeg", this.getCacheDir());

            FileOutputStream out = new FileOutputStream(imageSavedOnCache);
            // Quality comes from the intent extra or defaults to 85.
            scannedBitmap.compress(Bitmap.CompressFormat.JPEG, compressQuality, out);
            out.close();

            addResultLogsToCameraMetadata(scannedBitmap, "croppedBitmap");

            Intent intent = new Intent();
            intent.putExtra(INTENT_SCANNED_IMAGE_FILE_NAME, imageSavedOnCache.getName());
            intent.putExtra(INTENT_CAMERA_METADATA_LOGS, cameraMetadataLogs.toString());
            intent.putExtra(INTENT_NATIVE_LOGS, nativeLogsJson.toString());
            intent.putExtra(INTENT_SELECTED_SCAN_MODE, selectedScanMode.toString());

            Log.d(TAG, "endActivityAndReturnResult: logs: " + nativeLogsJson);

            // Success, error and photo-picker results all use RESULT_OK, so the receiver has to
            // tell them apart by which extras are present.
            setResult(Activity.RESULT_OK, intent);
            finish();
        } catch (IllegalArgumentException | IOException e){
            endActivityAndReturnError(INTENT_BITMAP_ERROR, e.toString());
        }
    }

    /**
     * Sends the logs gathered so far together with the one error key and value.
     */
    private void endActivityAndReturnError(String errorKey, String errorValue){
        Intent intent = new Intent();

        intent.putExtra(INTENT_CAMERA_METADATA_LOGS, cameraMetadataLogs.toString());
        intent.putExtra(INTENT_NATIVE_LOGS, nativeLogsJson.toString());
        intent.putExtra(errorKey, errorValue);

        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * User cancel sends RESULT_CANCELED with no extras, not even logs.
     */
    private void endActivityAndReturnWithoutError(){
        Intent intent = new Intent();

        setResult(Activity.RESULT_CANCELED, intent);
        finish();
    }

    /**
     * Asks the receiver to open the photo picker and passes the current scan mode to it.
     */
    private void endActivityAndReturnToPhotoPicker(){
        Intent intent = new Intent();
        intent.putExtra(INTENT_REDIRECT_TO_PHOTO_PICKER, true);
        intent.putExtra(INTENT_SELECTED_SCAN_MODE, selectedScanMode.toString());

        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Keys are the prefix plus a suffix, e.g. snapshotBitmapHeight. The size uses getByteCount,
     * the uncompressed pixel memory, so a 1080x1920 bitmap at 4 bytes per pixel gives 8294400 /
     * 1024 = 8100.
     */
    private void addResultLogsToCameraMetadata(
            Bitmap target,
            String prefix
    ){
        try {
            cameraMetadataLogs.put(prefix + "Height", target.getHeight());
            cameraMetadataLogs.put(prefix + "Width", target.getWidth());
            cameraMetadataLogs.put(prefix + "SizeInKb", target.getByteCount() / 1024);
            cameraMetadataLogs.put(prefix + "CompressionRate:", compressQuality);
        } catch (JSONException ignored) {}
    }

    // Crops the bitmap to the viewfinder rectangle computed for the bitmap's own size
    private Bitmap cropBitmapUsingCropRect(Bitmap originalBitmap) {
        // The rectangle is computed again for the bitmap's size rather than scaled from the view's
        // rectangle. Since padding is a share of the width and the box is centered, the crop
        // matches the overlay when the snapshot keeps the preview's aspect ratio.
        RectF cropRect = createDynamicRectWithAspectRatio(originalBitmap.getWidth(), originalBitmap.getHeight());
        nativeLog("cropBitmapUsingCropRect: cameraPreviewBitmap croprect " +  cropRect.left +
                " " + cropRect.top + " " + cropRect.right + " " + cropRect.bottom);

        // The float edges are cut to whole pixels, which can shave under one pixel from each side.
        return Bitmap.createBitmap(
                originalBitmap,
                (int) cropRect.left,
                (int) cropRect.top,
                (int) cropRect.width(),
                (int) cropRect.height()
        );
    }

    /**
     * Centers the box vertically and pads both sides equally. Its height depends only on the
     * width, e.g. 1080x1920 in card mode gives top 960 - 311.46 = 648.54 and bottom 1271.46.
     */
    private RectF createDynamicRectWithAspectRatio(int width, int height) {
        float viewFinderHorizontalPadding = getViewfinderHorizontalPadding(width);
        float heightCenter = height / 2F;

        float heightFromCenter = getViewfinderHeightFromCenter(width, viewFinderHorizontalPadding);

        nativeLog("createDynamicRectWithAspectRatio: width " + width + " height " + height +
                " heightCenter " + heightCenter + " heightFromCenter " + heightFromCenter);

        return new RectF(
                viewFinderHorizontalPadding,
                heightCenter - heightFromCenter,
                width - viewFinderHorizontalPadding,
                heightCenter + heightFromCenter
        );
    }

    /**
     * Fixes the back camera in picture mode with the Camera2 engine, with flash, HDR, audio and
     * sounds off, and runs the preview at the highest frame rate the options report.
     */
    private void setupCamera(CameraView camera, CameraOptions opts){
        camera.setMode(Mode.PICTURE);
        camera.setEngine(Engine.CAMERA2);
        camera.setPreview(Preview.GL_SURFACE);
        camera.setUseDeviceOrientation(false);
        camera.setFacing(Facing.BACK);
        camera.setFlash(Flash.OFF);
        camera.setWhiteBalance(WhiteBalance.AUTO);
        camera.setHdr(Hdr.OFF);
        camera.setPictureFormat(PictureFormat.JPEG);
        camera.setAudio(Audio.OFF);
        camera.setPlaySounds(false);
        float frameRate = opts.getPreviewFrameRateMaxValue();
        camera.setPreviewFrameRate(frameRate);

        if (opts.isAutoFocusSupported()) {
            // When autofocus is supported, snapshot metering is turned off and tap-to-focus is
            // enabled.
            camera.setPictureSnapshotMetering(false);
            camera.mapGesture(Gesture.TAP, GestureAction.AUTO_FOCUS);
        }

        if (opts.isZoomSupported()) {
            // Starts fully zoomed out, with pinch changing the zoom.
            camera.setZoom(0F);
            camera.mapGesture(Gesture.PINCH, GestureAction.ZOOM);
        }

        nativeLog("setupCamera: completed. Max fps: " + frameRate);
    }

    /**
     * Capture is guarded by both the flag and isTakingPicture, so only one snapshot starts even
     * when taps come fast.
     */
    private void setupCameraButtons(CameraView camera){
        Button cameraClickButton = findViewById(R.id.camButton);
        cameraClickButton.setOnClickListener(v -> {
            // The flag is set before the snapshot so a second tap cannot start another capture. It
            // is reset only when no bitmap comes, so each activity returns at most one picture.
            if (!alreadyTookPicture && !camera.isTakingPicture()){
                alreadyTookPicture = true;
                camera.takePictureSnapshot();
            }
        });

        Button userCancelsButton = findViewById(R.id.button_cancel);
        userCancelsButton.setOnClickListener(v -> endActivityAndReturnWithoutError());

        Button userSelectsPictureButton = findViewById(R.id.button_photos);
        userSelectsPictureButton.setOnClickListener(v -> {
            // The photo-picker exit works only while no capture is running or has started, so it
            // cannot race a pending snapshot result.
            if (!alreadyTookPicture && !camera.isTakingPicture()){
                endActivityAndReturnToPhotoPicker();
            }
        });

        nativeLog("setupCameraButtons: completed");
    }
}
