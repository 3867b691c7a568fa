/*
 * Drives the robot's RGB LED as three independent switches. Each tap flips that colour's flag,
 * queues one line on MainActivity's TCP client, then redraws all three switch images from the
 * flags through updateRgbImages. The flags live only in this fragment and are reset to off
 * whenever the view is rebuilt. A reconnect button in the header reuses the last address and port
 * held in TCPClient's static fields.
 */
package com.dormevel.iot.gpio.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormevel.iot.gpio.R;
import com.dormevel.iot.gpio.data.AppDelegate;
import com.dormevel.iot.gpio.data.TCPClient;
import com.dormevel.iot.gpio.ui.MainActivity;

/**
 * RGB LED screen: one switch per colour, each flip sent as "RGB:<COLOUR>:ON" or
 * "RGB:<COLOUR>:OFF" over the activity's TCP client.
 */
public class RGBFragment extends Fragment {

    public MainActivity activity;

    public TextView connectionTitleTextView;
    public ImageView connectionImageView;
    public TextView connectionConnectButton;
    AppDelegate delegate;

    public ImageView redOnOffImageView;
    public ImageView greenOnOffImageView;
    public ImageView blueOnOffImageView;

    /**
     * These flags are the only record of each colour's state; nothing in this class reads the
     * robot's state back.
     */
    public boolean redOnOffState = false;
    public boolean greenOnOffState = false;
    public boolean blueOnOffState = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_rgb, container,
                false);
        delegate = (AppDelegate) getActivity().getApplication();
        activity = (MainActivity) getActivity();

        connectionTitleTextView = (TextView) rootView.findViewById(R.id.connection_title);
        // Set once when the view is made; this class never changes it afterwards.
        connectionTitleTextView.setText("Connected");

        connectionImageView = (ImageView) rootView.findViewById(R.id.connection_imageview);

        connectionConnectButton = (TextView) rootView.findViewById(R.id.reconnect_button);
        connectionConnectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reuses the static address and port from the last startConnection call.
                activity.startConnection(TCPClient.SERVERIP, TCPClient.SERVERPORT);
            }
        });

        // As on the other screens, each flag flips before the send, so the image follows the tap
        // even when sending throws.
        redOnOffImageView = (ImageView) rootView.findViewById(R.id.red_onoff_imageview);
        redOnOffImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From off, the first tap flips red to true and sends "RGB:RED:ON"; a second tap
                // sends "RGB:RED:OFF".
                redOnOffState = !redOnOffState;
                sendColour("RED", redOnOffState);
                updateRgbImages();
            }
        });

        greenOnOffImageView = (ImageView) rootView.findViewById(R.id.green_onoff_imageview);
        greenOnOffImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                greenOnOffState = !greenOnOffState;
                sendColour("GREEN", greenOnOffState);
                updateRgbImages();
            }
        });

        blueOnOffImageView = (ImageView) rootView.findViewById(R.id.blue_onoff_imageview);
        blueOnOffImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                blueOnOffState = !blueOnOffState;
                sendColour("BLUE", blueOnOffState);
                updateRgbImages();
            }
        });

        // Every new view starts with the three colours off.
        redOnOffState = false;
        greenOnOffState = false;
        blueOnOffState = false;
        // A fragment instance can outlive its view, so without the resets above a rebuilt view
        // would show earlier flags; no line is sent to the robot for this reset.
        updateRgbImages();

        return rootView;
    }

    /**
     * Builds the line from the colour name and the already flipped flag; ("GREEN", true), for
     * example, gives "RGB:GREEN:ON\n".
     */
    private void sendColour(String colour, boolean on) {
        try {
            activity.mTcpClient.sendMessage("RGB:" + colour + (on ? ":ON\n" : ":OFF\n"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        menu.clear();
    }

    /**
     * Redraws all three images from the flags, not only the tapped one, so each switch always
     * shows its own flag.
     */
    public void updateRgbImages() {
        redOnOffImageView.setImageResource(redOnOffState ? R.drawable.switch_on : R.drawable.switch_off);
        greenOnOffImageView.setImageResource(greenOnOffState ? R.drawable.switch_on : R.drawable.switch_off);
        blueOnOffImageView.setImageResource(blueOnOffState ? R.drawable.switch_on : R.drawable.switch_off);
    }
}
