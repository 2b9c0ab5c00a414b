/*
 * Robolectric tests that first create InitService and then send broadcasts through the
 * application, idling the main looper so the registered ReceiverChain handles each action before
 * the assertions run. The assertions read shared preferences, started activities or started
 * services. knowClient seeds the client config with a single known client whose lastSeen is 0.
 * lastSeen reads that first client back from the stored packageControl JSON, so any value above 0
 * shows that a handler touched it. The last test calls the chain directly with a foreign action,
 * to show that recognised extras alone trigger nothing.
 */
package com.calldorado.android.actionreceiver.chain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;

import com.calldorado.android.CalldoradoApplication;
import com.calldorado.android.ClientConfig;
import com.calldorado.android.service.CalldoradoCommunicationService;
import com.calldorado.data.PackageControl;
import com.calldorado.permissions.services.InitService;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/**
 * Commands broadcast by other apps, through the receiver that InitService registers.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceiverChainTest {
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences(ClientConfig.PREFS, Context.MODE_PRIVATE);
        // Without this, the broadcasts below would reach no ReceiverChain, and every assertion
        // would see untouched state.
        Robolectric.setupService(InitService.class);
    }

    private void send(Intent intent) {
        app.sendBroadcast(intent);
        // sendBroadcast only queues delivery on the main looper; idling runs onReceive now, so the
        // next line already sees its effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void knowClient(String clid) throws Exception {
        // Stores a package control with date 1 and one client at lastSeen 0; lastSeen() later
        // reads index 0 of this same clients array.
        CalldoradoApplication.getInstance(app).getClientConfig().setPackageControl(PackageControl.fromJson(
                new JSONObject("{\"date\":1,\"clients\":[{\"clid\":\"" + clid + "\",\"lastSeen\":0}]}")));
    }

    private long lastSeen() throws Exception {
        // Reads the persisted JSON rather than the in-memory config, so the check also covers what
        // was written under packageControl.
        return new JSONObject(prefs.getString("packageControl", null))
                .getJSONArray("clients").getJSONObject(0).getLong("lastSeen");
    }

    @Test
    public void heartbeatUpdatesTheSendersLastSeen() throws Exception {
        knowClient("other");
        send(new Intent("com.calldorado.android.intent.HEARTBEAT").putExtra("clid", "other"));
        // Any positive value passes because the stored time is not fixed by the test; only the
        // seeded 0 fails.
        assertTrue(lastSeen() > 0);
    }

    @Test
    public void pacemakerUpdatesTheSenderThenEndsAtTheHiddenPassword() throws Exception {
        knowClient("other");
        Intent pacemaker = new Intent("PACEMAKER")
                .putExtra("PACKAGES_EXTRA", new byte[16])
                .putExtra("PACKAGES_EXTRA_2", new byte[16])
                .putExtra("PACKAGES_EXTRA_3", "other");
        // the password and salt are emptied literals: decoding them fails
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> send(pacemaker));
        // The broadcast throws, yet lastSeen has already moved above 0, so the sender's update is
        // stored before the step that throws.
        assertTrue(lastSeen() > 0);
    }

    @Test
    public void makeCallOpensTheDialer() {
        send(new Intent("com.calldorado.android.intent.MAKE_CALL").putExtra("phone", "0123456"));
        // getNextStartedActivity returns the oldest recorded start, here the one made by the
        // MAKE_CALL handler.
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The phone extra is carried over unchanged into a tel: URI, so 0123456 becomes
        // tel:0123456.
        assertEquals(Uri.parse("tel:0123456"), dial.getData());
    }

    @Test
    public void wicPositionIsKept() {
        send(new Intent("com.calldorado.android.intent.WIC_POSITION").putExtra("wicPosition", 3));
        // The read defaults to 0 while 3 was sent, so a missing write fails the check.
        assertEquals(3, prefs.getInt("wicPosition", 0));
    }

    @Test
    public void triggerSendGoesToTheCommunicationService() {
        send(new Intent("com.calldorado.android.intent.TRIGGER_SEND").putExtra("from", "other"));
        Intent request = shadowOf(app).getNextStartedService();
        // Only the class name is compared, so the component's package does not affect the check.
        assertEquals(CalldoradoCommunicationService.class.getName(), request.getComponent().getClassName());
        assertEquals("other", request.getStringExtra("from"));
    }

    @Test
    public void ratingRequestGoesToTheCommunicationService() {
        send(new Intent("com.calldorado.android.intent.SEND_RATING_REQ"));
        Intent request = shadowOf(app).getNextStartedService();
        // No extras were sent, so both the receiver and from values must come from the handler
        // itself.
        assertEquals("SendRatingReqReceiver", request.getStringExtra("receiver"));
        assertEquals("review", request.getStringExtra("from"));
    }

    @Test
    public void reEngagementIsBuiltFromTheExtras() {
        send(new Intent("com.calldorado.android.intent.DYNAMIC_RE_ENGAGEMENT")
                .putExtra("name", "Come back").putExtra("url", "https://example.com")
                .putExtra("start_date", 1000L).putExtra("end_date", 2000L));
        assertEquals("Come back", prefs.getString("reEngagementName", null));
        assertEquals("https://example.com", prefs.getString("reEngagementUrl", null));
        // No message extra was sent, yet an empty string is stored rather than nothing.
        assertEquals("", prefs.getString("reEngagementMessage", null));
        // Only the end date is checked; the start date of 1000 is sent but not asserted.
        assertEquals(2000L, prefs.getLong("reEngagementEnd", 0));
    }

    @Test
    public void myPackageReplacedRunsTheUpgrade() {
        send(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        // The stored upgradeFrom value equals PackageReplacedIntentHandler.TAG, which ties the
        // write to that handler.
        assertEquals(PackageReplacedIntentHandler.TAG, prefs.getString("upgradeFrom", null));
    }

    @Test
    public void foreignActionPassesThroughUntouched() {
        BroadcastReceiver chain = null;
        // Takes the ReceiverChain from the registered receivers; if none is registered, chain
        // stays null and the call below throws.
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            if (wrapper.getBroadcastReceiver() instanceof ReceiverChain) {
                chain = wrapper.getBroadcastReceiver();
            }
        }
        // The key count is taken before the call, so any new preference written by a handler would
        // raise it.
        int kept = prefs.getAll().size();
        // Extras that the WIC_POSITION and MAKE_CALL handlers read are attached, so only the
        // action decides whether anything runs.
        chain.onReceive(app, new Intent("com.example.OTHER").putExtra("wicPosition", 3).putExtra("phone", "1"));
        assertEquals(kept, prefs.getAll().size());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(shadowOf(app).getNextStartedService());
    }
}
