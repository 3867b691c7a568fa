/*
 * Shows the about layout with a version line built from the installed package's versionName, and
 * empties the options menu while this screen is showing.
 */
package com.dormevel.iot.gpio.fragment;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dormevel.iot.gpio.R;

/**
 * About screen: the app's name, its version from the manifest and what it does.
 */
public class AboutFragment extends Fragment {

    public TextView versionTextView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the fragment's onCreateOptionsMenu is never invoked, so the menu could
        // not be cleared.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_about, container,
                false);
        versionTextView = (TextView) rootView.findViewById(R.id.version_textview);
        try {
            // The name is read from the package manager each time the view is made; a versionName
            // of 1.0, for example, gives "Version 1.0".
            versionTextView.setText("Version " + getActivity().getPackageManager()
                    .getPackageInfo(getActivity().getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // When the lookup fails, the text view keeps whatever text the layout set.
            e.printStackTrace();
        }
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        menu.clear();
    }
}
