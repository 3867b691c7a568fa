/*
 * Shows a single switch that starts or stops line following on the device over the activity's TCP
 * client, along with the connection header and its reconnect button. The lineFollowingOnOffState
 * field holds whether following is on. The click listener flips it and sends L_LF to turn
 * following on or KILL LINE to turn it off, and updateLineFollowingImage then draws the new state.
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
 * Line following fragment
 */
public class LineFollowingFragment extends Fragment {

    /**
     * Delegate
     */
    AppDelegate delegate;

    /**
     * Main Activity
     */
    public MainActivity activity;

    /**
     * Connection title textview
     */
    public TextView connectionTitleTextView;

    /**
     * Connection Button
     */
    public TextView connectionConnectButton;


    /**
     * Line following on/off imageview
     */
    public ImageView lineFollowingOnOffImageView;

    /**
     * Boolean values
     */
    public boolean lineFollowingOnOffState = true;

    /**
     * Connection ImageView
     */
    public ImageView connectionImageView;

    /**
     * Line following textview
     */
    public TextView lineFollowingTextView;






    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onCreateOptionsMenu runs and clears the menu on this screen.
        setHasOptionsMenu(true);
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        View rootView = inflater.inflate(R.layout.fragment_line_following, container, false);
        delegate = (AppDelegate) getActivity().getApplication();


        activity = (MainActivity) getActivity();
        // Connection
        this.connectionTitleTextView = (TextView) rootView.findViewById(R.id.connection_title);
        // Set to Connected each time the view is built, with no check made here.
        this.connectionTitleTextView.setText("Connected");
        this.connectionImageView = (ImageView) rootView.findViewById(R.id.connection_imageview);
        this.connectionConnectButton = (TextView) rootView.findViewById(R.id.reconnect_button);
        this.connectionConnectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reconnects to the last address, which startConnection kept in TCPClient.
                activity.startConnection (TCPClient.SERVERIP,TCPClient.SERVERPORT);
            }
        });


        this.lineFollowingTextView = (TextView) rootView.findViewById(R.id.distance_between_object_textview);
        this.lineFollowingOnOffImageView = (ImageView) rootView.findViewById(R.id.distance_onoff_imageview);
        // The state flips before the send, so a failed send still changes the state and the image.
        this.lineFollowingOnOffImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (lineFollowingOnOffState) {
                        lineFollowingOnOffState =  false;
                        // Going from on to off sends KILL LINE; going from off to on sends L_LF.
                        // Each command ends with a newline.
                        activity.mTcpClient.sendMessage("KILL LINE\n");
                    } else {
                        lineFollowingOnOffState =  true;
                        activity.mTcpClient.sendMessage("L_LF\n");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                updateLineFollowingImage ();

            }
        });


        // Overrides the field's initial true each time the view is built, so the switch starts off
        // and the first tap sends L_LF.
        lineFollowingOnOffState = false;
        updateLineFollowingImage ();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onPause() {
        super.onPause();

    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // Removes every item already in the menu.
        menu.clear();
    }


    /**
     * Needs onCreateView to have run. True shows switch_on and false shows switch_off, the reverse
     * of the low/high images in GPIOFragment.
     */
    public void updateLineFollowingImage () {
        if (this.lineFollowingOnOffState) {
            lineFollowingOnOffImageView.setImageResource(R.drawable.switch_on);

        } else {
            lineFollowingOnOffImageView.setImageResource(R.drawable.switch_off);

        }
    }



}
