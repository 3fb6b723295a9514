/*
 * Reads a URI from the first record of an NDEF tag and returns it to JavaScript as "url". readTag
 * saves the call and turns on foreground dispatch, so matching tags reach this activity as a new
 * intent; handleOnNewIntent hands it to processIntent, which resolves and releases the saved call.
 * readTag and handleOnResume rely on handleOnStart having built the PendingIntent and the https
 * filter for two hosts. Pause always disables dispatch, resume turns it back on while the reading
 * flag is set, and stopReading clears the flag and resolves.
 */
package com.cynelin.capacitor.nfc

import android.app.PendingIntent
import android.content.Intent
import android.content.IntentFilter
import android.nfc.NdefMessage
import android.nfc.NfcAdapter
import android.os.Build
import android.util.Log
import com.getcapacitor.JSObject
import com.getcapacitor.Plugin
import com.getcapacitor.PluginCall
import com.getcapacitor.PluginMethod
import com.getcapacitor.annotation.CapacitorPlugin
import java.util.Arrays

@CapacitorPlugin(name = "NFC")
class NFCPlugin : Plugin() {
    /**
     * Stays null on devices without NFC; every use goes through ?., so dispatch calls are then
     * skipped.
     */
    private var nfcAdapter: NfcAdapter? = null
    private var pendingIntent: PendingIntent? = null
    /**
     * Holds a single filter, set in handleOnStart and handed to enableForegroundDispatch in
     * readTag and handleOnResume.
     */
    private var nfcIntentFilters: Array<IntentFilter?> = arrayOfNulls(1)
    /**
     * Callback id of the latest readTag call; a later readTag overwrites it, so a tag resolves
     * only the newest call.
     */
    private var callId: String? = null
    /** True from readTag until stopReading, so a resume turns tag detection back on. */
    private var reading = false

    override fun handleOnNewIntent(intent: Intent?) {
        super.handleOnNewIntent(intent)
        if (intent != null) {
            Log.d("NFCPlugin", "handling new intent")
            processIntent(intent)
        }
    }

    override fun handleOnStart() {
        super.handleOnStart()
        Log.d("NFCPlugin", "handling on start")
        nfcAdapter = NfcAdapter.getDefaultAdapter(activity)
        Log.d("NFCPlugin", "NFC supported ${nfcAdapter != null}")
        Log.d("NFCPlugin", "NFC enabled ${nfcAdapter?.isEnabled}")

        // SINGLE_TOP reopens the running activity instead of stacking a new one, so a scanned tag
        // arrives through handleOnNewIntent.
        val intent = Intent(activity.applicationContext, activity.javaClass)
        intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP

        // From Android 12 (S) a PendingIntent needs an explicit mutability flag, and it must be
        // mutable so the system can add the tag extras.
        var flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            PendingIntent.FLAG_MUTABLE
        } else {
            0
        }
        pendingIntent = PendingIntent.getActivity(
            activity.applicationContext,
            0,
            intent,
            flags
        )

        // Dispatch only sends NDEF_DISCOVERED intents whose https URI names one of the two hosts
        // below; other tags are not delivered to this activity.
        nfcIntentFilters[0] = IntentFilter()
        nfcIntentFilters[0]?.addAction(NfcAdapter.ACTION_NDEF_DISCOVERED)
        nfcIntentFilters[0]?.addCategory(Intent.CATEGORY_DEFAULT)
        nfcIntentFilters[0]?.addDataScheme("https")
        // A null port means any port on this host matches.
        nfcIntentFilters[0]?.addDataAuthority("nfc.app.example", null)
        nfcIntentFilters[0]?.addDataAuthority("nfc-uat.app.example", null)
    }

    override fun handleOnPause() {
        super.handleOnPause()
        Log.d("NFCPlugin", "handling on pause")

        // Disable foreground tag detection
        nfcAdapter?.disableForegroundDispatch(activity)
    }

    override fun handleOnResume() {
        super.handleOnResume()
        Log.d("NFCPlugin", "handling on resume")
        // Fetches the adapter again if handleOnStart found none.
        if (nfcAdapter == null) {
            Log.d("NFCPlugin", "adapter was null after resume")
            nfcAdapter = NfcAdapter.getDefaultAdapter(activity)
        }
        // handleOnPause disabled foreground tag detection; a read still on enables it again
        if (reading) {
            // A null tech list means only the intent filters are used for matching.
            nfcAdapter?.enableForegroundDispatch(activity, pendingIntent, nfcIntentFilters, null)
        }
    }

    @PluginMethod
    fun readTag(call: PluginCall) {
        callId = call.callbackId
        reading = true
        // Saving keeps the call open after this method returns; it is resolved later in
        // processIntent or stays pending.
        bridge.saveCall(call)

        Log.d("NFCPlugin", "reading tag")
        if (nfcAdapter == null) {
            Log.d("NFCPlugin", "adapter was null when trying to read")
            nfcAdapter = NfcAdapter.getDefaultAdapter(activity)
        }

        // Enable foreground tag detection
        nfcAdapter?.enableForegroundDispatch(
            activity,
            pendingIntent,
            nfcIntentFilters,
            null
        )
    }

    @PluginMethod
    fun stopReading(call: PluginCall) {
        Log.d("NFCPlugin", "stopping read")
        // Disable foreground tag detection
        reading = false
        nfcAdapter?.disableForegroundDispatch(activity)
        call.resolve()
    }

    private fun processIntent(checkIntent: Intent) {
        // check if this intent is started via desired action
        if (checkIntent.action == NfcAdapter.ACTION_NDEF_DISCOVERED) {
            Log.d("NFCPlugin", "New NDEF intent " + checkIntent)

            // retrieve the message
            val messages = checkIntent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES)

            Log.d("NFCPlugin", "Raw messages: " + messages?.size)

            // Returns with the saved call still pending, so a read ends only when a matching tag
            // carries a message.
            if (messages.isNullOrEmpty()) {
                return
            }

            // only the first message is used
            val msg = messages[0] as NdefMessage
            if (msg.records.isNullOrEmpty()) {
                return
            }

            val record = msg.records[0]
            // toUri returns null for records that are not URI-like; then only the payload bytes
            // are logged and the call stays pending.
            if (record.toUri() != null) {
                Log.d("NFCPlugin", "URI detected ${record.toUri()}")
                // Null when no readTag is pending or its call was already released.
                val call = bridge.getSavedCall(callId)
                if (call != null) {
                    val result = JSObject()
                    result.put("url", record.toUri().toString())
                    call.resolve(result)
                    // Releasing after resolving stops a second tag from resolving the same call;
                    // reading stays true, so dispatch continues until stopReading.
                    bridge.releaseCall(callId)
                }
            } else {
                // log the payload
                val payload = record.payload
                Log.d("NFCPlugin", "Payload ${Arrays.toString(payload)}")
            }
        }
    }
}
