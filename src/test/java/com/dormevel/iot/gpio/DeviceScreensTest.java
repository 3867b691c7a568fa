/*
 * Exercises each device screen over a live loopback link. Each test connects and opens a screen by
 * drawer row, then either acts on its views and reads the exact lines the app wrote, or writes
 * robot replies and waits for the screen to show them. Knob gestures go through RoundKnobButton's
 * real touch handling, so the percentages checked here follow from its angle maths. sendMessage
 * keeps call order on one sender thread, so expected lines are compared one by one in tap order.
 */
package com.dormevel.iot.gpio;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.dormevel.iot.gpio.data.RoundKnobButton;
import com.dormevel.iot.gpio.fragment.BuzzerFragment;
import com.dormevel.iot.gpio.fragment.ControlsFragment;
import com.dormevel.iot.gpio.fragment.DistanceFragment;
import com.dormevel.iot.gpio.fragment.GPIOFragment;
import com.dormevel.iot.gpio.fragment.LCDFragment;
import com.dormevel.iot.gpio.fragment.LineFollowingFragment;
import com.dormevel.iot.gpio.fragment.RGBFragment;
import com.dormevel.iot.gpio.fragment.ServoMotorFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class DeviceScreensTest extends AppTestBase {

    /** Drags the 300 x 300 knob from its top to the given angle, clockwise from the top. */
    private void turnKnob(RoundKnobButton knob, double degrees) {
        // Gives a point on a circle of radius 140 about the centre (150, 150). At 120 degrees this
        // is x = 150 + 121.2 = 271.2 and y = 150 + 70 = 220, and the knob's atan2 turns that back
        // into 120 degrees.
        double x = 150 + 140 * Math.sin(Math.toRadians(degrees));
        double y = 150 - 140 * Math.cos(Math.toRadians(degrees));
        // Down at (150, 10), then a move far past the touch slop, so the knob treats the gesture
        // as a drag and the up does not toggle its state.
        touch(knob, MotionEvent.ACTION_DOWN, 150, 10);
        touch(knob, MotionEvent.ACTION_MOVE, x, y);
        touch(knob, MotionEvent.ACTION_UP, x, y);
        idleFor(0);
    }

    @Test
    public void gpioSendsOutputAndReadsAndShowsRepliesInTheirRows() throws Exception {
        connect();
        final GPIOFragment gpio = (GPIOFragment) screen();
        gpio.gpio4LowHighImageView.performClick();
        gpio.gpio4LowHighImageView.performClick();
        // The two taps toggle pin 24's level and send each new value, 0 then 1.
        assertReceived("GPIOOUT:24:0", "GPIOOUT:24:1");

        gpio.gpio4InOutImageView.performClick();
        assertEquals(View.VISIBLE, gpio.read4TextView.getVisibility());
        assertEquals(View.GONE, gpio.gpio4LowHighImageView.getVisibility());
        gpio.read1TextView.performClick();
        gpio.read4TextView.performClick();
        gpio.read5TextView.performClick();
        assertReceived("GPIOIN:3", "GPIOIN:24", "GPIOIN:25");

        // Replies come in a different order from the reads and are matched to rows by pin: 24 to
        // row 4, 25 to row 5, 3 to row 1. Waiting on row 1, the last reply, then checking the
        // others relies on lines being handled in arrival order.
        toApp.println("GPIOIN:24:1");
        toApp.println("GPIOIN:25:0");
        toApp.println("GPIOIN:3:1");
        waitUntil(() -> gpio.gpio1ValueTextView.getText().toString().equals("1"));
        assertEquals("1", gpio.gpio4ValueTextView.getText().toString());
        assertEquals("0", gpio.gpio5ValueTextView.getText().toString());
    }

    @Test
    public void buzzerKnobSendsStepsAndSwitchesSendSounds() throws Exception {
        connect();
        openDrawerRow(2);
        BuzzerFragment buzzer = (BuzzerFragment) screen();
        RoundKnobButton knob = (RoundKnobButton) buzzer.dialControlLayout.getChildAt(0);
        turnKnob(knob, 120);
        // 120 / 3.6 is about 33.3, which the knob rounds to 33.
        assertEquals("33%", buzzer.dialValueTextView.getText().toString());
        assertReceived("BuzzerSteps:169");

        // Down and up at one point is a tap with no drag, so the knob flips from off to on.
        touch(knob, MotionEvent.ACTION_DOWN, 150, 150);
        touch(knob, MotionEvent.ACTION_UP, 150, 150);
        assertEquals("New state:true", ShadowToast.getTextOfLatestToast());

        buzzer.sirenOnOffImageView.performClick();
        buzzer.sirenOnOffImageView.performClick();
        buzzer.marioOnOffImageView.performClick();
        assertReceived("Siren:ON", "Siren:OFF", "Mario:ON");
    }

    @Test
    public void distanceSwitchSendsFeatureAndReadingShowsWhileOn() throws Exception {
        connect();
        openDrawerRow(3);
        final DistanceFragment distance = (DistanceFragment) screen();
        distance.distanceOnOffImageView.performClick();
        assertReceived("DISTANCEFEATURE:ON");
        toApp.println("DISTANCE:42");
        waitUntil(() -> distance.distanceBetweenObjectTextView.getText().toString()
                .equals("Distance between object: 42 cm"));

        // Once the feature is off, a later reading such as 43 is not shown; the text reads x
        // instead.
        distance.distanceOnOffImageView.performClick();
        assertReceived("DISTANCEFEATURE:OFF");
        toApp.println("DISTANCE:43");
        waitUntil(() -> distance.distanceBetweenObjectTextView.getText().toString()
                .equals("Distance between object: x cm"));
    }

    @Test
    public void lineFollowingSwitchStartsAndKillsIt() throws Exception {
        connect();
        openDrawerRow(4);
        LineFollowingFragment line = (LineFollowingFragment) screen();
        line.lineFollowingOnOffImageView.performClick();
        line.lineFollowingOnOffImageView.performClick();
        // "L_LF" is also the start line that the Controls screen's ultrasonic switch sends.
        assertReceived("L_LF", "KILL LINE");
    }

    @Test
    public void servoStepsStreamOnlyWhileEnabled() throws Exception {
        connect();
        openDrawerRow(5);
        ServoMotorFragment servo = (ServoMotorFragment) screen();
        // 180 degrees is 180 / 3.6 = 50 percent of the knob's turn.
        turnKnob((RoundKnobButton) servo.dialControlLayout.getChildAt(0), 180);
        app.pause().resume();
        idleFor(1000);
        servo.servoOnOffImageView.performClick();
        idleFor(100);
        servo.servoOnOffImageView.performClick();
        idleFor(500);
        // END goes through the same sender queue, so it comes after every line the servo screen
        // queued; the test expects exactly one ServoSteps line across the pause, resume, on and
        // off steps.
        activity.mTcpClient.sendMessage("END\n");
        assertReceived("ServoSteps:1500", "END");
    }

    @Test
    public void controlsSendMoveThenStopAndFeatureSwitches() throws Exception {
        connect();
        openDrawerRow(8);
        ControlsFragment controls = (ControlsFragment) screen();
        for (ImageView button : new ImageView[]{controls.leftForwardImageView,
                controls.leftBackwardImageView, controls.rightForwardImageView,
                controls.rightBackwardImageView}) {
            // Each button is pressed and released, then pressed and cancelled; release and cancel
            // alike send that side's stop line.
            touch(button, MotionEvent.ACTION_DOWN, 1, 1);
            touch(button, MotionEvent.ACTION_UP, 1, 1);
            touch(button, MotionEvent.ACTION_DOWN, 1, 1);
            touch(button, MotionEvent.ACTION_CANCEL, 1, 1);
        }
        assertReceived("L_FW", "L_ST", "L_FW", "L_ST", "L_RW", "L_ST", "L_RW", "L_ST",
                "R_FW", "R_ST", "R_FW", "R_ST", "R_RW", "R_ST", "R_RW", "R_ST");

        controls.ultrasonicOnOffImageView.performClick();
        controls.ultrasonicOnOffImageView.performClick();
        controls.zigbeeOnOffImageView.performClick();
        controls.zigbeeOnOffImageView.performClick();
        controls.lineChargingOnOffImageView.performClick();
        controls.lineChargingOnOffImageView.performClick();
        // Each switch sends its start line on the first tap and its KILL line on the second.
        assertReceived("L_LF", "KILL ULTRASONIC", "L_ZB", "KILL ZIGBEE", "L_CW", "KILL LINE");
    }

    @Test
    public void lcdSendsTypedTextAndRefusesEmptyText() throws Exception {
        connect();
        openDrawerRow(6);
        LCDFragment lcd = (LCDFragment) screen();
        // The field starts empty, so this first tap only shows the toast and sends nothing; the
        // next line read is the typed text.
        lcd.lcdSendButton.performClick();
        assertEquals(activity.getString(R.string.enter_lcd_text), ShadowToast.getTextOfLatestToast());
        lcd.lcdEditText.setText("Hello robot");
        lcd.lcdSendButton.performClick();
        assertReceived("LCD:Hello robot");
    }

    @Test
    public void rgbSwitchesSendOnThenOff() throws Exception {
        connect();
        openDrawerRow(7);
        RGBFragment rgb = (RGBFragment) screen();
        rgb.redOnOffImageView.performClick();
        rgb.redOnOffImageView.performClick();
        rgb.greenOnOffImageView.performClick();
        rgb.blueOnOffImageView.performClick();
        // The four lines arrive in tap order because sendMessage queues them on a single sender
        // thread.
        assertReceived("RGB:RED:ON", "RGB:RED:OFF", "RGB:GREEN:ON", "RGB:BLUE:ON");
    }
}
