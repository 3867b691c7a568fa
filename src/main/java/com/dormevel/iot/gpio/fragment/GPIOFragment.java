/*
 * Builds a five-row screen that drives the device's GPIO pins 3, 5, 7, 24 and 25 through the
 * activity's TCP client. Each row has three controls. An in/out toggle only changes which views
 * are shown. A low/high toggle sends a GPIOOUT command. A read button sends GPIOIN, and
 * notifyAction writes the reply into the row's value text. The per-row boolean fields are the only
 * state: click listeners flip them, and gpioInOutSwitch and gpioLowHighSwitch draw them, taking a
 * row index or 0 for all rows. onCreateView must run before any of these because they use the
 * views it looks up.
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
 * GPIO fragment
 */
public class GPIOFragment extends Fragment {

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
     * Gpio1 key textview
     */
    public TextView gpio1KeyTextView;

    /**
     * GPIO 1 inout imageview
     */
    public ImageView gpio1InOutImageView;

    /**
     * GPIO 1 Low/high imageview
     */
    public ImageView gpio1LowHighImageView;


    /**
     * Gpio2 key textview
     */
    public TextView gpio2KeyTextView;

    /**
     * GPIO 2 inout imageview
     */
    public ImageView gpio2InOutImageView;

    /**
     * GPIO 2 Low/high imageview
     */
    public ImageView gpio2LowHighImageView;


    /**
     * Gpio3 key textview
     */
    public TextView gpio3KeyTextView;

    /**
     * GPIO 3 inout imageview
     */
    public ImageView gpio3InOutImageView;

    /**
     * GPIO 3 Low/high imageview
     */
    public ImageView gpio3LowHighImageView;


    /**
     * Gpio4 key textview
     */
    public TextView gpio4KeyTextView;

    /**
     * GPIO 4 inout imageview
     */
    public ImageView gpio4InOutImageView;

    /**
     * GPIO 4 Low/high imageview
     */
    public ImageView gpio4LowHighImageView;


    /**
     * Gpio5 key textview
     */
    public TextView gpio5KeyTextView;

    /**
     * GPIO 5 inout imageview
     */
    public ImageView gpio5InOutImageView;

    /**
     * GPIO 5 Low/high imageview
     */
    public ImageView gpio5LowHighImageView;


    /**
     * Connection ImageView
     */
    public ImageView connectionImageView;

    /**
     * GPIO3 IN Textview
     */
    public TextView gpio1ValueTextView;

    /**
     * GPIO5 IN Textview
     */
    public TextView gpio2ValueTextView;

    /**
     * GPIO7 IN Textview
     */
    public TextView gpio3ValueTextView;

    /**
     * GPIO24 IN Textview
     */
    public TextView gpio4ValueTextView;

    /**
     * GPIO25 IN Textview
     */
    public TextView gpio5ValueTextView;


    /**
     * Read buttons for rows 1 to 5. Each sends a GPIOIN request for its row's pin and is shown
     * only while the row is in input mode (in/out state true).
     */
    public TextView read1TextView;
    public TextView read2TextView;
    public TextView read3TextView;
    public TextView read4TextView;
    public TextView read5TextView;

    /**
     * Per-row state, all false at start. An in/out state of true puts the row in input mode. A
     * low/high state of true means the last command sent for that row carried value 0; false means
     * value 1 or nothing sent yet.
     */
    public boolean gpio1InOutState = false;
    public boolean gpio1LowHighState = false;
    public boolean gpio2InOutState = false;
    public boolean gpio2LowHighState = false;
    public boolean gpio3InOutState = false;
    public boolean gpio3LowHighState = false;
    public boolean gpio4InOutState = false;
    public boolean gpio4LowHighState = false;
    public boolean gpio5InOutState = false;
    public boolean gpio5LowHighState = false;




