/*
 * Hosts one content frame whose screen is swapped among the device feature screens, runs a TCP
 * client to the device, and keeps each feature screen's connection indicator current. onCreate
 * builds the navigation bar and a drawer menu, then shows the splash screen. startConnection
 * stores the server address in TCPClient's static fields and calls threadTcp, whose background
 * thread builds and runs the client, switches to the GPIO screen on success, and hands incoming
 * messages to the GPIO or Distance screen on the UI thread. A Handler runnable, started in
 * onResume and removed in onPause, sends servo steps while they are enabled and recolours the
 * indicator of whichever screen is showing. mTcpClient is shared state: background threads assign
 * it, and UI-thread code reads it.
 */
package com.dormevel.iot.gpio.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dormevel.iot.gpio.R;
import com.dormevel.iot.gpio.adapter.RightDrawerAdapter;
import com.dormevel.iot.gpio.data.AppDelegate;
import com.dormevel.iot.gpio.data.TCPClient;
import com.dormevel.iot.gpio.fragment.AboutFragment;
import com.dormevel.iot.gpio.fragment.BuzzerFragment;
import com.dormevel.iot.gpio.fragment.ConnectionConfigurationFragment;
import com.dormevel.iot.gpio.fragment.ControlsFragment;
import com.dormevel.iot.gpio.fragment.DistanceFragment;
import com.dormevel.iot.gpio.fragment.GPIOFragment;
import com.dormevel.iot.gpio.fragment.LCDFragment;
import com.dormevel.iot.gpio.fragment.LineFollowingFragment;
import com.dormevel.iot.gpio.fragment.RGBFragment;
import com.dormevel.iot.gpio.fragment.ServoMotorFragment;
import com.dormevel.iot.gpio.fragment.SplashFragment;

import java.util.ArrayList;
import java.util.HashMap;

public class MainActivity extends AppCompatActivity {

    /**
     * Assigned in onCreate after the left image's click listener is attached, which works because
     * that listener only reads this field when a click arrives after onCreate has finished.
     */
    private DrawerLayout mDrawerLayout;
    /**
     * Null until threadTcp's thread or connectTask assigns it, so it can be written off the UI
     * thread and read on it. The poll runnable checks it for null, but stopConnection dereferences
     * it directly and needs a client to exist.
     */
    public TCPClient mTcpClient;
    connectTask conn;

    /**
     * Shown or hidden together by setNavigationBarVisibility, which every changeTo method calls
     * before it swaps the screen.
     */
    public ImageView navigationBarLeftImage, navigationBarRightImage;
    public TextView navigationBarTitle;
    public LinearLayout navigationBar;

    // Application Object
    public AppDelegate application;

    // Left Drawer

    public RightDrawerAdapter rightDrawerAdapter;
    /**
     * Holds a header view at position 0, so drawer click positions are offset by one from the
     * entries in rightDrawerDataList.
     */
    public ListView rightDrawerListView;
    /**
     * Menu labels, filled by setDrawerMenuData in exactly the order the drawer click handler's
     * indices 1 to 9 assume.
     */
    public ArrayList<String> rightDrawerDataList = new ArrayList<String>();
    /**
     * Icon resources parallel to rightDrawerDataList: same length (nine) and the same order, so
     * entry i of both lists describes the same menu item.
     */
    public ArrayList<Integer> rightDrawerDrawableResourceList = new ArrayList<Integer>();

    // Dictionary holder

    public HashMap<String, String> dictionaryHolder = new HashMap<String, String>();

    /**
     * Set to the same object as the application field, because both come from getApplication().
     */
    public AppDelegate delegate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cast succeeds only if the manifest declares AppDelegate as the application class;
        // any other class makes this line throw ClassCastException.
        delegate = (AppDelegate) getApplication();

        setContentView(R.layout.activity_main);

