/*
 * Builds a screen that switches a distance feature on and off through the activity's TCP client
 * and shows the reported distance. The toggle flips distanceOnOffState, sends an ON or OFF command
 * and redraws its switch image. notifyAction takes a two-part colon-separated response and writes
 * its value into the label only while the toggle is on. onCreateView must run first, since
 * notifyAction and updateDistanceImage use the views it finds.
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

public class DistanceFragment extends Fragment {

    public MainActivity activity;

    public TextView connectionTitleTextView;
    public ImageView connectionImageView;
    public TextView connectionConnectButton;
    AppDelegate delegate;

    public TextView distanceBetweenObjectTextView;
    public ImageView distanceOnOffImageView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opts into the options-menu callback so the menu can be cleared while this screen is
        // shown.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_distance, container,
                false);
        delegate = (AppDelegate) getActivity().getApplication();
        activity = (MainActivity) getActivity();

        connectionTitleTextView = (TextView) rootView.findViewById(R.id.connection_title);
        // The title reads "Connected" on every build, whatever the client's state.
        connectionTitleTextView.setText("Connected");

        connectionImageView = (ImageView) rootView.findViewById(R.id.connection_imageview);

        connectionConnectButton = (TextView) rootView.findViewById(R.id.reconnect_button);
        connectionConnectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startConnection(TCPClient.SERVERIP, TCPClient.SERVERPORT);
            }
        });

        distanceBetweenObjectTextView = (TextView) rootView.findViewById(R.id.distance_between_object_textview);

        distanceOnOffImageView = (ImageView) rootView.findViewById(R.id.distance_onoff_imageview);
        distanceOnOffImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    // The flag flips before the send, so a failed send, including a null client,
                    // still leaves the new state shown.
                    if (distanceOnOffState) {
                        distanceOnOffState = false;
                        activity.mTcpClient.sendMessage("DISTANCEFEATURE:OFF\n");
                    } else {
                        distanceOnOffState = true;
                        activity.mTcpClient.sendMessage("DISTANCEFEATURE:ON\n");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                updateDistanceImage();
            }
        });

        // Starts off on every view creation, overriding the field's true initial value, and sends
        // nothing until the user taps.
        distanceOnOffState = false;
        updateDistanceImage();

        return rootView;
    }

    public void notifyAction(String response) {
        // For "D:42\n" the split gives two parts, and the label shows "Distance between object: 42
        // cm" with the newline stripped. Input with no colon, or with two colons such as "a:b:c",
        // has a different part count and leaves the label unchanged; "a:" also counts as one part,
        // because split drops trailing empty strings.
        String[] parts = response.split(":");
        if (parts.length == 2) {
            if (distanceOnOffState) {
                distanceBetweenObjectTextView.setText("Distance between object: " + response.split(":")[1].replace("\n","") + " cm");
            } else {
                // While switched off, a well-formed response still replaces any earlier reading
                // with the placeholder "x".
                distanceBetweenObjectTextView.setText("Distance between object: x cm");
            }
        }

    }

    public boolean distanceOnOffState = true;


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
     * Redraws from distanceOnOffState only, so callers change the flag first.
     */
    public void updateDistanceImage() {

        if (distanceOnOffState) {
            distanceOnOffImageView.setImageResource(R.drawable.switch_on);
        } else {
            distanceOnOffImageView.setImageResource(R.drawable.switch_off);
        }

    }

}
