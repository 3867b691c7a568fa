/*
 * Gives each test a fresh MainActivity and a loopback ServerSocket on a free port. connect() walks
 * the real start-up path through the splash and connection screens, and acceptPeer() takes the
 * app's socket and waits for the activity's connecting thread. The peer's streams let a test read
 * what the app sent and write replies. Work posted to the main thread is run by idling its looper
 * through these helpers, and stopApp stops the client and closes both sockets so no link or port
 * outlives a test.
 */
package com.dormevel.iot.gpio;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;

import com.dormevel.iot.gpio.fragment.ConnectionConfigurationFragment;
import com.dormevel.iot.gpio.fragment.GPIOFragment;
import com.dormevel.iot.gpio.ui.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Starts MainActivity as the launcher does, with a loopback ServerSocket as the robot: connect()
 * types its address on the connection screen, and the peer reads the app's lines (fromApp) and
 * writes lines to it (toApp).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected ActivityController<MainActivity> app;
    protected MainActivity activity;
    protected ServerSocket server;
    protected Socket peer;
    protected BufferedReader fromApp;
    protected PrintWriter toApp;

    @Before
    public void startApp() throws IOException {
        // Port 0 takes any free port; the 5 s accept timeout makes acceptPeer fail rather than
        // hang when the app never connects.
        server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        server.setSoTimeout(5000);
        // setup() takes the activity through create, start and resume, so each test begins on the
        // splash screen with its delayed switch queued.
        app = Robolectric.buildActivity(MainActivity.class).setup();
        activity = app.get();
    }

    @After
    public void stopApp() throws IOException {
        // Tests that never connect, such as emptyFieldIsRefused, leave mTcpClient null.
        if (activity.mTcpClient != null) {
            activity.mTcpClient.stopClient();
        }
        if (peer != null) {
            peer.close();
        }
        server.close();
    }

    protected Fragment screen() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    protected void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs what background threads post to the main thread until the condition holds. */
    protected void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // The deadline is wall-clock time because the background threads run in real time; the
        // loop polls every 10 ms for up to 5 s.
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    /** From the start: waits out the splash screen, types the peer's address and connects. */
    protected void connect() throws Exception {
        // 2000 ms matches SplashFragment's SPLASH_DELAY, so the connection screen is in place
        // before the cast.
        idleFor(2000);
        ConnectionConfigurationFragment connection = (ConnectionConfigurationFragment) screen();
        connection.ipEditText.setText(server.getInetAddress().getHostAddress());
        connection.portEditText.setText(String.valueOf(server.getLocalPort()));
        connection.connectButton.performClick();
        // The click only starts connecting in the background, so the GPIO screen check holds only
        // after acceptPeer has waited for that work.
        acceptPeer();
        assertTrue(screen() instanceof GPIOFragment);
    }

    /**
     * Accepts the app's connection, then waits for MainActivity's connecting thread to end and
     * runs the screen changes it posted.
     */
    protected void acceptPeer() throws Exception {
        peer = server.accept();
        peer.setSoTimeout(5000);
        fromApp = new BufferedReader(new InputStreamReader(peer.getInputStream(), UTF_8));
        // Autoflush is on, so each println reaches the app at once.
        toApp = new PrintWriter(new OutputStreamWriter(peer.getOutputStream(), UTF_8), true);
        // Any thread other than this one that has a frame from a MainActivity inner or anonymous
        // class is joined for up to 5 s; one matching frame is enough, and break moves on to the
        // next thread.
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement frame : thread.getValue()) {
                if (frame.getClassName().startsWith(MainActivity.class.getName() + "$")
                        && thread.getKey() != Thread.currentThread()) {
                    thread.getKey().join(5000);
                    break;
                }
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a row of the left drawer; row 0 is its header. */
    protected void openDrawerRow(int row) {
        activity.rightDrawerListView.performItemClick(null, row, row);
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void assertReceived(String... lines) throws IOException {
        for (String line : lines) {
            // Lines are compared in order. A closed link reads as null and fails the match, and
            // the peer's 5 s timeout turns a missing line into an exception.
            assertEquals(line, fromApp.readLine());
        }
    }

    protected void touch(View view, int action, double x, double y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, (float) x, (float) y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
