/*
 * Drives a scan from start to finish. A page call starts MainCameraActivity, and the test builds
 * that screen itself. It fires CameraView's listeners by reflection to act out the camera opening
 * and a snapshot, and taps the screen's buttons. It then hands the finished screen's result back
 * to MainActivity and reads the bridge's answer. The scan helper sets the fields that the other
 * helpers share (the pending call id, the started intent, the screen and its CameraView), so every
 * test calls it first. Snapshot requests are counted from CameraView's log messages by a logger
 * registered before each test and removed after it.
 */
package com.cynelin.businesscardscanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.cynelin.businesscardscanner.PageBridge.errorMessage;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.compose.ui.node.RootForTest;
import androidx.compose.ui.semantics.AccessibilityAction;
import androidx.compose.ui.semantics.SemanticsActions;
import androidx.compose.ui.semantics.SemanticsNode;
import androidx.compose.ui.semantics.SemanticsProperties;
import androidx.compose.ui.text.AnnotatedString;

import com.cynelin.capacitor.cardscanner.MainCameraActivity;
import com.cynelin.capacitor.cardscanner.R;
import com.getcapacitor.JSObject;
import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.CameraLogger;
import com.otaliastudios.cameraview.CameraOptions;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.PictureResult;
import com.otaliastudios.cameraview.controls.PictureFormat;
import com.otaliastudios.cameraview.size.Size;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.jvm.functions.Function0;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * CardScanner.scan as the page calls it. The test plays the camera device: the permission answer,
 * the camera opening and the preview snapshot, through CameraView's own listeners.
 */
@RunWith(RobolectricTestRunner.class)
public class CardScannerTest {
    /**
     * A fresh MainActivity and bridge for each test, created in launch.
     */
    private PageBridge page;
    /**
     * Callback id of the latest scan call; screenAnswer waits for its answer.
     */
    private String scanCall;
    /**
     * Intent of the activity that the plugin started for a result; returnResult pairs the screen's
     * result with it.
     */
    private ShadowActivity.IntentForResult started;
    /**
     * The camera screen built from that intent; replaced by every call to scan.
     */
    private MainCameraActivity screen;
    private CameraView cameraView;
    /** Snapshots that CameraView scheduled, as its logger tells. */
    private final AtomicInteger snapshotsRequested = new AtomicInteger();
    /**
     * Counts only messages that carry both phrases. The card test expects the count to stay at one
     * after two shutter taps.
     */
    private final CameraLogger.Logger snapshotCounter = (level, tag, message, error) -> {
        if (message.contains("TAKE PICTURE SNAPSHOT") && message.contains("Scheduling")) {
            snapshotsRequested.incrementAndGet();
        }
    };

    @Before
    public void launch() {
        page = PageBridge.launch();
        // Lowers CameraLogger's threshold so that the scheduling messages can reach
        // snapshotCounter.
        CameraLogger.setLogLevel(CameraLogger.LEVEL_VERBOSE);
        CameraLogger.registerLogger(snapshotCounter);
    }

    @After
    public void stopCounting() {
        // The logger is registered on CameraLogger as a whole, not on this test instance. Unless
        // it is removed, it would keep counting into an earlier test's counter.
        CameraLogger.unregisterLogger(snapshotCounter);
    }

