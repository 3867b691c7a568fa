package com.dormevel.iot.gpio.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dormevel.iot.gpio.R;
import com.dormevel.iot.gpio.ui.MainActivity;

/**
 * First screen. Nothing else opens the connection screen at start, so it moves on to it by itself
 * after SPLASH_DELAY while it is showing.
 */
public class SplashFragment extends Fragment {

    private static final int SPLASH_DELAY = 2000;

    private final Handler handler = new Handler();

    private final Runnable showConnectionScreen = new Runnable() {
        @Override
        public void run() {
            ((MainActivity) getActivity()).changeToConnectionConfigurationFragment();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_splash, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        handler.postDelayed(showConnectionScreen, SPLASH_DELAY);
    }

    @Override
    public void onPause() {
        super.onPause();
        handler.removeCallbacks(showConnectionScreen);
    }
}
