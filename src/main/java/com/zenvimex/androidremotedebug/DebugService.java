/*
 * Android service that hosts the debug HTTP server. onCreate sets up Velocity, an unbound
 * ServerSocket, a 16-thread worker pool and a single dispatcher thread. The startServer helpers
 * send an ACTION_START intent, optionally carrying a port. onStartCommand binds the socket once
 * and calls start, which runs the accept loop on the dispatcher. Each accepted socket goes to a
 * DebugServerHttpWorker in the pool, and a notification shows the address to connect to. onDestroy
 * calls stop, which clears the running flag, shuts down both executors and closes the socket.
 */
package com.zenvimex.androidremotedebug;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.zenvimex.utils.L;

import de.dalnorel.www.server.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.velocity.app.Velocity;

/*
    * DebugService
    *
    * Starts the http server. Creates dispatcherService to handle incoming requests
    *
    * workerPool is used to execute DebugServerHttpWorker that represents single http session
    *
    */
public class DebugService extends Service implements HttpServer {

    /**
     * Used when the start intent carries no KEY_PORT extra.
     */
    public static final int PORT = 9000;
    public static final String SERVER_NAME = "AndroidServer";
    public static final String SERVER_VERSION = "0.1";
    /**
     * Evaluates to "AndroidServer/0.1"; each worker sends it as the Server header through
     * getServerSignature.
     */
    public static final String SERVER_SIGNATURE = SERVER_NAME + "/" + SERVER_VERSION;
    private static final String KEY_PORT = "key_port";
    private static final String TAG = "DebugService";
    public static String ACTION_START = "action_start";

    private ServerSocket serverSocket;
    /**
     * Volatile because start and stop write it on the service thread while the accept loop reads
     * it on the dispatcher thread.
     */
    private volatile boolean running;
    private ExecutorService dispatcherService;

    /**
     * At most 16 sessions are handled at once; further accepted sockets wait in the pool's queue.
     */
    private ExecutorService workerPool;

    /**
     * Helper method for the service to start.
     *
     * @param context Context
     */
    public static void startServer(Context context) {
        Intent intent = new Intent(context, DebugService.class);
        intent.setAction(ACTION_START);
        context.startService(intent);
    }

    public static void startServer(Context context, int port) {
        Intent intent = new Intent(context, DebugService.class);
        intent.setAction(ACTION_START);
        intent.putExtra(KEY_PORT, port);
        context.startService(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Velocity is initialised once here, before any controller can call renderTemplate, with
        // logging routed to the null log system.
        Properties properties = new Properties();
        properties.setProperty("runtime.log.logsystem.class", "org.apache.velocity.runtime.log.NullLogSystem");
        Velocity.init(properties);

        try {
            // Left unbound here so the port can come from the intent in onStartCommand.
            serverSocket = new ServerSocket();
            workerPool = Executors.newFixedThreadPool(16);
            dispatcherService = Executors.newSingleThreadExecutor();
        } catch (IOException e) {
            throw new RuntimeException("Error while starting server", e);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, as a restarted service may receive, skips binding and start.
        if (intent != null && ACTION_START.equals(intent.getAction())) {
            final int port = intent.getIntExtra(KEY_PORT, PORT);
            try {
                // The isBound guard stops a repeated ACTION_START from binding twice; the socket
                // stays on whichever port it was bound to first.
                if (!serverSocket.isBound()) serverSocket.bind(new InetSocketAddress(port));
                // The socket is bound to the wildcard address, so this logs the any-address; the
                // LAN address for the notification comes from getLocalIpAddress.
                Log.i(TAG, serverSocket.getInetAddress().getHostAddress());
            } catch (IOException e) {
                throw new RuntimeException("Error while starting server", e);
            }
            start();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        stop();
        super.onDestroy();
    }

    @Override
    public void start() {
        running = true;
        dispatcherService.submit(new Runnable() {

            @Override
            public void run() {
                // When stop closes the socket, accept throws a SocketException that is swallowed;
                // the loop then sees running as false and ends.
                while (running) {
                    //process all the requests
                    try {
                        Socket socket = serverSocket.accept();
                        dispatchRequest(socket);
                    } catch (SocketException e) {
                        //server Socket was closed
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        sendNotif();
        L.d(TAG, "Webserver started on::" + serverSocket.getLocalPort() + "...");
    }

    @Override
    public void stop() {
        try {
            // The flag is cleared before the socket is closed, so the woken accept loop exits
            // instead of calling accept again. shutdown does not interrupt the loop; closing the
            // socket is what unblocks it.
            running = false;
            dispatcherService.shutdown();
            workerPool.shutdown();
            serverSocket.close();

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            L.e(TAG, "Webserver stopped.");
        }
    }

    @Override
    public void dispatchRequest(Socket socket) {
        // The application context is passed so workers and controllers do not hold a reference to
        // the service itself.
        workerPool.submit(new DebugServerHttpWorker(getApplicationContext(), socket, this));
    }

    @Override
    public String getServerSignature() {
        return SERVER_SIGNATURE;
    }

    /**
     * Shows a notification with the address to connect to
     */
    private void sendNotif() {
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // A fixed id means each start replaces the earlier notification instead of adding a new
        // one.
        int notifyID = 1;
        NotificationCompat.Builder mNotifyBuilder = new NotificationCompat.Builder(this)
                .setContentTitle("Android Server ")
                .setContentText("Connect to: " + getLocalIpAddress() + ":" + serverSocket.getLocalPort() + " " + getApplication().getPackageName())
                .setSmallIcon(android.R.drawable.ic_menu_compass);
        mNotificationManager.notify(notifyID, mNotifyBuilder.build());
    }

    /**
     * Returns the first site-local address found on any interface (10/8, 172.16/12 or 192.168/16).
     * It returns null if there is none or if enumeration fails, in which case the notification
     * text reads "null".
     */
    public String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (inetAddress.isSiteLocalAddress()) {
                        String ip = inetAddress.getHostAddress();
                        Log.i(TAG, "***** IP=" + ip);
                        return ip;
                    }
                }
            }
        } catch (SocketException ex) {
            Log.e(TAG, ex.toString());
        }
        return null;
    }


}
