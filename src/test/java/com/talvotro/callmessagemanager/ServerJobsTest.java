/*
 * Tests the commands the call server sends and the service's answers, using the CallServer set up
 * in ServiceTestBase with agent code AG01 and five result names. Server-side commands go out with
 * server.command, which sends a JSON message over the open WebSocket. The service's replies are
 * read from server.received with await, and its actions are read back from the views,
 * Robolectric's started-activity queue, the SmsManager shadow and the DEBUG log.
 */
package com.talvotro.callmessagemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

// What the call server drives: log in, result names, numbers to dial, hang-up, SMS/LMS and its close
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ko-rKR")
public class ServerJobsTest extends ServiceTestBase {

    Intent nextCall() {
        // The next activity the service started, taken off the queue, or null if none; dial
        // intents are read this way.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void logsInWithCid() throws Exception {
        start("A1");
        // The login message carries the start intent's cid as v1.
        assertEquals("A1", await("login").getString("v1"));
    }

    @Test
    public void acceptedLoginAsksForResultNames() throws Exception {
        login();
        // The agent code comes from the server's accepted login reply.
        assertEquals("AG01", service.agentCode);
    }

    @Test
    public void refusedLoginAsksNothingMore() throws Exception {
        // An empty cid makes CallServer answer login with 0.
        start("");
        await("login");
        idleFor(500);
        // Half a second later nothing else has arrived, not even reqresult, and agentCode stays
        // empty.
        assertNull(server.received.poll());
        assertEquals("", service.agentCode);
    }

    @Test
    public void resultNamesShownAndEmptyNameKeepsLabel() throws Exception {
        login();
        assertEquals("부재", service.one_button.getText().toString());
        // The server's second name is empty, so button two keeps the label it had before the names
        // came.
        assertEquals("결과2", service.two_button.getText().toString());
        assertEquals("통화완료", service.three_button.getText().toString());
        assertEquals("거절", service.four_button.getText().toString());
        assertEquals("결번", service.five_button.getText().toString());
    }

    @Test
    public void startAsksForDataThenShowsAndDialsIt() throws Exception {
        login();
        service.start_Button.performClick();
        // Start shows the data-request status at once, before the server answers.
        assertEquals("자료호출", service.textStatus.getText().toString());
        assertEquals("AG01", await("reqdata").getString("v1"));
        // The number is shown grouped 3-4-4, while the dial intent below uses the bare digits.
        idleUntil(() -> service.textPhone.getText().toString().equals("010-1234-5678"));
        assertEquals("홍길동", service.textName.getText().toString());
        assertEquals("서울시 강남구 테헤란로 1", service.textAddr.getText().toString());
        Intent call = nextCall();
        // ACTION_CALL places the call directly rather than opening the dialer.
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:01012345678", call.getDataString());
    }

    @Test
    public void elevenDigitTestphoneIsDialedInstead() throws Exception {
        savePrefs("testphone", "01099998888");
        login();
        dial();
        // The 11-digit testphone preference is dialed in place of the number the server sent.
        assertEquals("tel:01099998888", nextCall().getDataString());
    }

    @Test
    public void serverCallShowsAndDialsNumber() throws Exception {
        login();
        // CallServer sends call with the number as v1 and the data ID as v2.
        server.command("call 01055556666 D9");
        idleUntil(() -> service.textPhone.getText().toString().equals("010-5555-6666"));
        // A call pushed by the server has no name or address, so those views are emptied.
        assertEquals("", service.textName.getText().toString());
        assertEquals("", service.textAddr.getText().toString());
        assertEquals("tel:01055556666", nextCall().getDataString());
        // The data ID from the command is stored on the service.
        assertEquals("D9", service.dataID);
    }

    @Test
    public void serverHangupEndsAnsweredCallOnlyWithPermission() throws Exception {
        login();
        // Off-hook first, so there is an answered call to end.
        callState(TelephonyManager.CALL_STATE_OFFHOOK);
        server.command("hangup");
        // Without ANSWER_PHONE_CALLS the service only logs that the call was not ended; the second
        // hangup, after the grant, logs that it was.
        idleUntil(() -> logged("엔드콜() 호출안됨"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ANSWER_PHONE_CALLS);
        server.command("hangup");
        idleUntil(() -> logged("엔드콜() 호출함"));
    }

    @Test
    public void serverSmsIsSentAndReported() throws Exception {
        login();
        server.command("sendsms 01055556666 안녕하세요");
        server.command("sendsms 01077778888 두번째");
        Thread.sleep(300);      // both arrive before the main thread handles the first
        JSONObject report = await("sendsms");
        // The report's v1 is 1, v2 echoes the text and v3 is the agent code.
        assertEquals("1", report.getString("v1"));
        assertEquals("안녕하세요", report.getString("v2"));
        assertEquals("AG01", report.getString("v3"));
        // Each command is handled and reported in the order it came, so the last message
        // SmsManager sent is the second one.
        assertEquals("두번째", await("sendsms").getString("v2"));
        assertEquals("01077778888", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
        assertEquals("두번째", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
        idleUntil(() -> service.textStatus.getText().toString().equals("SMS 문자 발송"));
    }

    @Test
    public void serverLmsIsSentInPartsAndReported() throws Exception {
        login();
        // Sixty copies of a five-character piece, 300 characters, too long for one SMS, so the
        // text has to be split into parts.
        String text = "긴 문자 ".repeat(60);
        server.command("sendlms 01055556666 " + text);
        JSONObject report = await("sendlms");
        assertEquals("1", report.getString("v1"));
        assertEquals("AG01", report.getString("v3"));
        assertEquals("01055556666", shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getDestinationAddress());
        // Joined back together, the parts give the text exactly, so nothing is lost or trimmed at
        // the splits.
        assertEquals(text, String.join("", shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getParts()));
        assertTrue(shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getParts().size() > 1);
        idleUntil(() -> service.textStatus.getText().toString().equals("LMS 문자 발송"));
    }

    @Test
    public void serverClosingIsShown() throws Exception {
        login();
        // close shuts the server's end of the WebSocket, and the service shows the
        // connection-ended status.
        server.command("close");
        idleUntil(() -> service.textStatus.getText().toString().equals("서버와 통신이 종료되었습니다."));
    }
}
