/*
 * A stand-in for the robot board, not the board's own software: a plain TCP server on loopback
 * that lets the app's code run without the device.
 *
 *   java stubs/RobotStandIn.java <port>
 *
 * It prints every line the app sends, keeps each pin's level from "GPIOOUT:<pin>:<level>" and
 * answers "GPIOIN:<pin>" with "GPIOIN:<pin>:<level>". While "DISTANCEFEATURE:ON" is in force it
 * sends "DISTANCE:<cm>" once a second, <cm> being the last number typed on its standard input.
 * Any other line typed there is sent to the app as it is.
 */

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class RobotStandIn {

    private static final Map<String, String> levels = new ConcurrentHashMap<>();
    private static volatile PrintWriter app;
    private static volatile boolean distanceOn;
    private static volatile String distance;

    public static void main(String[] args) throws IOException {
        ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 1, InetAddress.getLoopbackAddress());
        System.out.println("Robot stand-in listening on " + server.getLocalSocketAddress());

        Thread accept = new Thread(() -> {
            while (true) {
                try {
                    serve(server.accept());
                } catch (IOException e) {
                    System.out.println("Link lost: " + e.getMessage());
                }
            }
        });
        accept.start();

        Executors.newSingleThreadScheduledExecutor().scheduleAtFixedRate(() -> {
            if (distanceOn && distance != null) {
                send("DISTANCE:" + distance);
            }
        }, 1, 1, TimeUnit.SECONDS);

        // Serving goes on after standard input ends, so the stand-in can run in the background.
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = console.readLine()) != null) {
            if (line.trim().matches("\\d+(\\.\\d+)?")) {
                distance = line.trim();
            } else {
                send(line);
            }
        }
    }

    /** Serves one app connection at a time, until it closes. */
    private static void serve(Socket socket) throws IOException {
        System.out.println("App connected from " + socket.getRemoteSocketAddress());
        try (socket) {
            app = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8), true);
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while ((line = in.readLine()) != null) {
                System.out.println("< " + line);
                String[] parts = line.split(":");
                if (parts[0].equals("GPIOOUT") && parts.length == 3) {
                    levels.put(parts[1], parts[2]);
                } else if (parts[0].equals("GPIOIN") && parts.length == 2) {
                    send("GPIOIN:" + parts[1] + ":" + levels.getOrDefault(parts[1], "0"));
                } else if (line.equals("DISTANCEFEATURE:ON") || line.equals("DISTANCEFEATURE:OFF")) {
                    distanceOn = line.endsWith("ON");
                }
            }
        } finally {
            app = null;
            distanceOn = false;
            System.out.println("App disconnected");
        }
    }

    private static void send(String line) {
        PrintWriter out = app;
        if (out != null) {
            out.println(line);
            System.out.println("> " + line);
        } else {
            System.out.println("No app connected; not sent: " + line);
        }
    }
}
