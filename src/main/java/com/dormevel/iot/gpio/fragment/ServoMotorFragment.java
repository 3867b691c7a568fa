/*
 * A fragment that controls a servo from a rotary knob and an on/off switch, publishing its state
 * through two public static fields. onCreateView builds the screen: a reconnect button asks the
 * hosting activity to open a TCP connection, turning the knob turns its percent into servoStep,
 * and tapping the switch flips servoEnable. The enable flag is forced off when the view is
 * created, on resume and on pause, so the servo always starts disabled when the screen shows
 * again.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormevel.iot.gpio.R;
import com.dormevel.iot.gpio.data.AppDelegate;
import com.dormevel.iot.gpio.data.RoundKnobButton;
import com.dormevel.iot.gpio.data.TCPClient;
import com.dormevel.iot.gpio.ui.MainActivity;

public class ServoMotorFragment extends Fragment {

    public MainActivity activity;

    /**
     * Static, so the enable flag and step value are shared by every instance and outlive this
     * fragment's views.
     */
    public static boolean servoEnable = false;
    /**
     * Derived from the knob percent in onRotate, ranging from 500 at 0% to 2500 at 100%.
     */
    public static long servoStep = 0;

    public TextView connectionConnectButton;
    public ImageView connectionImageView;
    public TextView  connectionTitleTextView;

    public LinearLayout dialControlLayout;
    public TextView     dialValueTextView;

    public ImageView    servoOnOffImageView;

    AppDelegate delegate;

    public ServoMotorFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this, onCreateOptionsMenu below is never called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_servo_motor, container, false);

        // The application object must be an AppDelegate and the host a MainActivity, or these
        // casts throw ClassCastException.
        delegate = (AppDelegate) getActivity().getApplication();

        activity = (MainActivity) getActivity();
        connectionTitleTextView = (TextView) rootView.findViewById(R.id.connection_title);

        connectionTitleTextView.setText("Connected");

        connectionImageView     = (ImageView) rootView.findViewById(R.id.connection_imageview);
        connectionConnectButton = (TextView) rootView.findViewById(R.id.reconnect_button);

        connectionConnectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reconnects using the server address and port held in TCPClient's static fields.
                activity.startConnection(TCPClient.SERVERIP,TCPClient.SERVERPORT);
            }
        });

        dialControlLayout = (LinearLayout) rootView.findViewById(R.id.dial_control_layout);
        dialValueTextView = (TextView) rootView.findViewById(R.id.dial_value_textview);

        RoundKnobButton roundKnobButton = new RoundKnobButton(activity, R.drawable.stator,R.drawable.rotoron,R.drawable.rotoroff, 300 ,300);

        roundKnobButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        // While a finger is down on the knob, the parent must not intercept the
                        // touch (for example to scroll), otherwise the rotation drag would be cut
                        // off; ACTION_UP gives interception back.
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        break;
                    case MotionEvent.ACTION_UP:
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                    default:
                        break;
                }
                // Passes the event on to the knob's own handler so it still rotates; returning
                // true keeps the gesture with this view.
                v.onTouchEvent(event);
                return true;
            }
        });

        roundKnobButton.setRotorPercentage(0);

        roundKnobButton.SetListener(new RoundKnobButton.RoundKnobButtonListener() {
            @Override
            public void onStateChange(boolean newState) {

            }

            @Override
            public void onRotate(final int newPercent) {
                // post queues the update on the view's UI thread, so both the text change and the
                // servoStep write run there.
                dialValueTextView.post(new Runnable() {

                    @Override
                    public void run() {
                        // Scales percent to the range 500 to 2500, e.g. 37% gives 500 + round(0.37
                        // * 2000) = 1240.
                        servoStep = 500 + Math.round(((double) newPercent / 100) * 2000);
                        dialValueTextView.setText( newPercent + "%");
                    }
                });
            }
        });

        // Matches the knob's starting 0%; servoStep is not recomputed here and keeps its previous
        // static value until the knob next rotates.
        dialValueTextView.setText("0%");

        dialControlLayout.addView(roundKnobButton);

        servoOnOffImageView = (ImageView) rootView.findViewById(R.id.servo_onoff_imageview);

        servoOnOffImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if( servoEnable )
                    servoEnable = false;
                else
                    servoEnable = true;

                updateServoImage();
            }
        });

        // Each new view starts with the servo disabled, whatever the static flag held before.
        servoEnable = false;
        updateServoImage();

        return rootView;
    }

    public void updateServoImage() {

        if( servoEnable )
            servoOnOffImageView.setImageResource(R.drawable.switch_on);
        else
            servoOnOffImageView.setImageResource(R.drawable.switch_off);

    }
    @Override
    public void onResume() {
        super.onResume();

        servoEnable = false;
        updateServoImage();
    }

    @Override
    public void onPause() {
        super.onPause();

        // The image is not updated here because onResume resets the flag and redraws it.
        servoEnable = false;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Empties the menu so no options items are shown while this fragment is active.
        menu.clear();

    }
}
