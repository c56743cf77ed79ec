/*
 * Tests the floating overlay view that the service adds through WindowManager: its start position
 * from saved preferences or defaults, dragging by touch events sent to the view, clamping to the
 * display on drag and on configuration change, and removal on destroy. Positions are read back
 * from the LayoutParams held by the view's root, so they show what the window manager was last
 * given.
 */
package com.talvotro.callmessagemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// The overlay: where it is shown, dragged, kept on screen and removed
@RunWith(RobolectricTestRunner.class)
public class OverlayTest extends ServiceTestBase {

    // where the window manager has the window
    WindowManager.LayoutParams window() {
        // mWindowAttributes is the LayoutParams the view root keeps after each add or update of
        // the window.
        return service.mView.getViewRootImpl().mWindowAttributes;
    }

    // the furthest x that keeps the window on screen
    int maxX() {
        // Display width less the overlay's width; the window's x may not go past it.
        return RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels - service.mView.getWidth();
    }

    void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same, with meta state 0.
        service.mView.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void overlayShownAtDefaultPositionWithCallStateListener() throws Exception {
        start("A1");
        assertTrue(service.mView.isAttachedToWindow());
        // With no saved paramsX and paramsY the window opens at 25, 450.
        assertEquals(25, window().x);
        assertEquals(450, window().y);
        TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        // The service has registered its phoneStateListener with TelephonyManager, which is how
        // call states reach it.
        assertSame(service.phoneStateListener, shadowOf(tm).getListener());
    }

    @Test
    public void overlayShownAtSavedPosition() throws Exception {
        savePrefs("paramsX", 60);
        savePrefs("paramsY", 100);
        start("A1");
        assertEquals(60, window().x);
        assertEquals(100, window().y);
    }

    @Test
    public void dragMovesWindowKeepsItOnScreenAndSavesIt() throws Exception {
        start("A1");
        idleFor(100);
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        touch(MotionEvent.ACTION_MOVE, 110, -200);
        // The window moves by the finger's offset from the down point: x 25 + (110 - 100) = 35, y
        // 450 + (-200 - 100) = 150.
        assertEquals(35, window().x);
        assertEquals(150, window().y);
        touch(MotionEvent.ACTION_MOVE, 2000, -2000);
        // Far past the edges, x is clamped to maxX and y to 0, instead of 25 + 1900 and 450 -
        // 2100.
        assertEquals(maxX(), window().x);
        assertEquals(0, window().y);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // The clamped position is what gets saved, so the next start reopens there.
        assertEquals(maxX(), prefs.getInt("paramsX", -1));
        assertEquals(0, prefs.getInt("paramsY", -1));
    }

    @Test
    public void configurationChangeClampsWindowIntoScreen() throws Exception {
        savePrefs("paramsX", 5000);
        savePrefs("paramsY", -300);
        start("A1");
        idleFor(100);
        // A saved position is applied as it is at start, even off screen; only the configuration
        // change below brings it back.
        assertEquals(5000, window().x);
        service.onConfigurationChanged(new Configuration());
        assertEquals(maxX(), window().x);
        // Negative y clamps to 0.
        assertEquals(0, window().y);
    }

    @Test
    public void destroyRemovesOverlay() throws Exception {
        start("A1");
        View overlay = service.mView;
        controller.destroy();
        // Destroy removes the view from the window manager and clears mView.
        assertFalse(overlay.isAttachedToWindow());
        assertNull(service.mView);
    }
}
