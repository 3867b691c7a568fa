/*
 * Collects the robot's address and port. A Connect tap with either field blank after trimming is
 * refused with a toast; otherwise both go to MainActivity.startConnection, which owns the link
 * from then on. The options menu is emptied while this screen shows.
 */
package com.dormevel.iot.gpio.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dormevel.iot.gpio.R;
import com.dormevel.iot.gpio.data.AppDelegate;
import com.dormevel.iot.gpio.ui.MainActivity;

/**
 * Connection screen: the robot's IP address and port, and a Connect button. The activity shows
 * the GPIO screen once the link is made.
 */
public class ConnectionConfigurationFragment extends Fragment {

    public MainActivity activity;
    AppDelegate delegate;

    public EditText ipEditText;
    public EditText portEditText;
    public TextView connectButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_connection_configuration,
                container, false);
        // Both casts expect the host to be MainActivity under the AppDelegate application; any
        // other host throws ClassCastException here.
        delegate = (AppDelegate) getActivity().getApplication();
        activity = (MainActivity) getActivity();

        ipEditText = (EditText) rootView.findViewById(R.id.ip_edittext);
        portEditText = (EditText) rootView.findViewById(R.id.port_edittext);

        connectButton = (TextView) rootView.findViewById(R.id.connect_button);
        connectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields are needed; an empty one is refused and nothing connects.
                String ip = ipEditText.getText().toString().trim();
                // Trimming makes a field of only spaces count as empty, so an IP of two spaces
                // with port "80" still gets the toast.
                String port = portEditText.getText().toString().trim();
                if (ip.isEmpty() || port.isEmpty()) {
                    Toast.makeText(activity, R.string.enter_ip_and_port,
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                // The port reaches parseInt only after the blank check, so an empty field is never
                // parsed; emptyFieldIsRefused checks that no client exists afterwards.
                activity.startConnection(ip, Integer.parseInt(port));
            }
        });

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        // Drops every menu item while this screen shows; setHasOptionsMenu(true) in onCreate is
        // what gets this method called.
        menu.clear();
    }
}
