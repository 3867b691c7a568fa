/*
 * Tests the path from launch to a working link and back. The cases cover the splash-to-connection
 * hand-off with the drawer locked, the blank-field check, a refused connect and GPIO output after
 * connecting. They also cover each drawer screen and the disconnect row, the drop and reconnect
 * cycle shown on the GPIO header, and the about screen. Tests that need a link call connect()
 * first.
 */
package com.dormevel.iot.gpio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;

import com.dormevel.iot.gpio.data.TCPClient;
import com.dormevel.iot.gpio.fragment.AboutFragment;
import com.dormevel.iot.gpio.fragment.BuzzerFragment;
import com.dormevel.iot.gpio.fragment.ConnectionConfigurationFragment;
import com.dormevel.iot.gpio.fragment.ControlsFragment;
import com.dormevel.iot.gpio.fragment.DistanceFragment;
import com.dormevel.iot.gpio.fragment.GPIOFragment;
import com.dormevel.iot.gpio.fragment.LCDFragment;
import com.dormevel.iot.gpio.fragment.LineFollowingFragment;
import com.dormevel.iot.gpio.fragment.RGBFragment;
import com.dormevel.iot.gpio.fragment.ServoMotorFragment;
import com.dormevel.iot.gpio.fragment.SplashFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ConnectionTest extends AppTestBase {

    /**
     * Header text colour expected while connected, compared as an ARGB int.
     */
    private static final int CONNECTED = Color.parseColor("#65D92E");

    @Test
    public void startShowsSplashThenConnectionScreenWithDrawerLocked() {
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        assertTrue(screen() instanceof SplashFragment);
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(Gravity.LEFT));
        idleFor(2000);
        assertTrue(screen() instanceof ConnectionConfigurationFragment);
        // The drawer is still locked on the connection screen, so no other screen can be opened
        // from it before a link exists.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(Gravity.LEFT));
    }

    @Test
    public void connectShowsGpioScreenConnectedAndSendsLines() throws Exception {
        connect();
        // Gives delayed work on the main thread a second to update the header before it is read.
        idleFor(1000);
        GPIOFragment gpio = (GPIOFragment) screen();
        assertEquals("Connected", gpio.connectionTitleTextView.getText().toString());
        assertEquals(CONNECTED, gpio.connectionTitleTextView.getCurrentTextColor());
        gpio.gpio1LowHighImageView.performClick();
        assertReceived("GPIOOUT:3:0");
    }

    @Test
    public void emptyFieldIsRefused() {
        idleFor(2000);
        ConnectionConfigurationFragment connection = (ConnectionConfigurationFragment) screen();
        connection.ipEditText.setText("localhost");
        // The port is left empty, so the click shows the toast and no client is created.
        connection.connectButton.performClick();
        assertEquals(activity.getString(R.string.enter_ip_and_port), ShadowToast.getTextOfLatestToast());
        assertNull(activity.mTcpClient);
    }

    @Test
    public void refusedLinkMakesNoClientRun() throws Exception {
        TCPClient.SERVERIP = server.getInetAddress().getHostAddress();
        TCPClient.SERVERPORT = server.getLocalPort();
        // With the server closed, the connect to its loopback address is refused, so run() returns
        // false.
        server.close();
        // A null listener is never reached, since no reader thread starts when the connect fails.
        TCPClient client = new TCPClient(activity, null);
        assertFalse(client.run());
        assertFalse(client.mRun);
    }

    @Test
    public void drawerRowsOpenEachScreenAndDisconnect() throws Exception {
        connect();
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        activity.navigationBarLeftImage.performClick();
        // Steps the drawer animation by hand, up to 100 frames of 16 ms, calling computeScroll
        // each frame since nothing draws here.
        for (int frame = 0; frame < 100 && !drawer.isDrawerOpen(Gravity.LEFT); frame++) {
            idleFor(16);
            drawer.computeScroll();
        }
        assertTrue(drawer.isDrawerOpen(Gravity.LEFT));

        Class<?>[] screens = {GPIOFragment.class, BuzzerFragment.class, DistanceFragment.class,
                LineFollowingFragment.class, ServoMotorFragment.class, LCDFragment.class,
                RGBFragment.class, ControlsFragment.class};
        // Row r opens screens[r - 1]; row 6, for example, opens LCDFragment. Row 0 is the header.
        for (int row = 1; row <= screens.length; row++) {
            openDrawerRow(row);
            assertEquals(screens[row - 1], screen().getClass());
        }
        // Row 9 disconnects: the connection screen returns and the app closes its side, so the
        // peer reads end of stream.
        openDrawerRow(9);
        assertTrue(screen() instanceof ConnectionConfigurationFragment);
        assertNull(fromApp.readLine());
    }

    @Test
    public void statusShowsDroppedLinkAndReconnectLinksAgain() throws Exception {
        connect();
        // Closing the peer makes the app's reader get end of stream and close its socket through
        // stopClient; waitUntil polls for that.
        peer.close();
        waitUntil(() -> activity.mTcpClient.socket.isClosed());
        idleFor(1000);
        GPIOFragment gpio = (GPIOFragment) screen();
        assertEquals("Disconnected", gpio.connectionTitleTextView.getText().toString());

        gpio.connectionConnectButton.performClick();
        // The reconnect makes a new connection to the same server, so acceptPeer replaces peer and
        // both streams.
        acceptPeer();
        idleFor(100);
        gpio = (GPIOFragment) screen();
        assertEquals(CONNECTED, gpio.connectionTitleTextView.getCurrentTextColor());
        gpio.read1TextView.performClick();
        assertReceived("GPIOIN:3");
    }

    @Test
    public void aboutOpensFromRightImageAndHidesIt() throws Exception {
        connect();
        activity.navigationBarRightImage.performClick();
        // Zero ms still runs the fragment transaction already posted to the main thread.
        idleFor(0);
        AboutFragment about = (AboutFragment) screen();
        assertEquals("Version 1.0", about.versionTextView.getText().toString());
        assertEquals(View.INVISIBLE, activity.navigationBarRightImage.getVisibility());
    }
}
