/*
 * Builds a drive-and-features panel that sends text commands over the activity's TCP client. Four
 * direction images act as hold-to-move buttons: each sends a motor command on press and a stop for
 * its side on release. Their click listeners have empty bodies, so all driving comes from the
 * touch listeners. Three image toggles switch ultrasonic, zigbee and line features, each keeping a
 * boolean and redrawing its switch image after every tap. onCreateView resets those flags to off
 * and draws them, and it must run before any update method.
 */
package com.dormevel.iot.gpio.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormevel.iot.gpio.R;
import com.dormevel.iot.gpio.data.AppDelegate;
import com.dormevel.iot.gpio.data.TCPClient;
import com.dormevel.iot.gpio.ui.MainActivity;

public class ControlsFragment extends Fragment {

    public MainActivity activity;

    public TextView connectionTitleTextView;
    public ImageView connectionImageView;
    public TextView connectionConnectButton;
    AppDelegate delegate;

    public ImageView leftForwardImageView;
    public ImageView leftBackwardImageView;
    public ImageView rightForwardImageView;
    public ImageView rightBackwardImageView;
    public ImageView ultrasonicOnOffImageView;
    public ImageView zigbeeOnOffImageView;
    public ImageView lineChargingOnOffImageView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opts into the options-menu callback so onCreateOptionsMenu can empty the menu while this
        // panel is shown.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_controls, container,
                false);
        delegate = (AppDelegate) getActivity().getApplication();
        activity = (MainActivity) getActivity();

        connectionTitleTextView = (TextView) rootView.findViewById(R.id.connection_title);
        // Shows "Connected" at every view build, regardless of the client's state.
        connectionTitleTextView.setText("Connected");

        connectionImageView = (ImageView) rootView.findViewById(R.id.connection_imageview);

        connectionConnectButton = (TextView) rootView.findViewById(R.id.reconnect_button);
        connectionConnectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap asks the activity to connect to TCPClient's fixed address and port.
                activity.startConnection(TCPClient.SERVERIP, TCPClient.SERVERPORT);
            }
        });

        leftForwardImageView = (ImageView) rootView.findViewById(R.id.left_forward_imageview);
        // Setting a click listener makes the view clickable. Because the touch listener consumes
        // press and release, the view's own onTouchEvent does not run for them, and this callback
        // is not reached on a normal tap.
        leftForwardImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // Hold-to-move: pressing sends the forward command, and lifting or a cancelled gesture
        // sends the left stop. Returning true on DOWN keeps later events, UP and CANCEL included,
        // coming here; other actions return false. Send failures, including a null client, are
        // only printed.
        leftForwardImageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                try {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // The send happens only on DOWN, and holding the finger sends nothing
                            // more; the next command for this side is the stop on release.
                            activity.mTcpClient.sendMessage("L_FW\n");
                            return (true);
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_UP:
                            activity.mTcpClient.sendMessage("L_ST\n");
                            return (true);
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }

                // Reached for MOVE and other actions, and after a send throws. Returning false
                // hands the event to the view's onTouchEvent; since the view is clickable, that
                // still claims the gesture, so UP still reaches this listener and sends the stop.
                return false;
            }
        });


        // Same hold pattern as left forward; lifting or a cancel sends the same left stop.
        leftBackwardImageView = (ImageView) rootView.findViewById(R.id.left_backward_imageview);
        leftBackwardImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        leftBackwardImageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                try {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            activity.mTcpClient.sendMessage("L_RW\n");
                            return (true);
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_UP:
                            activity.mTcpClient.sendMessage("L_ST\n");
                            return (true);
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }

                return false;
            }
        });


        // Same hold pattern for the right motor; lifting or a cancel sends the right stop.
        rightForwardImageView = (ImageView) rootView.findViewById(R.id.right_forward_imageview);
        rightForwardImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        rightForwardImageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // The right side mirrors the left, with an R_ prefix in place of L_ in
                            // each command.
                            activity.mTcpClient.sendMessage("R_FW\n");
                            return (true);
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_UP:
                            activity.mTcpClient.sendMessage("R_ST\n");
                            return (true);
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }
                return false;
            }
        });

        // Same hold pattern for the right motor in reverse; lifting or a cancel sends the same
        // right stop as forward.
        rightBackwardImageView = (ImageView) rootView.findViewById(R.id.right_backward_imageview);
        rightBackwardImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        rightBackwardImageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            activity.mTcpClient.sendMessage("R_RW\n");
                            return (true);
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_UP:
                            activity.mTcpClient.sendMessage("R_ST\n");
                            return (true);
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }
                return false;
            }
        });

        ultrasonicOnOffImageView = (ImageView) rootView.findViewById(R.id.ultrasonic_onoff_imageview);
        ultrasonicOnOffImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    // The ultrasonic switch sends different words for each direction: "L_LF" to
                    // turn on and "KILL ULTRASONIC" to turn off, not an ON/OFF pair.
                    if (ultrasonicOnOffState) {
                        // The flag flips before the send, so after a failed send the image still
                        // shows the new state.
                        ultrasonicOnOffState = false;
                        activity.mTcpClient.sendMessage("KILL ULTRASONIC\n");
                    } else {
                        ultrasonicOnOffState = true;
                        activity.mTcpClient.sendMessage("L_LF\n");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                updateUltrasonicImage();
            }
        });

        zigbeeOnOffImageView = (ImageView) rootView.findViewById(R.id.zigbee_onoff_imageview);
        zigbeeOnOffImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    // Zigbee follows the same flip-then-send order: "L_ZB" to turn on, "KILL
                    // ZIGBEE" to turn off.
                    if (zigbeeOnOffState) {
                        zigbeeOnOffState = false;
                        activity.mTcpClient.sendMessage("KILL ZIGBEE\n");
                    } else {
                        zigbeeOnOffState = true;
                        activity.mTcpClient.sendMessage("L_ZB\n");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                updateZigbeeImage();
            }
        });

        lineChargingOnOffImageView = (ImageView) rootView.findViewById(R.id.line_charging_onoff_imageview);
        lineChargingOnOffImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    // The line toggle sends "L_CW" to turn on and "KILL LINE" to turn off,
                    // flipping its flag first like the others.
                    if (lineChargingOnOffState) {
                        lineChargingOnOffState = false;
                        activity.mTcpClient.sendMessage("KILL LINE\n");
                    } else {
                        lineChargingOnOffState = true;
                        activity.mTcpClient.sendMessage("L_CW\n");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                updateLineChargingImage();
            }
        });

        // The field initialisers start these flags at true. Resetting them to false here, before
        // the first draw, makes each new view open with all three switches off, without sending
        // anything.
        ultrasonicOnOffState = false;
        updateUltrasonicImage();
        zigbeeOnOffState = false;
        updateZigbeeImage();
        lineChargingOnOffState = false;
        updateLineChargingImage();

        return rootView;
    }

    public int leftForwardButtonState = 0;
    public int leftBackwardButtonState = 0;
    public int rightForwardButtonState = 0;
    public int rightBackwardButtonState = 0;

    /**
     * Hold what this panel last asked for, not state read back from the device; onCreateView sets
     * each to false before the first tap.
     */
    public boolean ultrasonicOnOffState = true;
    public boolean zigbeeOnOffState = true;
    public boolean lineChargingOnOffState = true;


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        // Clears every menu item so this panel shows none.
        menu.clear();
    }

    /**
     * Redraws from ultrasonicOnOffState only, so change the flag first and then call this.
     */
    public void updateUltrasonicImage() {

        if (ultrasonicOnOffState) {
            ultrasonicOnOffImageView.setImageResource(R.drawable.switch_on);
        } else {
            ultrasonicOnOffImageView.setImageResource(R.drawable.switch_off);
        }

    }

    /**
     * Redraws the zigbee switch from its flag alone.
     */
    public void updateZigbeeImage() {

        if (zigbeeOnOffState) {
            zigbeeOnOffImageView.setImageResource(R.drawable.switch_on);
        } else {
            zigbeeOnOffImageView.setImageResource(R.drawable.switch_off);
        }

    }

    /**
     * Redraws the line switch from its flag alone.
     */
    public void updateLineChargingImage() {

        if (lineChargingOnOffState) {
            lineChargingOnOffImageView.setImageResource(R.drawable.switch_on);
        } else {
            lineChargingOnOffImageView.setImageResource(R.drawable.switch_off);
        }

    }

}
