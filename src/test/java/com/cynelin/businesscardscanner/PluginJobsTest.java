/*
 * Runs each plugin method as the page would, through PageBridge on a freshly launched
 * MainActivity. Each test checks the bridge's answer and what the method did to Android:
 * activities and intents started, NFC foreground dispatch, the task moved to the back, and the
 * tracking SDK class's recorded events. Most tests use page.call, which waits for an answer. The
 * NFC read uses send and answer instead, because its call stays pending until a tag arrives.
 * Activities started for a result are built by the test, and their results are handed back through
 * PageBridge.returnResult.
 */
package com.cynelin.businesscardscanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static com.cynelin.businesscardscanner.PageBridge.errorMessage;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;

import com.cynelin.capacitor.consumeActivityResult.MockActivity;
import com.getcapacitor.JSObject;
import com.tiktok.TikTokBusinessSdk;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.util.ReflectionHelpers;

/** Each plugin method as the page calls it, through the bridge's androidBridge interface. */
@RunWith(RobolectricTestRunner.class)
public class PluginJobsTest {
    private PageBridge page;

    @Before
    public void launch() {
        // The device has NFC.
        ShadowNfcAdapter.setNfcHardwareExists(true);
        // Both the NFC hardware flag and the system feature are set before launch, so MainActivity
        // and its plugins start on a device that reports NFC.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        page = PageBridge.launch();
    }

    @Test
    public void appMinimizeSendsTheTaskToTheBack() throws Exception {
        JSObject answer = page.call("AppMinimize", "minimize", new JSONObject());

        // minimize resolves with no data at all.
        assertTrue(answer.getBoolean("success"));
        assertFalse(answer.has("data"));
        // The shadow records the moveTaskToBack call made on MainActivity.
        assertTrue(shadowOf(page.activity).isTaskMovedToBack());
    }

    @Test
    public void consumeActivityResultRunsMockActivityAndTakesItsResult() throws Exception {
        // The call is answered as soon as MockActivity is started, before its result comes back.
        JSObject answer = page.call("ConsumeActivityResult", "run", new JSONObject());
        assertEquals("Ran Activity result consumer", answer.getJSObject("data").getString("res"));

        ShadowActivity.IntentForResult started = shadowOf(page.activity).getNextStartedActivityForResult();
        assertEquals(MockActivity.class.getName(), started.intent.getComponent().getClassName());
        // The test builds MockActivity itself; it finishes during onCreate and sets RESULT_OK.
        MockActivity mock = Robolectric.buildActivity(MockActivity.class, started.intent).setup().get();
        assertTrue(mock.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(mock).getResultCode());

        // Capacitor prints what goes wrong in an activity callback to standard error.
        PrintStream err = System.err;
        // Standard error is captured only around returnResult and restored in finally, so a
        // failing delivery cannot leave it redirected for later tests.
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setErr(new PrintStream(printed, true));
        try {
            page.returnResult(started.intent, mock);
        } finally {
            System.setErr(err);
        }
        // Nothing printed means the activity callback took the result without an error.
        assertEquals("", printed.toString());
    }

    @Test
    public void iAdAttributionResolvesAnEmptyObject() throws Exception {
        JSObject answer = page.call("iAdAttribution", "getAttributionInfo", new JSONObject());

        assertTrue(answer.getBoolean("success"));
        // The data object exists but has zero keys.
        assertEquals(0, answer.getJSObject("data").length());
    }

