package com.dormevel.iot.gpio.data;

import android.app.Application;

/**
 * The application class named in the manifest. MainActivity and every fragment cast
 * getApplication() to it.
 */
public class AppDelegate extends Application {
}
