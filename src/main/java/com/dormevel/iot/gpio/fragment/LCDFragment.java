/*
 * Sends free text to the robot's LCD. The Send button reads the field and shows a toast when it is
 * empty; otherwise it queues one line on MainActivity's mTcpClient, which writes it on its sender
 * thread. The header's reconnect button reopens the link with the last address and port kept in
 * TCPClient's static fields. The title is set to "Connected" once, when the view is made.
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dormevel.iot.gpio.R;
import com.dormevel.iot.gpio.data.AppDelegate;
import com.dormevel.iot.gpio.data.TCPClient;
import com.dormevel.iot.gpio.ui.MainActivity;

/**
 * LCD screen: the typed text is sent as one newline-terminated "LCD:<text>" line over the
 * activity's TCP client.
 */
public class LCDFragment extends Fragment {

    public MainActivity activity;

    public TextView connectionTitleTextView;
    public ImageView connectionImageView;
    public TextView connectionConnectButton;
    AppDelegate delegate;

    public EditText lcdEditText;
    public TextView lcdSendButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_lcd, container,
                false);
        delegate = (AppDelegate) getActivity().getApplication();
        activity = (MainActivity) getActivity();

        connectionTitleTextView = (TextView) rootView.findViewById(R.id.connection_title);
        connectionTitleTextView.setText("Connected");

        connectionImageView = (ImageView) rootView.findViewById(R.id.connection_imageview);

        connectionConnectButton = (TextView) rootView.findViewById(R.id.reconnect_button);
        connectionConnectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The address and port are static, so the values from the last startConnection
                // call are reused even after this fragment is recreated.
                activity.startConnection(TCPClient.SERVERIP, TCPClient.SERVERPORT);
            }
        });

        lcdEditText = (EditText) rootView.findViewById(R.id.lcd_edittext);

        lcdSendButton = (TextView) rootView.findViewById(R.id.lcd_send_button);
        lcdSendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = lcdEditText.getText().toString();
                // Only the empty string is refused; whitespace is sent as typed, so a single space
                // goes out as "LCD: ".
                if (text.isEmpty()) {
                    Toast.makeText(activity, R.string.enter_lcd_text, Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    // The "\n" ends the line the robot reads, and the test peer reads back
                    // "LCD:Hello robot". sendMessage only queues, so this catch covers failures
                    // before queuing, such as a null mTcpClient.
                    activity.mTcpClient.sendMessage("LCD:" + text + "\n");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        menu.clear();
    }
}