    /**
     * savedInstanceState is not read here or in onCreateView, so a newly created fragment always
     * starts with every state false.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, the fragment's onCreateOptionsMenu is never called, so the menu would not
        // be cleared on this screen.
        setHasOptionsMenu(true);
    }



    /**
     * Each call looks up fresh views, sets new listeners and redraws from the current boolean
     * fields. Toggled states therefore survive a view rebuild within the same fragment instance,
     * while the value texts are cleared.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_gpio, container, false);
        // The cast throws ClassCastException if the application object is not an AppDelegate.
        delegate = (AppDelegate) getActivity().getApplication();


        // Kept so the listeners can reach mTcpClient and startConnection; the cast requires the
        // host to be a MainActivity.
        activity = (MainActivity) getActivity();
        // Connection
        this.connectionTitleTextView = (TextView) rootView.findViewById(R.id.connection_title);
        // The title reads Connected whenever the view is built; nothing in this method checks the
        // socket first.
        this.connectionTitleTextView.setText("Connected");
        this.connectionImageView = (ImageView) rootView.findViewById(R.id.connection_imageview);
        this.connectionConnectButton = (TextView)  rootView.findViewById(R.id.reconnect_button);
        this.connectionConnectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reconnects to the last address, which startConnection kept in TCPClient.
                activity.startConnection (TCPClient.SERVERIP,TCPClient.SERVERPORT);
            }
        });


        // GPIO1
        this.gpio1KeyTextView = (TextView) rootView.findViewById(R.id.gpio1_key_textview);
        // Row 1 stands for pin 3. The same pin number appears in its GPIOOUT and GPIOIN commands
        // and in the notifyAction match, so changing a row's pin means changing all four places.
        this.gpio1KeyTextView.setText("GPIO3");

        this.gpio1InOutImageView = (ImageView) rootView.findViewById(R.id.gpio1_inout_imageview);
        // Flips the row between output (false) and input (true) and redraws it; no command is sent
        // to the device.
        this.gpio1InOutImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (gpio1InOutState) {
                        gpio1InOutState =  false;
                    } else {
                        gpio1InOutState =  true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Redraws only row 1, after the flip, so the views follow the new state.
                gpioInOutSwitch (1);
            }
        });

        this.gpio1LowHighImageView = (ImageView) rootView.findViewById(R.id.gpio1_lowhigh_imageview);
        // Each tap flips the state, sends the matching command, then redraws the image.
        this.gpio1LowHighImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Going from true to false sends value 1, and from false to true sends value
                    // 0. For example, the first tap after start sends GPIOOUT:3:0.
                    if (gpio1LowHighState) {
                        gpio1LowHighState =  false;
                        // Commands are text of the form GPIOOUT:pin:value ended by a newline.
                        activity.mTcpClient.sendMessage("GPIOOUT:3:1\n");
                    } else {
                        gpio1LowHighState =  true;
                        activity.mTcpClient.sendMessage("GPIOOUT:3:0\n");
                    }
                } catch (Exception e) {
                    // If sending throws, for example when the activity has no client, the trace is
                    // printed and the state stays flipped.
                    e.printStackTrace();
                }

                // Runs even after a failed send, so the image shows the new state whatever reached
                // the device.
                gpioLowHighSwitch (1);

            }
        });
        // Must be looked up before the gpioInOutSwitch(0) call at the end of this method, which
        // sets its visibility.
        this.gpio1ValueTextView = (TextView) rootView.findViewById(R.id.gpio1_value_textview);

        // GPIO2
        this.gpio2KeyTextView = (TextView) rootView.findViewById(R.id.gpio2_key_textview);
        // Row 2 stands for pin 5, used in its GPIOOUT:5 and GPIOIN:5 commands and in notifyAction.
        this.gpio2KeyTextView.setText("GPIO5");
        this.gpio2InOutImageView = (ImageView) rootView.findViewById(R.id.gpio2_inout_imageview);
        // Same toggle as row 1: switches row 2 between output and input views without sending
        // anything.
        this.gpio2InOutImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (gpio2InOutState) {
                    gpio2InOutState =  false;
                } else {
                    gpio2InOutState =  true;
                }

                gpioInOutSwitch (2);
            }
        });

        this.gpio2LowHighImageView = (ImageView) rootView.findViewById(R.id.gpio2_lowhigh_imageview);
        this.gpio2LowHighImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Row 2's first tap sends GPIOOUT:5:0 and the next sends GPIOOUT:5:1.
                    if (gpio2LowHighState) {
                        gpio2LowHighState =  false;
                        activity.mTcpClient.sendMessage("GPIOOUT:5:1\n");
                    } else {
                        gpio2LowHighState =  true;
                        activity.mTcpClient.sendMessage("GPIOOUT:5:0\n");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                gpioLowHighSwitch (2);

            }
        });

        this.gpio2ValueTextView = (TextView) rootView.findViewById(R.id.gpio2_value_textview);

        // GPIO3
        this.gpio3KeyTextView = (TextView) rootView.findViewById(R.id.gpio3_key_textview);
        // Row 3 stands for pin 7, used in its GPIOOUT:7 and GPIOIN:7 commands and in notifyAction.
        this.gpio3KeyTextView.setText("GPIO7");
        this.gpio3InOutImageView = (ImageView) rootView.findViewById(R.id.gpio3_inout_imageview);
        this.gpio3InOutImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (gpio3InOutState) {
                    gpio3InOutState =  false;
                } else {
                    gpio3InOutState =  true;
                }

                gpioInOutSwitch (3);
            }
        });

        this.gpio3LowHighImageView = (ImageView) rootView.findViewById(R.id.gpio3_lowhigh_imageview);
        this.gpio3LowHighImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (gpio3LowHighState) {
                        gpio3LowHighState =  false;
                        activity.mTcpClient.sendMessage("GPIOOUT:7:1\n");
                    } else {
                        gpio3LowHighState =  true;
                        activity.mTcpClient.sendMessage("GPIOOUT:7:0\n");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                gpioLowHighSwitch (3);

            }
        });

        this.gpio3ValueTextView = (TextView) rootView.findViewById(R.id.gpio3_value_textview);


        // GPIO4
        this.gpio4KeyTextView = (TextView) rootView.findViewById(R.id.gpio4_key_textview);
        // Row 4 stands for pin 24, used in its GPIOOUT:24 and GPIOIN:24 commands and in
        // notifyAction.
        this.gpio4KeyTextView.setText("GPIO24");
        this.gpio4InOutImageView = (ImageView) rootView.findViewById(R.id.gpio4_inout_imageview);
        this.gpio4InOutImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (gpio4InOutState) {
                    gpio4InOutState =  false;
                } else {
                    gpio4InOutState =  true;
                }

                gpioInOutSwitch (4);
            }
        });

        this.gpio4LowHighImageView = (ImageView) rootView.findViewById(R.id.gpio4_lowhigh_imageview);
        this.gpio4LowHighImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The same rule holds for pin 24: true to false sends GPIOOUT:24:1, false to
                    // true sends GPIOOUT:24:0.
                    if (gpio4LowHighState) {
                        gpio4LowHighState =  false;
                        activity.mTcpClient.sendMessage("GPIOOUT:24:1\n");
                    } else {
                        gpio4LowHighState =  true;
                        activity.mTcpClient.sendMessage("GPIOOUT:24:0\n");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                gpioLowHighSwitch (4);

            }
        });

        this.gpio4ValueTextView = (TextView) rootView.findViewById(R.id.gpio4_value_textview);


        // GPIO5
        this.gpio5KeyTextView = (TextView) rootView.findViewById(R.id.gpio5_key_textview);
        // Row 5 stands for pin 25, used in its GPIOOUT:25 and GPIOIN:25 commands and in
        // notifyAction.
        this.gpio5KeyTextView.setText("GPIO25");
        this.gpio5InOutImageView = (ImageView) rootView.findViewById(R.id.gpio5_inout_imageview);
        this.gpio5InOutImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (gpio5InOutState) {
                    gpio5InOutState =  false;
                } else {
                    gpio5InOutState =  true;
                }

                gpioInOutSwitch (5);
            }
        });

        this.gpio5LowHighImageView = (ImageView) rootView.findViewById(R.id.gpio5_lowhigh_imageview);
        this.gpio5LowHighImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (gpio5LowHighState) {
                        gpio5LowHighState =  false;
                        activity.mTcpClient.sendMessage("GPIOOUT:25:1\n");
                    } else {
                        gpio5LowHighState =  true;
                        activity.mTcpClient.sendMessage("GPIOOUT:25:0\n");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                gpioLowHighSwitch (5);

            }
        });

        this.gpio5ValueTextView = (TextView) rootView.findViewById(R.id.gpio5_value_textview);

        // The read buttons only send requests. A reply is shown when notifyAction receives a
        // three-part response for the pin.
        this.read1TextView = (TextView) rootView.findViewById(R.id.read1_textview);
        this.read1TextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Asks for pin 3. A reply such as GPIOIN:3:1 passed to notifyAction puts 1 in
                    // row 1.
                    activity.mTcpClient.sendMessage("GPIOIN:3\n");
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        // Asks for pin 5; its reply lands in row 2.
        this.read2TextView = (TextView) rootView.findViewById(R.id.read2_textview);
        this.read2TextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    activity.mTcpClient.sendMessage("GPIOIN:5\n");
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        // Asks for pin 7; its reply lands in row 3.
        this.read3TextView = (TextView) rootView.findViewById(R.id.read3_textview);
        this.read3TextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    activity.mTcpClient.sendMessage("GPIOIN:7\n");
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        // Asks for pin 24; its reply lands in row 4.
        this.read4TextView = (TextView) rootView.findViewById(R.id.read4_textview);
        this.read4TextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    activity.mTcpClient.sendMessage("GPIOIN:24\n");
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        // Asks for pin 25; its reply lands in row 5.
        this.read5TextView = (TextView) rootView.findViewById(R.id.read5_textview);
        this.read5TextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    activity.mTcpClient.sendMessage("GPIOIN:25\n");
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        // Runs after every view is looked up, since it touches each row's value, read and low/high
        // views. With all states false, every row starts in output mode with its low/high toggle
        // shown.
        gpioInOutSwitch (0);
        // With the low/high states still false, every low/high image starts as switch_on.
        gpioLowHighSwitch (0);
        // Clears the value texts so no reading is shown until a reply arrives.
        gpio1ValueTextView.setText ("");	
        gpio2ValueTextView.setText ("");	
        gpio3ValueTextView.setText ("");
        gpio4ValueTextView.setText ("");
        gpio5ValueTextView.setText ("");
        return rootView;
    }



    /**
     * Shows a response of the form "command:pin:value" in the matching value textview
     */
    public void notifyAction (String response) {
        // Must be called on the main thread after onCreateView, since it sets text on the views; a
        // null response throws. split drops trailing empty parts, so GPIOIN:3: gives two parts and
        // is ignored, while GPIOIN:24:1 gives three and shows 1 in row 4.
        if (response.split(":").length == 3) {
            // Pins 3, 5, 7, 24 and 25 map to rows 1 to 5; replies for any other pin change
            // nothing.
            if (response.split(":")[1].equals("3")) {
                // The third part is shown as is, so a line ending left at the end of the response
                // stays in the text.
                this.gpio1ValueTextView.setText(response.split(":")[2]);
            }
            if (response.split(":")[1].equals("5")) {
                this.gpio2ValueTextView.setText(response.split(":")[2]);
            }
            if (response.split(":")[1].equals("7")) {
                this.gpio3ValueTextView.setText(response.split(":")[2]);
            }
            if (response.split(":")[1].equals("24")) {
                this.gpio4ValueTextView.setText(response.split(":")[2]);
            }
            if (response.split(":")[1].equals("25")) {
                this.gpio5ValueTextView.setText(response.split(":")[2]);
            }
        }
    }

