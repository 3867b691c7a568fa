package com.dormevel.iot.gpio.data;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One TCP link to the robot board, carrying newline-terminated text lines. run() connects to
 * SERVERIP:SERVERPORT and returns; the incoming lines are then read on a thread of their own and
 * each is handed to OnMessageReceived. Lines are written on a single sender thread, in the order
 * sendMessage is called, so callers on the main thread never touch the socket.
 */
public class TCPClient {

    private static final String TAG = "TCPClient";
    private static final int CONNECT_TIMEOUT = 5000;

    /**
     * Set by MainActivity.startConnection before each connection; the reconnect buttons reuse
     * them.
     */
    public static String SERVERIP;
    public static int SERVERPORT;

    public Socket socket;
    public volatile boolean mRun = false;

    private final OnMessageReceived mMessageListener;
    private final ExecutorService sender = Executors.newSingleThreadExecutor();
    private volatile PrintWriter out;

    public TCPClient(Context context, OnMessageReceived listener) {
        mMessageListener = listener;
    }

    /**
     * Connects and starts reading. Returns false, and leaves mRun false, when the link can't be
     * made.
     */
    public boolean run() {
        try {
            socket = new Socket();
            socket.connect(new InetSocketAddress(SERVERIP, SERVERPORT), CONNECT_TIMEOUT);
            out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), "UTF-8"));
            final BufferedReader in = new BufferedReader(
                    new InputStreamReader(socket.getInputStream(), "UTF-8"));
            mRun = true;
            new Thread("TCPClient reader") {
                @Override
                public void run() {
                    readLines(in);
                }
            }.start();
            return true;
        } catch (Exception e) {
            Log.e(TAG, "Unable to connect to " + SERVERIP + ":" + SERVERPORT, e);
            stopClient();
            return false;
        }
    }

    /**
     * Reads until the peer closes the link or stopClient is called, then closes the socket, so
     * the status poll sees the link as dropped.
     */
    private void readLines(BufferedReader in) {
        try {
            String line;
            while (mRun && (line = in.readLine()) != null) {
                mMessageListener.messageReceived(line);
            }
        } catch (IOException e) {
            Log.e(TAG, "Link lost", e);
        } finally {
            stopClient();
        }
    }

    /**
     * Queues the text for the sender thread; it is written as given, so callers add the newline.
     * Text sent before the link is made, or after stopClient, is dropped.
     */
    public void sendMessage(final String message) {
        if (sender.isShutdown()) {
            return;
        }
        sender.execute(new Runnable() {
            @Override
            public void run() {
                if (out != null) {
                    out.print(message);
                    out.flush();
                }
            }
        });
    }

    public void stopClient() {
        mRun = false;
        sender.shutdown();
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "Close failed", e);
        }
    }

    public interface OnMessageReceived {
        void messageReceived(String message);
    }
}