        navigationBar = (LinearLayout) findViewById(R.id.navigation_bar);
        navigationBarLeftImage = (ImageView) findViewById(R.id.navigation_left_image);
        navigationBarLeftImage.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Toggle: when the left drawer is closed, any other open drawer is closed first
                // and then the left one opens; when it is already open, all drawers close.
                if (!mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
                    mDrawerLayout.closeDrawers();
                    mDrawerLayout.openDrawer(Gravity.LEFT);
                } else {
                    mDrawerLayout.closeDrawers();
                }
            }
        });

        navigationBarRightImage = (ImageView) findViewById(R.id.navigation_right_image);
        navigationBarRightImage.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The right image always leads to the About screen, which in turn hides this
                // image.
                changeToAboutFragment();
            }
        });

        navigationBarTitle = (TextView) findViewById(R.id.navigation_title);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        // Unlocked only briefly: changeToSplashFragment at the end of onCreate locks the drawer
        // closed again.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        LayoutInflater inflater = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        rightDrawerListView = (ListView) findViewById(R.id.left_drawer);
        rightDrawerAdapter = new RightDrawerAdapter(this);
        // Inflated with a null parent, so the header's root layout parameters are not resolved
        // against the list.
        View drawerHeaderItem = inflater.inflate(
                R.layout.list_item_drawer_adapter_right_header, null);
        // The header is added before setAdapter, which older Android versions require; it occupies
        // position 0, so the first menu entry is at position 1.
        rightDrawerListView.addHeaderView(drawerHeaderItem);
        rightDrawerListView.setAdapter(rightDrawerAdapter);
        rightDrawerListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int index,
                                    long arg3) {
                // Maps list positions to screens. Position 0 is the header and only closes the
                // drawers. Positions 1 to 9 follow setDrawerMenuData's order; for example,
                // position 8 is the eighth label (controls), and position 9 is the ninth
                // (disconnect).
                if (index == 1) {
                    changeToGPIOFragment();
                } else if (index == 2) {
                    changeToBuzzerFragment();
                } else if (index == 3) {
                    changeToDistanceFragment();
                } else if (index == 4) {
                    changeToLineFollowingFragment();
                } else if (index == 5) {
                    changeToServoMotorFragment();
                } else if (index == 6) {
                    changeToLcdFragment();
                } else if (index == 7) {
                    changeToRgbFragment();
                } else if (index == 8) {
                    changeToControlsFragment();
                } else if (index == 9) {
                    // Stops the client before the configuration screen shows, so that a new
                    // startConnection from that screen finds no live socket; this call needs
                    // mTcpClient to be non-null.
                    stopConnection();
                    changeToConnectionConfigurationFragment();
                }
                // Runs for every tap, including a tap on the header, so the drawer never stays
                // open after a selection.
                mDrawerLayout.closeDrawers();
            }

        });

        setDrawerMenuData();
        mDrawerLayout.closeDrawers();

        application = (AppDelegate) getApplication();
        // Last step of onCreate, so the drawer lock and bar state it sets override the unlocked
        // state set earlier.
        changeToSplashFragment();
    }

    /**
     * Appends nine labels and nine icons without clearing the lists first, so a second call would
     * show every entry twice and push the later positions beyond what the click handler maps.
     */
    private void setDrawerMenuData() {
        rightDrawerDataList.add(getResources().getString(R.string.gpio));
        rightDrawerDataList.add(getResources().getString(R.string.buzzer));
        rightDrawerDataList.add(getResources().getString(R.string.distance));
        rightDrawerDataList.add(getResources().getString(R.string.line_following));
        rightDrawerDataList.add(getResources().getString(R.string.servo_motor));
        rightDrawerDataList.add(getResources().getString(R.string.lcd));
        rightDrawerDataList.add(getResources().getString(R.string.rgb));
        rightDrawerDataList.add(getResources().getString(R.string.controls));
        rightDrawerDataList.add(getResources().getString(R.string.disconnect));

        rightDrawerDrawableResourceList.add(R.drawable.icn_gpio);
        rightDrawerDrawableResourceList.add(R.drawable.icn_buzzer);
        rightDrawerDrawableResourceList.add(R.drawable.icn_distance);
        rightDrawerDrawableResourceList.add(R.drawable.icn_line);
        rightDrawerDrawableResourceList.add(R.drawable.icn_servo);
        rightDrawerDrawableResourceList.add(R.drawable.icn_lcd);
        rightDrawerDrawableResourceList.add(R.drawable.icn_rgb);
        rightDrawerDrawableResourceList.add(R.drawable.icn_controls);
        rightDrawerDrawableResourceList.add(R.drawable.icn_disconnect);
        // Tells the list to redraw now that both lists have been filled.
        rightDrawerAdapter.notifyDataSetChanged();
    }

    /**
     * The image flags are applied after the bar state, so they override the VISIBLE set in the
     * else branch. Example: (true, false, false, "About") shows the bar, the left image and the
     * title, and makes the right image INVISIBLE. INVISIBLE keeps the view's layout space, unlike
     * GONE. When isBarHidden is true, the children are still updated, but the whole bar is GONE.
     */
    public void setNavigationBarVisibility(boolean leftImageVisibleState,
                                           boolean rightImageVisibleState, boolean isBarHidden, String title) {
        if (isBarHidden) {
            navigationBar.setVisibility(View.GONE);
        } else {
            navigationBar.setVisibility(View.VISIBLE);
            navigationBarLeftImage.setVisibility(View.VISIBLE);
            navigationBarTitle.setVisibility(View.VISIBLE);
            navigationBarRightImage.setVisibility(View.VISIBLE);
        }
        if (!leftImageVisibleState) {
            navigationBarLeftImage.setVisibility(View.INVISIBLE);
        } else {
            navigationBarLeftImage.setVisibility(View.VISIBLE);
        }
        if (!rightImageVisibleState) {
            navigationBarRightImage.setVisibility(View.INVISIBLE);
        } else {
            navigationBarRightImage.setVisibility(View.VISIBLE);
        }
        // The title is set even when the bar is hidden, so it is already correct when a later call
        // shows the bar again.
        navigationBarTitle.setText(title);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first poll runs one second after resuming; from then on the runnable reschedules
        // itself every 100 ms.
        mHandler.postDelayed(runnable, 1000);
    }

    /**
     * Created during field initialisation on the thread that constructs the activity, so it posts
     * to the main looper; the runnable therefore runs on the UI thread, where it may touch views.
     */
    public Handler mHandler = new Handler();

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the status poll; onResume starts it again.
        mHandler.removeCallbacks(runnable);
    }

    /**
     * One poll tick. It sends the servo step if servo control is enabled, works out whether the
     * socket is live, updates the current screen's connection indicator, and always schedules the
     * next tick.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {

            try {
                // servoEnable and servoStep are static fields on ServoMotorFragment, so steps are
                // sent on every tick while the flag is set, up to ten messages a second, whichever
                // screen is showing. If mTcpClient is null here, the exception skips the rest of
                // the tick, but the reschedule still runs.
                if (ServoMotorFragment.servoEnable) {
                    mTcpClient.sendMessage("ServoSteps:"
                            + ServoMotorFragment.servoStep + "\n");
                }

                // The same test as in startConnection: a client must exist, and its socket must
                // exist, be connected and not be closed; any missing piece counts as disconnected.
                boolean connected;

                if (mTcpClient != null && mTcpClient.socket != null) {
                    if (mTcpClient.socket.isConnected()
                            && !mTcpClient.socket.isClosed()) {
                        connected = true;
                    } else {
                        connected = false;
                    }
                } else {
                    connected = false;
                }

                // The screen is chosen by comparing the fully qualified class name of the fragment
                // in content_frame, so only these exact classes match, not subclasses. Splash,
                // About and connection screens match none of them and are left alone. With no
                // fragment in the frame, getClass throws, and the catch absorbs it.
                if (getSupportFragmentManager()
                        .findFragmentById(R.id.content_frame).getClass()
                        .getName()
                        .equals("com.dormevel.iot.gpio.fragment.GPIOFragment")) {
                    GPIOFragment fragment = (GPIOFragment) getSupportFragmentManager()
                            .findFragmentById(R.id.content_frame);
                    // Disconnected shows red text and the disconnected image; connected shows
                    // green text and the connected image. Each screen exposes
                    // connectionTitleTextView and connectionImageView for this.
                    if (!connected) {
                        fragment.connectionTitleTextView
                                .setText("Disconnected");
                        fragment.connectionImageView
                                .setImageResource(R.drawable.img_disconnected);
                        fragment.connectionTitleTextView.setTextColor(Color
                                .parseColor("#D81A13"));
                    } else {
                        fragment.connectionTitleTextView.setText("Connected");
                        fragment.connectionImageView
                                .setImageResource(R.drawable.img_connected);
                        fragment.connectionTitleTextView.setTextColor(Color
                                .parseColor("#65D92E"));
                    }
                }

                // The same indicator update for the buzzer screen. The frame holds one fragment,
                // so at most one of these eight blocks applies per tick.
                if (getSupportFragmentManager()
                        .findFragmentById(R.id.content_frame).getClass()
                        .getName()
                        .equals("com.dormevel.iot.gpio.fragment.BuzzerFragment")) {
                    BuzzerFragment fragment = (BuzzerFragment) getSupportFragmentManager()
                            .findFragmentById(R.id.content_frame);
                    if (!connected) {
                        fragment.connectionTitleTextView
                                .setText("Disconnected");
                        fragment.connectionImageView
                                .setImageResource(R.drawable.img_disconnected);
                        fragment.connectionTitleTextView.setTextColor(Color
                                .parseColor("#D81A13"));
                    } else {
                        fragment.connectionTitleTextView.setText("Connected");
                        fragment.connectionImageView
                                .setImageResource(R.drawable.img_connected);
                        fragment.connectionTitleTextView.setTextColor(Color
                                .parseColor("#65D92E"));
                    }
                }

                if (getSupportFragmentManager()
                        .findFragmentById(R.id.content_frame).getClass()
                        .getName()
                        .equals("com.dormevel.iot.gpio.fragment.DistanceFragment")) {
                    DistanceFragment fragment = (DistanceFragment) getSupportFragmentManager()
                            .findFragmentById(R.id.content_frame);
                    if (!connected) {
                        fragment.connectionTitleTextView
                                .setText("Disconnected");
                        fragment.connectionImageView
                                .setImageResource(R.drawable.img_disconnected);
                        fragment.connectionTitleTextView.setTextColor(Color
                                .parseColor("#D81A13"));
                    } else {
                        fragment.connectionTitleTextView.setText("Connected");
                        fragment.connectionImageView
                                .setImageResource(R.drawable.img_connected);
                        fragment.connectionTitleTextView.setTextColor(Color
                                .parseColor("#65D92E"));
                    }
                }

                if (getSupportFragmentManager()
                        .findFragmentById(R.id.content_frame).getClass()
                        .getName()
                        .equals("com.dormevel.iot.gpio.fragment.LineFollowingFragment")) {
                    LineFollowingFragment fragment = (LineFollowingFragment) getSupportFragmentManager()
                            .findFragmentById(R.id.content_frame);
                    if (!connected) {
                        fragment.connectionTitleTextView
                                .setText("Disconnected");
                        fragment.connectionImageView
                                .setImageResource(R.drawable.img_disconnected);
                        fragment.connectionTitleTextView.setTextColor(Color
                                .parseColor("#D81A13"));
                    } else {
                        fragment.connectionTitleTextView.setText("Connected");
                        fragment.connectionImageView
                                .setImageResource(R.drawable.img_connected);
                        fragment.connectionTitleTextView.setTextColor(Color
                                .parseColor("#65D92E"));
                    }
                }

                if (getSupportFragmentManager()
                        .findFragmentById(R.id.content_frame).getClass()
                        .getName()
                        .equals("com.dormevel.iot.gpio.fragment.ServoMotorFragment")) {
                    ServoMotorFragment fragment = (ServoMotorFragment) getSupportFragmentManager()
                            .findFragmentById(R.id.content_frame);
                    if (!connected) {
                        fragment.connectionTitleTextView
                                .setText("Disconnected");
                        fragment.connectionImageView
                                .setImageResource(R.drawable.img_disconnected);
                        fragment.connectionTitleTextView.setTextColor(Color
                                .parseColor("#D81A13"));
                    } else {
                        fragment.connectionTitleTextView.setText("Connected");
                        fragment.connectionImageView
                                .setImageResource(R.drawable.img_connected);
                        fragment.connectionTitleTextView.setTextColor(Color
                                .parseColor("#65D92E"));
                    }
                }

                if (getSupportFragmentManager()
                        .findFragmentById(R.id.content_frame).getClass()
                        .getName()
                        .equals("com.dormevel.iot.gpio.fragment.LCDFragment")) {
                    LCDFragment fragment = (LCDFragment) getSupportFragmentManager()
                            .findFragmentById(R.id.content_frame);
                    if (!connected) {
                        fragment.connectionTitleTextView
                                .setText("Disconnected");
                        fragment.connectionImageView
                                .setImageResource(R.drawable.img_disconnected);
                        fragment.connectionTitleTextView.setTextColor(Color
                                .parseColor("#D81A13"));
                    } else {
                        fragment.connectionTitleTextView.setText("Connected");
                        fragment.connectionImageView
                                .setImageResource(R.drawable.img_connected);
                        fragment.connectionTitleTextView.setTextColor(Color
                                .parseColor("#65D92E"));
                    }
                }

                if (getSupportFragmentManager()
                        .findFragmentById(R.id.content_frame).getClass()
                        .getName()
                        .equals("com.dormevel.iot.gpio.fragment.RGBFragment")) {
                    RGBFragment fragment = (RGBFragment) getSupportFragmentManager()
                            .findFragmentById(R.id.content_frame);
                    if (!connected) {
                        fragment.connectionTitleTextView
                                .setText("Disconnected");
                        fragment.connectionImageView
                                .setImageResource(R.drawable.img_disconnected);
                        fragment.connectionTitleTextView.setTextColor(Color
                                .parseColor("#D81A13"));
                    } else {
                        fragment.connectionTitleTextView.setText("Connected");
                        fragment.connectionImageView
                                .setImageResource(R.drawable.img_connected);
                        fragment.connectionTitleTextView.setTextColor(Color
                                .parseColor("#65D92E"));
                    }
                }

                if (getSupportFragmentManager()
                        .findFragmentById(R.id.content_frame).getClass()
                        .getName()
                        .equals("com.dormevel.iot.gpio.fragment.ControlsFragment")) {
                    ControlsFragment fragment = (ControlsFragment) getSupportFragmentManager()
                            .findFragmentById(R.id.content_frame);
                    if (!connected) {
                        fragment.connectionTitleTextView
                                .setText("Disconnected");
                        fragment.connectionImageView
                                .setImageResource(R.drawable.img_disconnected);
                        fragment.connectionTitleTextView.setTextColor(Color
                                .parseColor("#D81A13"));
                    } else {
                        fragment.connectionTitleTextView.setText("Connected");
                        fragment.connectionImageView
                                .setImageResource(R.drawable.img_connected);
                        fragment.connectionTitleTextView.setTextColor(Color
                                .parseColor("#65D92E"));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Outside the try, so the poll keeps running every 100 ms until onPause removes the
            // pending callback.
            mHandler.postDelayed(runnable, 100);

        }
    };

    /**
     * Methods used to change between fragments
     */
    public void changeToSplashFragment() {
        // Closes the keyboard a previous screen may have opened, before that screen is replaced.
        hideSoftKeyboard();
        // Locked closed, so the menu cannot be swiped open before a connection is made.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        SplashFragment fragment = new SplashFragment();
        setNavigationBarVisibility(false, false, true, "");
        navigationBarTitle.setText("");
        FragmentTransaction ft = getSupportFragmentManager()
                .beginTransaction();
        // Pops the whole back stack. The replace below is not added to the back stack, so Back
        // leaves the activity instead of returning to an earlier screen; every changeTo method
        // follows this pattern.
        getSupportFragmentManager().popBackStack(null,
                FragmentManager.POP_BACK_STACK_INCLUSIVE);
        ft.replace(R.id.content_frame, fragment);
        // commit is asynchronous; the replacement takes effect on a later pass of the main thread.
        ft.commit();
    }

    /**
     * Shown after a disconnect. The drawer is locked and both bar images are hidden, so the user
     * stays on this screen until a connection is made.
     */
    public void changeToConnectionConfigurationFragment() {
        hideSoftKeyboard();
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        ConnectionConfigurationFragment fragment = new ConnectionConfigurationFragment();
        setNavigationBarVisibility(false, false, false,
                getResources().getString(R.string.connection));
        FragmentTransaction ft = getSupportFragmentManager()
                .beginTransaction();
        getSupportFragmentManager().popBackStack(null,
                FragmentManager.POP_BACK_STACK_INCLUSIVE);
        ft.replace(R.id.content_frame, fragment);
        ft.commit();
    }

    /**
     * The target screen after a successful connection, and the first drawer entry. The unlock is
     * applied only to the left_drawer view, and both bar images are shown.
     */
    public void changeToGPIOFragment() {
        hideSoftKeyboard();
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED,
                findViewById(R.id.left_drawer));
        GPIOFragment fragment = new GPIOFragment();
        setNavigationBarVisibility(true, true, false,
                getResources().getString(R.string.gpio));
        FragmentTransaction ft = getSupportFragmentManager()
                .beginTransaction();
        getSupportFragmentManager().popBackStack(null,
                FragmentManager.POP_BACK_STACK_INCLUSIVE);
        ft.replace(R.id.content_frame, fragment);
        ft.commit();
    }

    /**
     * Same sequence as changeToGPIOFragment with the buzzer screen and title; the poll runnable
     * recognises this screen by its class name.
     */
    public void changeToBuzzerFragment() {
        hideSoftKeyboard();
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED,
                findViewById(R.id.left_drawer));
        BuzzerFragment fragment = new BuzzerFragment();
        setNavigationBarVisibility(true, true, false,
                getResources().getString(R.string.buzzer));
        FragmentTransaction ft = getSupportFragmentManager()
                .beginTransaction();
        getSupportFragmentManager().popBackStack(null,
                FragmentManager.POP_BACK_STACK_INCLUSIVE);
        ft.replace(R.id.content_frame, fragment);
        ft.commit();
    }

    /**
     * The distance screen is one of two screens that receive incoming socket messages through
     * notifyAction.
     */
    public void changeToDistanceFragment() {
        hideSoftKeyboard();
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED,
                findViewById(R.id.left_drawer));
        DistanceFragment fragment = new DistanceFragment();
        setNavigationBarVisibility(true, true, false,
                getResources().getString(R.string.distance));
        FragmentTransaction ft = getSupportFragmentManager()
                .beginTransaction();
        getSupportFragmentManager().popBackStack(null,
                FragmentManager.POP_BACK_STACK_INCLUSIVE);
        ft.replace(R.id.content_frame, fragment);
        ft.commit();
    }

    /**
     * Same sequence for the line following screen; it gets connection indicator updates but no
     * incoming messages.
     */
    public void changeToLineFollowingFragment() {
        hideSoftKeyboard();
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED,
                findViewById(R.id.left_drawer));
        LineFollowingFragment fragment = new LineFollowingFragment();
        setNavigationBarVisibility(true, true, false,
                getResources().getString(R.string.line_following));
        FragmentTransaction ft = getSupportFragmentManager()
                .beginTransaction();
        getSupportFragmentManager().popBackStack(null,
                FragmentManager.POP_BACK_STACK_INCLUSIVE);
        ft.replace(R.id.content_frame, fragment);
        ft.commit();
    }

    /**
     * While this screen's static servoEnable flag is set, the poll runnable sends ServoSteps
     * messages even after another screen replaces this one.
     */
    public void changeToServoMotorFragment() {
        hideSoftKeyboard();
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED,
                findViewById(R.id.left_drawer));
        ServoMotorFragment fragment = new ServoMotorFragment();
        setNavigationBarVisibility(true, true, false,
                getResources().getString(R.string.servo_motor));
        FragmentTransaction ft = getSupportFragmentManager()
                .beginTransaction();
        getSupportFragmentManager().popBackStack(null,
                FragmentManager.POP_BACK_STACK_INCLUSIVE);
        ft.replace(R.id.content_frame, fragment);
        ft.commit();
    }

    /**
     * Same sequence for the LCD screen and its title.
     */
    public void changeToLcdFragment() {
        hideSoftKeyboard();
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED,
                findViewById(R.id.left_drawer));
        LCDFragment fragment = new LCDFragment();
        setNavigationBarVisibility(true, true, false,
                getResources().getString(R.string.lcd));
        FragmentTransaction ft = getSupportFragmentManager()
                .beginTransaction();
        getSupportFragmentManager().popBackStack(null,
                FragmentManager.POP_BACK_STACK_INCLUSIVE);
        ft.replace(R.id.content_frame, fragment);
        ft.commit();
    }

    /**
     * Same sequence for the RGB screen and its title.
     */
    public void changeToRgbFragment() {
        hideSoftKeyboard();
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED,
                findViewById(R.id.left_drawer));
        RGBFragment fragment = new RGBFragment();
        setNavigationBarVisibility(true, true, false,
                getResources().getString(R.string.rgb));
        FragmentTransaction ft = getSupportFragmentManager()
                .beginTransaction();
        getSupportFragmentManager().popBackStack(null,
                FragmentManager.POP_BACK_STACK_INCLUSIVE);
        ft.replace(R.id.content_frame, fragment);
        ft.commit();
    }

    /**
     * Same sequence for the controls screen, the eighth drawer entry.
     */
    public void changeToControlsFragment() {
        hideSoftKeyboard();
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED,
                findViewById(R.id.left_drawer));
        ControlsFragment fragment = new ControlsFragment();
        setNavigationBarVisibility(true, true, false,
                getResources().getString(R.string.controls));
        FragmentTransaction ft = getSupportFragmentManager()
                .beginTransaction();
        getSupportFragmentManager().popBackStack(null,
                FragmentManager.POP_BACK_STACK_INCLUSIVE);
        ft.replace(R.id.content_frame, fragment);
        ft.commit();
    }

    /**
     * Hides the right image, the button that leads to this screen, and keeps the left image so the
     * drawer can still be opened.
     */
    public void changeToAboutFragment() {
        hideSoftKeyboard();
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED,
                findViewById(R.id.left_drawer));
        AboutFragment fragment = new AboutFragment();
        setNavigationBarVisibility(true, false, false,
                getResources().getString(R.string.about));
        FragmentTransaction ft = getSupportFragmentManager()
                .beginTransaction();
        getSupportFragmentManager().popBackStack(null,
                FragmentManager.POP_BACK_STACK_INCLUSIVE);
        ft.replace(R.id.content_frame, fragment);
        ft.commit();
    }

    @Override
    public void onBackPressed() {
        backButtonClickHandler();
    }

    /**
     * Runs the default back behaviour; with the back stack always emptied by the changeTo methods,
     * this finishes the activity.
     */
    public void backButtonClickHandler() {
        super.onBackPressed();
    }

    /**
     * Uses the focused view's window token; when nothing has focus there is no window to hide the
     * keyboard from, and the method does nothing.
     */
    public void hideSoftKeyboard() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Reconnects only when no live socket exists. Example: a call with a new ip while connected is
     * ignored, and the old address stays in use. When not connected, an old client is stopped
     * first, then the new address is stored and a fresh thread is started.
     */
    public void startConnection(String ip, int port) {
        boolean connected;

        if (mTcpClient != null && mTcpClient.socket != null) {
            if (mTcpClient.socket.isConnected()
                    && !mTcpClient.socket.isClosed()) {
                connected = true;
            } else {
                connected = false;
            }
        } else {
            connected = false;
        }

        if (!connected) {
            if (mTcpClient != null) {
                stopConnection();
            }
            // Static fields shared by every TCPClient; they are set before threadTcp starts the
            // thread that constructs and runs the new client.
            TCPClient.SERVERIP = ip;
            TCPClient.SERVERPORT = port;
            threadTcp();
        }
    }

    /**
     * Needs mTcpClient to be non-null; callers reach it from startConnection after that check or
     * from the drawer's disconnect entry.
     */
    public void stopConnection() {
        mTcpClient.stopClient();
    }

    /**
     * The client is built and run on a new thread because TCPClient.run is called directly there
     * and its result is awaited before the screen changes. Screen changes and message handling are
     * posted back with runOnUiThread.
     */
    public void threadTcp() {
        Thread thread = new Thread() {
            @Override
            public void run() {
                mTcpClient = new TCPClient(MainActivity.this,
                        new TCPClient.OnMessageReceived() {
                            @Override
                            public void messageReceived(final String message) {
                                // The callback may fire off the UI thread, so fragment lookups and
                                // view updates are posted to it; message is final so the posted
                                // runnable can capture it.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Log.e("Response", message);
                                        // Only the GPIO and Distance screens get messages; on any
                                        // other screen a message is logged and dropped. This
                                        // assumes content_frame holds a fragment, because a null
                                        // there would throw inside the posted runnable.
                                        if (getSupportFragmentManager()
                                                .findFragmentById(
                                                        R.id.content_frame)
                                                .getClass()
                                                .getName()
                                                .equals("com.dormevel.iot.gpio.fragment.GPIOFragment")) {
                                            GPIOFragment fragment = (GPIOFragment) getSupportFragmentManager()
                                                    .findFragmentById(
                                                            R.id.content_frame);
                                            fragment.notifyAction(message);
                                        }

                                        if (getSupportFragmentManager()
                                                .findFragmentById(
                                                        R.id.content_frame)
                                                .getClass()
                                                .getName()
                                                .equals("com.dormevel.iot.gpio.fragment.DistanceFragment")) {
                                            DistanceFragment fragment = (DistanceFragment) getSupportFragmentManager()
                                                    .findFragmentById(
                                                            R.id.content_frame);
                                            fragment.notifyAction(message);
                                        }
                                    }
                                });

                            }
                        });
                // Stays false when no client exists or when run reports failure.
                boolean state = false;
                if (mTcpClient != null) {
                    state = mTcpClient.run();
                    // Read after run returns. If both mRun and state are true, two GPIO switches
                    // are posted, and each replaces the frame with a fresh GPIO screen.
                    if (mTcpClient.mRun) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                changeToGPIOFragment();
                            }
                        });
                    }
                }

                if (state) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            changeToGPIOFragment();
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }
            }
        };
        // No reference to the thread is kept; the client is reached only through mTcpClient.
        thread.start();
    }

    /**
     * An AsyncTask route to the same result: the client's callback calls publishProgress, so
     * onProgressUpdate delivers messages on the UI thread.
     */
    public class connectTask extends AsyncTask<String, String, TCPClient> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.e("Pre execute", "Pre");
        }

        @Override
        protected TCPClient doInBackground(String... message) {
            Log.e("Hello", "Hello");
            // Assigns the same shared field that threadTcp assigns, so whichever route ran last
            // owns mTcpClient.
            mTcpClient = new TCPClient(MainActivity.this,
                    new TCPClient.OnMessageReceived() {
                        @Override
                        public void messageReceived(String message) {
                            publishProgress(message);
                        }
                    });
            boolean state = mTcpClient.run();
            if (mTcpClient.mRun) {
                changeToGPIOFragment();
            }
            if (state) {
                changeToGPIOFragment();
            } else {
                // Toasts must be shown from the UI thread, so the failure message is posted there
                // from doInBackground.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MainActivity.this,
                                "Unable to establish connection",
                                Toast.LENGTH_SHORT).show();
                    }
                });
            }
            // The returned value is null, whatever the connection outcome.
            return null;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            // Only the first value is used, which matches the single message passed to each
            // publishProgress call.
            Log.e("Response", values[0]);
            // The same dispatch as threadTcp's callback: GPIO and Distance screens get the message
            // through notifyAction, and other screens ignore it.
            if (getSupportFragmentManager()
                    .findFragmentById(R.id.content_frame).getClass().getName()
                    .equals("com.dormevel.iot.gpio.fragment.GPIOFragment")) {
                GPIOFragment fragment = (GPIOFragment) getSupportFragmentManager()
                        .findFragmentById(R.id.content_frame);
                fragment.notifyAction(values[0]);
            }

            if (getSupportFragmentManager()
                    .findFragmentById(R.id.content_frame).getClass().getName()
                    .equals("com.dormevel.iot.gpio.fragment.DistanceFragment")) {
                DistanceFragment fragment = (DistanceFragment) getSupportFragmentManager()
                        .findFragmentById(R.id.content_frame);
                fragment.notifyAction(values[0]);
            }
        }

    }
}