    /**
     * Updates the in/out views of one GPIO, or of all of them when index is 0
     */
    public void gpioInOutSwitch (int index) {
        // Index 0 redraws all five rows, and any index outside 0 to 5 changes nothing. A true
        // state (input) shows the switch_off image with value and read visible and low/high
        // hidden. A false state (output) shows switch_on with low/high visible and value and read
        // hidden.
        if ((index == 1) || (index == 0)) {
            // For example, a first tap on row 1's in/out image sets the state true, so this branch
            // hides the low/high toggle and shows the value text and read button.
            if (this.gpio1InOutState) {
                this.gpio1InOutImageView.setImageResource(R.drawable.switch_off);
                this.gpio1ValueTextView.setVisibility(View.VISIBLE);
                this.gpio1LowHighImageView.setVisibility(View.GONE);
                this.read1TextView.setVisibility(View.VISIBLE);
            } else {
                this.gpio1InOutImageView.setImageResource(R.drawable.switch_on);
                this.gpio1ValueTextView.setVisibility(View.GONE);
                this.gpio1LowHighImageView.setVisibility(View.VISIBLE);
                this.read1TextView.setVisibility(View.GONE);
            }
        }

        if ((index == 2) || (index == 0)) {
            if (this.gpio2InOutState) {
                this.gpio2InOutImageView.setImageResource(R.drawable.switch_off);
                this.gpio2ValueTextView.setVisibility(View.VISIBLE);
                this.gpio2LowHighImageView.setVisibility(View.GONE);
                this.read2TextView.setVisibility(View.VISIBLE);
            } else {
                this.gpio2InOutImageView.setImageResource(R.drawable.switch_on);
                this.gpio2ValueTextView.setVisibility(View.GONE);
                this.gpio2LowHighImageView.setVisibility(View.VISIBLE);
                this.read2TextView.setVisibility(View.GONE);
            }
        }

        if ((index == 3) || (index == 0)) {
            if (this.gpio3InOutState) {
                this.gpio3InOutImageView.setImageResource(R.drawable.switch_off);
                this.gpio3ValueTextView.setVisibility(View.VISIBLE);
                this.gpio3LowHighImageView.setVisibility(View.GONE);
                this.read3TextView.setVisibility(View.VISIBLE);
            } else {
                this.gpio3InOutImageView.setImageResource(R.drawable.switch_on);
                this.gpio3ValueTextView.setVisibility(View.GONE);
                this.gpio3LowHighImageView.setVisibility(View.VISIBLE);
                this.read3TextView.setVisibility(View.GONE);
            }
        }


        if ((index == 4) || (index == 0)) {
            if (this.gpio4InOutState) {
                this.gpio4InOutImageView.setImageResource(R.drawable.switch_off);
                this.gpio4ValueTextView.setVisibility(View.VISIBLE);
                this.gpio4LowHighImageView.setVisibility(View.GONE);
                this.read4TextView.setVisibility(View.VISIBLE);
            } else {
                this.gpio4InOutImageView.setImageResource(R.drawable.switch_on);
                this.gpio4ValueTextView.setVisibility(View.GONE);
                this.gpio4LowHighImageView.setVisibility(View.VISIBLE);
                this.read4TextView.setVisibility(View.GONE);
            }
        }

        if ((index == 5) || (index == 0)) {
            if (this.gpio5InOutState) {
                this.gpio5InOutImageView.setImageResource(R.drawable.switch_off);
                this.gpio5ValueTextView.setVisibility(View.VISIBLE);
                this.gpio5LowHighImageView.setVisibility(View.GONE);
                this.read5TextView.setVisibility(View.VISIBLE);
            } else {
                this.gpio5InOutImageView.setImageResource(R.drawable.switch_on);
                this.gpio5ValueTextView.setVisibility(View.GONE);
                this.gpio5LowHighImageView.setVisibility(View.VISIBLE);
                this.read5TextView.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Updates the low/high image of one GPIO, or of all of them when index is 0
     */
    public void gpioLowHighSwitch (int index) {
        // Index 0 redraws all five images. A true state shows switch_off and false shows
        // switch_on, so row 1 after its first tap (state true, value 0 sent) shows switch_off.
        if ((index == 1) || (index == 0)) {
            if (this.gpio1LowHighState) {
                this.gpio1LowHighImageView.setImageResource(R.drawable.switch_off);
            } else {
                this.gpio1LowHighImageView.setImageResource(R.drawable.switch_on);
            }
        }

        if ((index == 2) || (index == 0)) {
            if (this.gpio2LowHighState) {
                this.gpio2LowHighImageView.setImageResource(R.drawable.switch_off);
            } else {
                this.gpio2LowHighImageView.setImageResource(R.drawable.switch_on);
            }
        }

        if ((index == 3) || (index == 0)) {
            if (this.gpio3LowHighState) {
                this.gpio3LowHighImageView.setImageResource(R.drawable.switch_off);
            } else {
                this.gpio3LowHighImageView.setImageResource(R.drawable.switch_on);
            }
        }


        if ((index == 4) || (index == 0)) {
            if (this.gpio4LowHighState) {
                this.gpio4LowHighImageView.setImageResource(R.drawable.switch_off);
            } else {
                this.gpio4LowHighImageView.setImageResource(R.drawable.switch_on);
            }
        }

        if ((index == 5) || (index == 0)) {
            if (this.gpio5LowHighState) {
                this.gpio5LowHighImageView.setImageResource(R.drawable.switch_off);
            } else {
                this.gpio5LowHighImageView.setImageResource(R.drawable.switch_on);
            }
        }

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
        // Removes every item already in the menu, so this screen shows no options.
        menu.clear();
    }

}
