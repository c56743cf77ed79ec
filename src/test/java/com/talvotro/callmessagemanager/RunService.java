/*
 * Runs the service under Robolectric against a call server at destIP, as a console loop rather
 * than a test with assertions. It starts the service with cid and destIP taken from system
 * properties, then every 50 ms runs the main looper, prints the overlay's texts when they change
 * and prints each started activity, which is how dial intents show. The loop ends 500 ms after the
 * WebSocket client is first seen closed, so whatever the last messages change is still printed.
 */
package com.talvotro.callmessagemanager;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;

import com.android.internal.telephony.ISms;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowServiceManager;

// The host's part: starts the service with cid and destIP (-D properties), runs the main looper and
// prints the overlay's texts and each call placed, until the connection closes.
// Not a test: mvn test -Dtest=RunService -Dcid=A1 -DdestIP=127.0.0.1
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ko-rKR")
public class RunService {

    // Stand-in for the phone's SMS service, which SmsManager.divideMessage asks for the subscription
    static void addSmsService() {
        // Registers an ISms binder under the name isms in Robolectric's ServiceManager, so
        // telephony code that looks it up gets one; ServiceTestBase.start calls this before every
        // service start as well.
        ShadowServiceManager.addBinderService("isms", ISms.class, new ISms.Default() {
            @Override
            public IBinder asBinder() {
                // ISms.Default's asBinder gives null, so a plain Binder is returned instead.
                return new Binder();
            }
        });
    }

    @Test
    public void run() throws Exception {
        addSmsService();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlwaysOnTopService.class);
        intent.putExtra("cid", System.getProperty("cid"));
        intent.putExtra("destIP", System.getProperty("destIP"));
        // create runs onCreate, then startCommand delivers the intent with its extras, flags 0 and
        // start ID 1.
        AlwaysOnTopService service = Robolectric.buildService(AlwaysOnTopService.class, intent).create().startCommand(0, 1).get();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        String shown = "";
        // 0 means the close has not been seen yet; after that it holds the time it was first seen.
        long closed = 0;
        while (closed == 0 || System.currentTimeMillis() - closed < 500) {
            shadowOf(Looper.getMainLooper()).idle();
            String texts = "[" + service.textStatus.getText() + "] " + service.textPhone.getText() + " | " + service.textName.getText()
                    + " | " + service.textAddr.getText() + " | " + service.one_button.getText() + " " + service.two_button.getText()
                    + " " + service.three_button.getText() + " " + service.four_button.getText() + " " + service.five_button.getText()
                    + " " + service.six_button.getText();
            // Only changes are printed, so polling every 50 ms does not flood the console.
            if (!texts.equals(shown)) {
                System.out.println(texts);
                shown = texts;
            }
            // Each started activity is taken off Robolectric's queue as it is printed, so none is
            // shown twice.
            for (Intent call = app.getNextStartedActivity(); call != null; call = app.getNextStartedActivity()) {
                System.out.println("call placed: " + call.getAction() + " " + call.getData());
            }
            if (closed == 0 && service.mWebSocketClient.isClosed()) {
                closed = System.currentTimeMillis();
            }
            Thread.sleep(50);
        }
    }
}
