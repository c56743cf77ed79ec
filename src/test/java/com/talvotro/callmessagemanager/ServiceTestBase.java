package com.talvotro.callmessagemanager;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import java.security.Permission;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

import callserver.CallServer;

// Starts the service as the host does, against the call-server stand-in on 127.0.0.1:5907
public abstract class ServiceTestBase {

    /**
     * Collects each JSON message the service sends in its received queue, and pushes commands to
     * the service.
     */
    CallServer server;
    /**
     * Kept so that tests can destroy the service.
     */
    ServiceController<AlwaysOnTopService> controller;
    AlwaysOnTopService service;

    // Turns System.exit into an exception that names the status, so that no test ends the JVM
    static class ExitTrap extends SecurityManager {
        /**
         * Every other permission check passes, so installing this manager restricts nothing but
         * exit.
         */
        @Override
        public void checkPermission(Permission perm) {
        }

        @Override
        public void checkExit(int status) {
            // The status goes into the message, so a test can assert on exit 0.
            throw new SecurityException("exit " + status);
        }
    }

    @Before
    public void startServer() throws Exception {
        // Installed before anything can call exit, and removed in stopServer's finally.
        System.setSecurityManager(new ExitTrap());
        // Arguments: CSV of numbers, agent code AG01, recordSec 30, rejectYN N, then the five
        // result names, the second left empty.
        server = new CallServer("stubs/callserver/numbers.csv", "AG01", "30", "N", "부재", "", "통화완료", "거절", "결번");
        server.start();
        // Waits for onStart, so the port is listening before the service connects.
        assertTrue(server.started.await(5, TimeUnit.SECONDS));
    }

    @After
    public void stopServer() throws Exception {
        try {
            if (service != null && service.timer != null) {
                // Cancelled first, so the timer's ticks stop with the test.
                service.timer.cancel();
            }
            // Stopping the server with a 1 s timeout closes the phone's connection.
            server.stop(1000);
            // the close reaches the service now, not in a later test
            if (service != null) {
                idleUntil(() -> service.mWebSocketClient.isClosed());
                // 300 ms more lets the looper run whatever the close posts.
                idleFor(300);
            }
        } finally {
            // In finally, so the manager is removed even when cleanup fails.
            System.setSecurityManager(null);
        }
    }

    void savePrefs(String key, Object value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
        // Integers go in with putInt and anything else is cast to String, so any other type throws
        // ClassCastException.
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else {
            editor.putString(key, (String) value);
        }
        // commit writes synchronously, so the value is there when the service starts.
        editor.commit();
    }

    AlwaysOnTopService start(String cid) {
        // The SMS binder is added before every start, as each test gets a fresh Robolectric
        // environment.
        RunService.addSmsService();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlwaysOnTopService.class);
        intent.putExtra("cid", cid);
        intent.putExtra("destIP", "127.0.0.1");
        // create then startCommand delivers the intent with cid and the local destIP, as a host
        // would.
        controller = Robolectric.buildService(AlwaysOnTopService.class, intent).create().startCommand(0, 1);
        service = controller.get();
        return service;
    }

    // Logged in, with the result-button names shown
    AlwaysOnTopService login() throws Exception {
        start("A1");
        // reqresult only follows an accepted login, so it marks login as done; the button text
        // then shows the names have been applied.
        await("reqresult");
        idleUntil(() -> service.one_button.getText().toString().equals("부재"));
        return service;
    }

    // Started, and the first number (D001) dialed
    void dial() throws Exception {
        service.start_Button.performClick();
        await("reqdata");
        // Start asks for data; the first row's name showing marks the server's reply as handled.
        idleUntil(() -> service.textName.getText().toString().equals("홍길동"));
    }

    // Runs the main looper until the server has received cmd, and returns that message
    JSONObject await(String cmd) throws Exception {
        // Messages with another cmd are polled and dropped, so tests await in the order the
        // service sends, and a message passed over here is gone.
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            JSONObject json = server.received.poll(20, TimeUnit.MILLISECONDS);
            if (json != null && json.getString("cmd").equals(cmd)) {
                return json;
            }
        }
        throw new AssertionError("the server received no " + cmd);
    }

    void idleUntil(BooleanSupplier done) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        // The condition is checked before each idle, so one already true returns without running
        // the looper.
        while (!done.getAsBoolean()) {
            // Fails after 5 s of wall-clock time.
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    void idleFor(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        // Wall-clock time, with the looper idled every 20 ms throughout.
        idleUntil(() -> System.currentTimeMillis() >= end);
    }

    void callState(int state) {
        // Robolectric's TelephonyManager shadow passes the new state to registered listeners, such
        // as the service's phoneStateListener.
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state);
    }

    boolean logged(String message) {
        // Exact match against messages logged with tag DEBUG during the test.
        return ShadowLog.getLogsForTag("DEBUG").stream().anyMatch(item -> item.msg.equals(message));
    }
}