    /** Calls scan and opens the camera screen that it starts, as Android would. */
    private void scan(JSONObject options, boolean cameraPermission) throws Exception {
        scanCall = page.send("CardScanner", "scan", options);
        // While the screen is open the call stays unanswered. An answer within 200 ms would mean
        // scan ended before starting the screen.
        assertNull(page.answer(scanCall, 200));
        started = shadowOf(page.activity).getNextStartedActivityForResult();
        // The plugin must have started exactly MainCameraActivity; its intent carries the extras
        // the screen reads.
        assertEquals(MainCameraActivity.class.getName(), started.intent.getComponent().getClassName());
        if (cameraPermission) {
            // Granted before the screen is built, so the screen already holds the permission when
            // it starts. Without the grant, the screen requests it, as
            // refusedCameraPermissionRejectsTheCall checks.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        }
        // Robolectric does not start the screen by itself, so the test builds it from the started
        // intent and runs it up to resumed.
        screen = Robolectric.buildActivity(MainCameraActivity.class, started.intent).setup().get();
        cameraView = screen.findViewById(R.id.camera);
    }

    @SuppressWarnings("unchecked")
    private List<CameraListener> cameraListeners() throws Exception {
        // CameraView keeps its listeners in a private field. Reading that field lets the test call
        // the same listeners the screen registered, with no camera device.
        Field listeners = CameraView.class.getDeclaredField("mListeners");
        listeners.setAccessible(true);
        return (List<CameraListener>) listeners.get(cameraView);
    }

    private void cameraOpens() throws Exception {
        for (CameraListener listener : cameraListeners()) {
            // CameraOptions is instantiated through an empty anonymous subclass. The idle that
            // follows runs whatever the listeners posted to the main thread before the test checks
            // any views.
            listener.onCameraOpened(new CameraOptions() {});
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Hands CameraView's listeners a JPEG snapshot of the given size. */
    private void snapshotTaken(int width, int height) throws Exception {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A blank bitmap is enough, since the tests check only the saved image's size and
        // compression, not its pixels.
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        Constructor<PictureResult.Stub> newStub = PictureResult.Stub.class.getDeclaredConstructor();
        newStub.setAccessible(true);
        // PictureResult and its Stub have non-public constructors, hence the reflection. The
        // result is marked as a JPEG snapshot of the stated size.
        PictureResult.Stub stub = newStub.newInstance();
        stub.data = jpeg.toByteArray();
        stub.size = new Size(width, height);
        stub.format = PictureFormat.JPEG;
        stub.isSnapshot = true;
        Constructor<PictureResult> newResult = PictureResult.class.getDeclaredConstructor(PictureResult.Stub.class);
        newResult.setAccessible(true);
        PictureResult result = newResult.newInstance(stub);
        // No idle here; screenAnswer idles the looper while it waits for the screen to finish.
        for (CameraListener listener : cameraListeners()) {
            listener.onPictureTaken(result);
        }
    }

    /** Waits for the screen to finish, hands its result back to MainActivity and reads the answer. */
    private JSObject screenAnswer() throws Exception {
        long end = System.currentTimeMillis() + 10_000;
        // Finishing can take several looper turns. The loop idles and sleeps until the screen
        // finishes or 10 seconds pass, and the assertion below then reports the timeout.
        while (!screen.isFinishing() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(screen.isFinishing());
        // Delivering the result runs CardScannerPlugin.scanResult, which resolves or rejects the
        // pending call.
        page.returnResult(started.intent, screen);
        JSObject answer = page.answer(scanCall, 5000);
        assertNotNull(answer);
        return answer;
    }

    private void tap(int id) {
        screen.findViewById(id).performClick();
        // Runs whatever the click posted to the main looper, so the next step sees its effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void scanACardCropsTheSnapshotToTheViewfinder() throws Exception {
        // Empty options: card mode, no QR choice, no instructions label, and the screen's default
        // compression.
        scan(new JSONObject(), true);
        cameraOpens();

        boolean viewfinderMounted = false;
        for (int i = 0; i < cameraView.getChildCount(); i++) {
            // The viewfinder overlay is found by class name among CameraView's children once the
            // camera has opened.
            viewfinderMounted |= cameraView.getChildAt(i).getClass().getSimpleName().equals("ViewFinderRectangle");
        }
        assertTrue(viewfinderMounted);
        assertEquals(View.GONE, screen.findViewById(R.id.scanInstructions).getVisibility());
        // With allowQRScanning off, the picker offers no QR code choice.
        assertNull(pickerChoice("QR code"));

        tap(R.id.camButton);
        // The second tap must not schedule another snapshot, so the counter stays at 1.
        tap(R.id.camButton);
        assertEquals(1, snapshotsRequested.get());
        // Worked case: a 1000 by 2000 snapshot must be saved as 894 by 576, the viewfinder crop.
        snapshotTaken(1000, 2000);

        JSObject data = screenAnswer().getJSObject("data");
        assertEquals("card", data.getString("scanMode"));
        File image = new File(data.getString("path"));
        // The plugin joins the returned file name onto the cache directory, so the file must sit
        // directly inside it.
        assertEquals(screen.getCacheDir(), image.getParentFile());
        Bitmap saved = BitmapFactory.decodeFile(image.getPath());
        assertEquals(894, saved.getWidth());
        assertEquals(576, saved.getHeight());
        JSONObject metadata = new JSONObject(data.getString("cameraMetadataLogs"));
        // Without compressQuality in the options, the screen's default rate of 85 is reported in
        // the metadata JSON.
        assertEquals(85, metadata.getInt("croppedBitmapCompressionRate:"));
    }

    @SuppressWarnings("unchecked")
    private static SemanticsNode nodeWithText(SemanticsNode node, String text) {
        // getOrElseNullable with a default that returns null gives null for nodes without text,
        // instead of throwing.
        Function0<List<AnnotatedString>> none = () -> null;
        List<AnnotatedString> texts = (List<AnnotatedString>) node.getConfig().getOrElseNullable(SemanticsProperties.INSTANCE.getText(), none);
        // Depth-first search. A node matches only when it has exactly one text equal to the wanted
        // one, and the first match in child order wins.
        if (texts != null && texts.size() == 1 && texts.get(0).getText().equals(text)) {
            return node;
        }
        for (SemanticsNode child : node.getChildren()) {
            SemanticsNode found = nodeWithText(child, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The picker's choice with the given text, or null when the picker shows none. */
    private SemanticsNode pickerChoice(String text) {
        ViewGroup picker = screen.findViewById(R.id.compose_view_scan_mode_picker);
        // An empty picker view means no picker content was set, which the tests read as the picker
        // being hidden.
        if (picker.getChildCount() == 0) {
            return null;
        }
        // The first child is the Compose root, which exposes the semantics tree through
        // RootForTest.
        return nodeWithText(((RootForTest) picker.getChildAt(0)).getSemanticsOwner().getRootSemanticsNode(), text);
    }

    @Test
    public void qrModeIsChosenInThePickerAndCropsASquare() throws Exception {
        // All three options are set: the picker and the label appear, and quality 50 replaces the
        // default.
        scan(new JSONObject().put("allowQRScanning", true).put("showInstructionsLabel", true).put("compressQuality", 50), true);
        cameraOpens();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.scanInstructions).getVisibility());

        assertNotNull(pickerChoice("Card"));
        // Invokes the choice's click action as accessibility would. This runs ScanModePicker's
        // clickable lambda with index 1.
        AccessibilityAction<Function0<Boolean>> click = pickerChoice("QR code").getConfig().get(SemanticsActions.INSTANCE.getOnClick());
        click.getAction().invoke();
        shadowOf(Looper.getMainLooper()).idle();

        tap(R.id.camButton);
        // The same 1000 by 2000 snapshot, but QR mode saves a 724 by 724 square.
        snapshotTaken(1000, 2000);

        JSObject data = screenAnswer().getJSObject("data");
        assertEquals("qrCode", data.getString("scanMode"));
        Bitmap saved = BitmapFactory.decodeFile(data.getString("path"));
        assertEquals(724, saved.getWidth());
        assertEquals(724, saved.getHeight());
        // The requested quality of 50 is the rate reported back.
        assertEquals(50, new JSONObject(data.getString("cameraMetadataLogs")).getInt("croppedBitmapCompressionRate:"));
    }

    @Test
    public void cancelRejectsTheCall() throws Exception {
        scan(new JSONObject(), true);
        cameraOpens();

        // Cancel ends the screen without a scan result, so scanResult rejects the call.
        tap(R.id.button_cancel);

        assertEquals("cancelled", errorMessage(screenAnswer()));
    }

    @Test
    public void photosRedirectsToThePickerUnlessTheShutterWasTapped() throws Exception {
        scan(new JSONObject(), true);
        cameraOpens();

        // Tapped before any shutter tap, photos finishes the screen at once.
        tap(R.id.button_photos);

        JSObject data = screenAnswer().getJSObject("data");
        assertTrue(data.getBoolean("redirectToPhotoPicker"));
        // The mode returned is the one selected, here the initial card mode.
        assertEquals("card", data.getString("scanMode"));

        // A second scan on the same page, with a new callback id. Once the shutter has been
        // tapped, photos no longer finishes the screen.
        scan(new JSONObject(), true);
        cameraOpens();
        tap(R.id.camButton);
        tap(R.id.button_photos);
        assertFalse(screen.isFinishing());
    }

    @Test
    public void refusedCameraPermissionRejectsTheCall() throws Exception {
        PackageManager packageManager = RuntimeEnvironment.getApplication().getPackageManager();
        String[] camera = {Manifest.permission.CAMERA};
        int[] denied = {PackageManager.PERMISSION_DENIED};

        // Android would still ask again.
        shadowOf(packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        // Without the grant, the screen requests CAMERA itself. The test answers that request
        // through onRequestPermissionsResult, using its request code.
        scan(new JSONObject(), false);
        assertEquals(Manifest.permission.CAMERA, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        // An interrupted request answers with empty arrays and leaves the screen open.
        screen.onRequestPermissionsResult(shadowOf(screen).getLastRequestedPermission().requestCode, new String[0], new int[0]);
        assertFalse(screen.isFinishing());
        // A real denial finishes the screen. While Android would still ask again, the rejection
        // uses ERROR_CAMERA_PERMISSION_DENIED_ONCE.
        screen.onRequestPermissionsResult(shadowOf(screen).getLastRequestedPermission().requestCode, camera, denied);
        assertEquals(MainCameraActivity.ERROR_CAMERA_PERMISSION_DENIED_ONCE, errorMessage(screenAnswer()));

        // With no rationale left, the same denial counts as permanent and gets the other message.
        shadowOf(packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, false);
        scan(new JSONObject(), false);
        screen.onRequestPermissionsResult(shadowOf(screen).getLastRequestedPermission().requestCode, camera, denied);
        assertEquals(MainCameraActivity.ERROR_CAMERA_PERMISSION_DENIED_PERMANENTLY, errorMessage(screenAnswer()));
    }
}
