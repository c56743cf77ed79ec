/*
 * Tests, on a logged-in service with the first number dialed, how call-state changes and the
 * agent's button taps become messages to the call server, status texts, button backgrounds and a
 * running call timer. Each test builds up through ServiceTestBase's login and dial, then sets
 * TelephonyManager's call state or clicks views. It reads the service's replies with await, which
 * drops messages of any other command on the way, so the awaits follow the order the service sends
 * in.
 */
package com.talvotro.callmessagemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.telephony.TelephonyManager;
import android.view.View;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// Call states and the agent's taps, once logged in
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ko-rKR")
public class CallJobsTest extends ServiceTestBase {

    // The dialed call answered, as the server hears of it
    JSONObject answer() throws Exception {
        // Going off-hook is what makes the service report the answered call; answer returns that
        // offhook message so tests can check its fields.
        callState(TelephonyManager.CALL_STATE_OFFHOOK);
        return await("offhook");
    }

    String status() {
        return service.textStatus.getText().toString();
    }

    int background(View view) {
        // The background's resource ID, as Robolectric records it, lets tests compare a view's
        // color with R.drawable values.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    @Test
    public void answeredCallIsReportedAndTimed() throws Exception {
        login();
        dial();
        JSONObject offhook = answer();
        // v1, v2 and v4 carry the dialed number, the data ID of the first CSV row and the agent
        // code the server gave at login.
        assertEquals("01012345678", offhook.getString("v1"));
        assertEquals("D001", offhook.getString("v2"));
        assertEquals("AG01", offhook.getString("v4"));
        // Once the call is answered, the status turns red and result buttons one and six turn
        // green.
        assertEquals(R.drawable.tv_red_rect, background(service.textStatus));
        assertEquals(R.drawable.tv_green_rect, background(service.one_button));
        assertEquals(R.drawable.tv_green_rect, background(service.six_button));
        String shown = status();
        Thread.sleep(1100);     // the timer leaves the view to the main thread
        assertEquals(shown, status());
        // With the looper running, the status shows the elapsed time as hours : minutes : seconds,
        // here two seconds after the answer.
        idleUntil(() -> status().equals("00 : 00 : 02"));
    }

    @Test
    public void endedCallStopsTimerAndIsReported() throws Exception {
        login();
        dial();
        answer();
        idleUntil(() -> status().equals("00 : 00 : 01"));
        // Going idle ends the call, and the server hears of it as an idle message with the same
        // three fields.
        callState(TelephonyManager.CALL_STATE_IDLE);
        JSONObject idle = await("idle");
        assertEquals("01012345678", idle.getString("v1"));
        assertEquals("D001", idle.getString("v2"));
        assertEquals("AG01", idle.getString("v4"));
        assertEquals("전화종료", status());
        // After 1.2 s more the status still shows the ended-call text, so the timer no longer
        // writes over it.
        idleFor(1200);
        assertEquals("전화종료", status());
    }

    @Test
    public void resultDuringCallReportsItAndAsksForNextNumber() throws Exception {
        login();
        dial();
        answer();
        idleFor(1100);
        // Tapping button three during an answered call sets the ended-call status at once, reports
        // result 3 and then asks for the next number.
        service.three_button.performClick();
        assertEquals("전화종료", status());
        JSONObject result = await("updateresult");
        assertEquals("D001", result.getString("v1"));
        assertEquals("01012345678", result.getString("v2"));
        assertEquals("3", result.getString("v3"));
        assertEquals("AG01", result.getString("v5"));
        assertEquals(1, result.getInt("v6"));
        // v6 is 1 after about 1.1 s of call; v7 stays 0 here because the tap came while the call
        // was on, unlike the next test.
        assertEquals(0, result.getInt("v7"));
        // The tapped button turns gray once its result is sent.
        assertEquals(R.drawable.tv_gray_rect, background(service.three_button));
        assertEquals("AG01", await("reqdata").getString("v1"));
    }

    @Test
    public void resultAfterCallEndedCountsWaitAndStoppedAsksNoMore() throws Exception {
        login();
        service.one_button.performClick();      // outside a call: nothing
        dial();
        answer();
        idleFor(1100);
        callState(TelephonyManager.CALL_STATE_IDLE);
        await("idle");
        // Stopping after the call ended sends break, yet the result tap 1.1 s later is still
        // accepted.
        service.stop_Button.performClick();
        await("break");
        idleFor(1100);
        service.six_button.performClick();
        JSONObject result = await("updateresult");
        assertEquals("6", result.getString("v3"));
        assertEquals(1, result.getInt("v6"));
        // v7 is 1 here, with about 1.1 s between the call's end and the tap.
        assertEquals(1, result.getInt("v7"));
        idleFor(1500);
        // 1.5 s later nothing more has arrived: while stopped, no reqdata follows the result.
        assertTrue(server.received.isEmpty());
    }

    @Test
    public void stopSendsBreak() throws Exception {
        login();
        dial();
        service.stop_Button.performClick();
        assertEquals("AG01", await("break").getString("v1"));
        assertEquals(R.drawable.tv_green_rect, background(service.start_Button));
        assertEquals(R.drawable.tv_gray_rect, background(service.stop_Button));
    }

    @Test
    public void finishWhenStoppedSendsWorkoutAndExitsOnClose() throws Exception {
        login();
        dial();
        service.finish_Button.performClick();   // started: nothing
        service.stop_Button.performClick();
        await("break");
        // Finishing while stopped ends the process: ExitTrap turns System.exit(0) into this
        // exception, and idleUntil keeps the looper running until it is thrown from a posted task.
        SecurityException exit = assertThrows(SecurityException.class, () -> {
            service.finish_Button.performClick();
            idleUntil(() -> false);
        });
        assertEquals("exit 0", exit.getMessage());
        // The workout message is read straight from the queue, since it was sent before the exit.
        JSONObject workout = server.received.poll(1, TimeUnit.SECONDS);
        assertEquals("workout", workout.getString("cmd"));
        assertEquals("AG01", workout.getString("v1"));
        // The connection is already closed when the exit happens.
        assertTrue(service.mWebSocketClient.isClosed());
    }
}