    @Test
    public void insertContactOpensTheContactEditorWithEveryField() throws Exception {
        // A full contact: an empty middle name, structured address parts, a job, a mobile phone, a
        // custom-labelled phone, one email and one website.
        JSONObject contact = new JSONObject()
                .put("firstName", "First").put("middleName", "").put("lastName", "Last")
                .put("note", "Met at the fair")
                .put("street", "1 Main St").put("city", "City").put("state", "ST")
                .put("postalCode", "12345").put("country", "Country")
                .put("job", new JSONObject().put("title", "Engineer").put("companyName", "Acme"))
                .put("phones", new JSONArray()
                        .put(new JSONObject().put("type", 2).put("number", "555-0100"))
                        .put(new JSONObject().put("type", 100).put("number", "555-0199").put("label", "Assistant")))
                .put("emails", new JSONArray().put("first@example.com"))
                .put("websites", new JSONArray().put("https://example.com"));

        JSObject answer = page.call("InsertContact", "insertContact", new JSONObject().put("contact", contact));
        assertTrue(answer.getBoolean("success"));

        Intent editor = shadowOf(page.activity).getNextStartedActivity();
        // The editor is opened with a plain startActivity, not for a result, as an insert of a new
        // contact.
        assertEquals(Intent.ACTION_INSERT, editor.getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_TYPE, editor.getType());
        // The empty middle name adds no extra space to the display name.
        assertEquals("First Last", editor.getStringExtra(ContactsContract.Intents.Insert.NAME));
        assertEquals("Met at the fair", editor.getStringExtra(ContactsContract.Intents.Insert.NOTES));
        assertEquals("Engineer", editor.getStringExtra(ContactsContract.Intents.Insert.JOB_TITLE));
        assertEquals("Acme", editor.getStringExtra(ContactsContract.Intents.Insert.COMPANY));
        // Asks the editor to finish once the contact is saved.
        assertTrue(editor.getBooleanExtra("finishActivityOnSaveCompleted", false));
        // With structured address parts, the address goes into a data row instead of the POSTAL
        // extra.
        assertFalse(editor.hasExtra(ContactsContract.Intents.Insert.POSTAL));

        ArrayList<ContentValues> rows = editor.getParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA);
        // Six rows in a fixed order: name, postal address, the two phones in input order, the
        // email, then the website.
        assertEquals(6, rows.size());
        assertEquals(CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, rows.get(0).getAsString(ContactsContract.Data.MIMETYPE));
        assertEquals("First", rows.get(0).getAsString(CommonDataKinds.StructuredName.GIVEN_NAME));
        assertEquals("Last", rows.get(0).getAsString(CommonDataKinds.StructuredName.FAMILY_NAME));
        ContentValues postal = rows.get(1);
        assertEquals(CommonDataKinds.StructuredPostal.TYPE_WORK, (int) postal.getAsInteger(CommonDataKinds.StructuredPostal.TYPE));
        // Street, then city with state and postal code, then country, joined by newlines; the row
        // is typed as a work address.
        assertEquals("1 Main St\nCity, ST 12345\nCountry", postal.getAsString(CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS));
        // Phone type 2 becomes TYPE_MOBILE with no label; type 100 becomes TYPE_CUSTOM carrying
        // the given label.
        assertEquals(CommonDataKinds.Phone.TYPE_MOBILE, (int) rows.get(2).getAsInteger(CommonDataKinds.Phone.TYPE));
        assertEquals("555-0100", rows.get(2).getAsString(CommonDataKinds.Phone.NUMBER));
        assertNull(rows.get(2).getAsString(CommonDataKinds.Phone.LABEL));
        assertEquals(CommonDataKinds.Phone.TYPE_CUSTOM, (int) rows.get(3).getAsInteger(CommonDataKinds.Phone.TYPE));
        assertEquals("Assistant", rows.get(3).getAsString(CommonDataKinds.Phone.LABEL));
        assertEquals("first@example.com", rows.get(4).getAsString(CommonDataKinds.Email.ADDRESS));
        assertEquals(CommonDataKinds.Website.CONTENT_ITEM_TYPE, rows.get(5).getAsString(ContactsContract.Data.MIMETYPE));
        assertEquals("https://example.com", rows.get(5).getAsString(CommonDataKinds.Website.URL));
    }

    @Test
    public void insertContactWithoutJobOrEmailsKeepsItsPhonesAndWebsites() throws Exception {
        // Only a last name, one phone and one website: no job, emails or address.
        JSONObject contact = new JSONObject().put("lastName", "Lee")
                .put("phones", new JSONArray().put(new JSONObject().put("type", 2).put("number", "555-0100")))
                .put("websites", new JSONArray().put("https://example.com"));

        JSObject answer = page.call("InsertContact", "insertContact", new JSONObject().put("contact", contact));
        assertTrue(answer.getBoolean("success"));

        Intent editor = shadowOf(page.activity).getNextStartedActivity();
        // A missing job still sets the COMPANY extra, as an empty string.
        assertEquals("", editor.getStringExtra(ContactsContract.Intents.Insert.COMPANY));
        ArrayList<ContentValues> rows = editor.getParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA);
        // Three rows: the name first, then the phone and the website, with no postal or email
        // rows.
        assertEquals(3, rows.size());
        assertEquals("555-0100", rows.get(1).getAsString(CommonDataKinds.Phone.NUMBER));
        assertEquals("https://example.com", rows.get(2).getAsString(CommonDataKinds.Website.URL));
    }

    @Test
    public void insertContactPassesAFreeFormAddressAsItIs() throws Exception {
        // A single address string plus an empty job object; the empty job must not make the call
        // fail.
        JSONObject contact = new JSONObject().put("firstName", "Ana").put("address", "1 Main St, City")
                .put("job", new JSONObject());

        page.call("InsertContact", "insertContact", new JSONObject().put("contact", contact));

        Intent editor = shadowOf(page.activity).getNextStartedActivity();
        // The free-form address reaches the POSTAL extra unchanged.
        assertEquals("1 Main St, City", editor.getStringExtra(ContactsContract.Intents.Insert.POSTAL));
    }

    @Test
    public void insertContactWithoutAContactIsRejected() throws Exception {
        JSObject answer = page.call("InsertContact", "insertContact", new JSONObject());

        // Rejected before any intent is built, so no activity is started.
        assertEquals("contact cannot be null", errorMessage(answer));
        assertNull(shadowOf(page.activity).getNextStartedActivity());
    }

    private static Intent ndefIntent(NdefRecord firstRecord) {
        // Builds a discovery intent carrying one NDEF message whose only record is the given one.
        return new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES,
                new NdefMessage[] {new NdefMessage(firstRecord)});
    }

    @Test
    public void nfcReadTagAnswersWithTheFirstUriRecordUntilStopped() throws Exception {
        String readTag = page.send("NFC", "readTag", new JSONObject());
        // readTag stays pending, with no answer until a tag arrives.
        assertNull(page.answer(readTag, 300));

        ShadowNfcAdapter adapter = shadowOf(NfcAdapter.getDefaultAdapter(page.activity));
        // The read enables foreground dispatch for MainActivity.
        assertSame(page.activity, adapter.getEnabledActivity());
        // The first filter accepts NDEF discovery over https, for the two hosts checked in order
        // below.
        IntentFilter filter = adapter.getFilters()[0];
        assertTrue(filter.hasAction(NfcAdapter.ACTION_NDEF_DISCOVERED));
        assertTrue(filter.hasDataScheme("https"));
        assertEquals("nfc.app.example", filter.getDataAuthority(0).getHost());
        assertEquals("nfc-uat.app.example", filter.getDataAuthority(1).getHost());

        // Pausing turns detection off; resuming with the read pending turns it on again.
        page.controller.pause();
        // Pausing with the read pending disables dispatch for MainActivity.
        assertSame(page.activity, adapter.getDisabledActivity());
        // Clearing the shadow's enabled activity makes the next assertion prove that resume
        // enabled dispatch again, not that an old value lingered.
        ReflectionHelpers.setField(adapter, "enabledActivity", null);
        page.controller.resume();
        assertSame(page.activity, adapter.getEnabledActivity());

        // A first record that is no URI leaves the read pending.
        page.controller.newIntent(ndefIntent(NdefRecord.createMime("text/plain", "card".getBytes(StandardCharsets.UTF_8))));
        // A first record that is not a URI is ignored, and the call stays open.
        assertNull(page.answer(readTag, 100));

        page.controller.newIntent(ndefIntent(NdefRecord.createUri("https://nfc.app.example/card/42")));
        // A URI first record answers the pending readTag with its full URL.
        assertEquals("https://nfc.app.example/card/42", page.answer(readTag, 5000).getJSObject("data").getString("url"));

        JSObject stopped = page.call("NFC", "stopReading", new JSONObject());
        assertTrue(stopped.getBoolean("success"));
        // stopReading disables dispatch at once.
        assertSame(page.activity, adapter.getDisabledActivity());
        ReflectionHelpers.setField(adapter, "enabledActivity", null);
        // With no read pending, a pause and resume leave dispatch off.
        page.controller.pause().resume();
        assertNull(adapter.getEnabledActivity());
    }

    @Test
    public void tikTokTrackingInitialisesTheSdkAndTracksNamedEvents() throws Exception {
        // The SDK class keeps its state in static fields that outlive each test, so it is reset
        // first.
        TikTokBusinessSdk.trackedEvents.clear();
        TikTokBusinessSdk.trackingStarted = false;

        JSObject initialised = page.call("TikTokTracking", "initialise", new JSONObject().put("debugMode", true));
        // initialise resolves with a message and starts tracking; debugMode is passed in the
        // options.
        assertEquals("TikTok business SDK initialised", initialised.getJSObject("data").getString("message"));
        assertTrue(TikTokBusinessSdk.trackingStarted);

        assertTrue(page.call("TikTokTracking", "trackEvent", new JSONObject().put("event", "Purchase")).getBoolean("success"));
        // trackEvent without an event name is rejected and tracks nothing, so only the first event
        // is recorded.
        assertEquals("Event name is required", errorMessage(page.call("TikTokTracking", "trackEvent", new JSONObject())));
        assertEquals(1, TikTokBusinessSdk.trackedEvents.size());
        assertEquals("Purchase", TikTokBusinessSdk.trackedEvents.get(0).getEventName());
    }
}
