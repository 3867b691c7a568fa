/*
 * Builds a screen that drives a buzzer through the activity's TCP client. A rotary knob sets a
 * step value, and two image toggles switch a siren and a tune on and off. Each control sends a
 * newline-terminated text command through activity.mTcpClient and updates its own label or switch
 * image. The boolean and percentage fields hold the last state this screen asked for, not anything
 * read back from the device. onCreateView must run before the update methods, since they use the
 * views it finds.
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
import android.widget.Toast;

import com.dormevel.iot.gpio.R;
import com.dormevel.iot.gpio.data.AppDelegate;
import com.dormevel.iot.gpio.data.RoundKnobButton;
import com.dormevel.iot.gpio.data.TCPClient;
import com.dormevel.iot.gpio.ui.MainActivity;

public class BuzzerFragment extends Fragment {

    public MainActivity activity;

    public TextView connectionTitleTextView;
    public ImageView connectionImageView;
    public TextView connectionConnectButton;
    AppDelegate delegate;

    public LinearLayout dialControlLayout;
    public TextView dialValueTextView;
    public ImageView sirenOnOffImageView;
    public ImageView marioOnOffImageView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers for the options-menu callback, so onCreateOptionsMenu below gets to clear the
        // menu while this screen is shown.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_buzzer, container,
                false);
        delegate = (AppDelegate) getActivity().getApplication();
        activity = (MainActivity) getActivity();

        connectionTitleTextView = (TextView) rootView.findViewById(R.id.connection_title);
        // The title reads "Connected" each time the view is built, whatever the client's actual
        // state.
        connectionTitleTextView.setText("Connected");

        connectionImageView = (ImageView) rootView.findViewById(R.id.connection_imageview);

        connectionConnectButton = (TextView) rootView.findViewById(R.id.reconnect_button);
        connectionConnectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reconnecting is left to the activity, using the client's fixed address and port
                // constants.
                activity.startConnection(TCPClient.SERVERIP, TCPClient.SERVERPORT);
            }
        });

        dialControlLayout = (LinearLayout) rootView.findViewById(R.id.dial_control_layout);
        dialValueTextView = (TextView) rootView.findViewById(R.id.dial_value_textview);

        // The knob is built in code rather than found in the layout, and is added to
        // dialControlLayout further down; the two 300 values are passed to its constructor as
        // given.
        final RoundKnobButton rv = new RoundKnobButton(activity, R.drawable.stator, R.drawable.rotoron, R.drawable.rotoroff, 300, 300);
        rv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        // Once a press starts, parents may no longer intercept the gesture, so a
                        // scrolling or swiping ancestor does not take over the knob's drag;
                        // ACTION_UP lets them intercept again.
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        break;
                    case MotionEvent.ACTION_UP:
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;

                }
                // Forwards every event to the knob's own handler and always consumes it, so the
                // knob receives the whole gesture.
                v.onTouchEvent(event);
                return true;
            }
        });
        rv.setRotorPercentage(0);
        rv.SetListener(new RoundKnobButton.RoundKnobButtonListener() {
            @Override
            public void onStateChange(boolean newstate) {
                Toast.makeText(activity, "New state:" + newstate,
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onRotate(final int percentage) {
                // Posting to the label queues both the label change and the send on the UI thread,
                // whatever thread onRotate is called from.
                dialValueTextView.post(new Runnable() {
                    @Override
                    public void run() {
                        dialValueTextView.setText(percentage + "%");
                        percentageState = percentage;
                        try {
                            // Maps 0 to 100 percent onto 0 to 512 steps, rounded: 25% gives 128,
                            // and 33% gives 168.96, sent as "BuzzerSteps:169". A send failure,
                            // including a null client, is only printed, and by then the label
                            // already shows the new value.
                            activity.mTcpClient.sendMessage("BuzzerSteps:" + Math.round((percentage / 100.0) * 512.0) + "\n");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
        dialValueTextView.setText("0%");
        dialControlLayout.addView(rv);

        sirenOnOffImageView = (ImageView) rootView.findViewById(R.id.siren_onoff_imageview);
        sirenOnOffImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    // The flag flips before the send, so if sending throws, the switch image still
                    // shows the new state.
                    if (sirenOnOffState) {
                        sirenOnOffState = false;
                        activity.mTcpClient.sendMessage("Siren:OFF\n");
                    } else {
                        sirenOnOffState = true;
                        activity.mTcpClient.sendMessage("Siren:ON\n");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                updateSoundImage();
            }
        });

        marioOnOffImageView = (ImageView) rootView.findViewById(R.id.mario_onoff_imageview);
        marioOnOffImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    if (marioOnOffState) {
                        marioOnOffState = false;
                        activity.mTcpClient.sendMessage("Mario:OFF\n");
                    } else {
                        marioOnOffState = true;
                        activity.mTcpClient.sendMessage("Mario:ON\n");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                updateMarioImage();
            }
        });

        // Both toggles are reset to off on every view creation, so a rebuilt view starts off even
        // if this fragment instance kept earlier values; the images are then drawn to match.
        marioOnOffState = false;
        sirenOnOffState = false;
        updateSoundImage();
        updateMarioImage();

        return rootView;
    }

    public boolean sirenOnOffState = false;
    public boolean marioOnOffState = false;
    public int percentageState = 0;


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
        // Removes every item already in the menu, so this screen shows none.
        menu.clear();
    }

    /**
     * Redraws from sirenOnOffState only, so callers change the flag first and then call this.
     */
    public void updateSoundImage() {

        if (sirenOnOffState) {
            sirenOnOffImageView.setImageResource(R.drawable.switch_on);
        } else {
            sirenOnOffImageView.setImageResource(R.drawable.switch_off);
        }

    }

    public void updateMarioImage() {

        if (marioOnOffState) {
            marioOnOffImageView.setImageResource(R.drawable.switch_on);
        } else {
            marioOnOffImageView.setImageResource(R.drawable.switch_off);
        }

    }

}
