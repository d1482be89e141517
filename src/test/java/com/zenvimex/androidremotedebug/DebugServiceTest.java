/*
 * Starts the debug service under Robolectric and checks its pages through a real loopback socket.
 * Each test calls startServer and then startRecordedService to build the service from the recorded
 * intent. tearDown destroys it so the port is free for the next test. exchange sends all requests
 * at once and half-closes the socket, so the reply holds every response in order and ends when the
 * server closes.
 */
package com.zenvimex.androidremotedebug;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotification;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;

@RunWith(RobolectricTestRunner.class)
public class DebugServiceTest {

    private final Application context = RuntimeEnvironment.getApplication();
    private ServiceController<DebugService> service;

    @After
    public void tearDown() {
        // The null check covers tests that fail before any service was built.
        if (service != null) service.destroy();
    }

    /** Does the host's part for the intent that startServer recorded, as DebugServiceExample does. */
    private void startRecordedService() {
        service = Robolectric.buildService(DebugService.class, shadowOf(context).getNextStartedService())
                .create().startCommand(0, 1);
    }

    /** Sends the requests on one connection, closes its output and reads until the server closes it. */
    private static String exchange(int port, String requests) throws Exception {
        Socket socket = new Socket("127.0.0.1", port);
        try {
            // A ten-second read timeout makes a server that never closes fail the test instead of
            // hanging it.
            socket.setSoTimeout(10000);
            socket.getOutputStream().write(requests.getBytes("ISO-8859-1"));
            // Half-closing ends the input, so after the last request the worker reads an empty
            // request line, closes its side, and the read loop below ends.
            socket.shutdownOutput();
            ByteArrayOutputStream response = new ByteArrayOutputStream();
            InputStream in = socket.getInputStream();
            for (int c = in.read(); c != -1; c = in.read()) response.write(c);
            return response.toString("ISO-8859-1");
        } finally {
            socket.close();
        }
    }

    /**
     * Starts the service on the default port and fetches one page over a new connection.
     */
    private String get(String path) throws Exception {
        DebugService.startServer(context);
        startRecordedService();
        return exchange(DebugService.PORT, "GET " + path + " HTTP/1.1\r\n\r\n");
    }

    private String notificationText() {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Expects the service to have posted at least one notification; get(0) throws otherwise.
        ShadowNotification notification = shadowOf(shadowOf(manager).getAllNotifications().get(0));
        return notification.getContentText().toString();
    }

    @Test
    public void servesKeptConnectionsClosesOthersAndNotifies() throws Exception {
        DebugService.startServer(context);
        startRecordedService();

        // Sends three pipelined HTTP/1.1 requests on one connection: two posts with bodies and an
        // unknown page. Only Content-Length marks where one body ends and the next request begins.
        String kept = exchange(DebugService.PORT, "POST /prefs HTTP/1.1\r\nContent-Length: 5\r\n\r\nfirst"
                + "POST /prefs HTTP/1.1\r\nContent-Length: 6\r\n\r\nsecond"
                + "GET /no-such-page HTTP/1.1\r\n\r\n");
        // The test expects each 200 response to end with the matching posted body and the 404 to
        // have an empty body. Getting all three replies shows the connection stayed open between
        // them.
        assertTrue(kept, kept.matches("(?s)HTTP/1.1 200 OK\r\nServer: AndroidServer/0.1\r\n.*?\r\n\r\nfirst"
                + "HTTP/1.1 200 OK\r\nServer: AndroidServer/0.1\r\n.*?\r\n\r\nsecond"
                + "HTTP/1.1 404 Not Found\r\nServer: AndroidServer/0.1\r\nContent-Length: 0\r\n\r\n"));

        // An HTTP/1.0 request without keep-alive gets a single response that announces Connection:
        // close.
        String closed = exchange(DebugService.PORT, "GET / HTTP/1.0\r\n\r\n");
        assertTrue(closed, closed.startsWith("HTTP/1.0 200 OK\r\n") && closed.contains("\r\nConnection: close\r\n"));

        assertTrue(notificationText().startsWith("Connect to: "));
    }

    @Test
    public void servesOnTheGivenPortOnly() throws Exception {
        // Binding port 0 lets the system pick a free port, which is released at once so the server
        // can take it.
        ServerSocket free = new ServerSocket(0);
        int port = free.getLocalPort();
        free.close();

        DebugService.startServer(context, port);
        startRecordedService();

        assertTrue(exchange(port, "GET / HTTP/1.1\r\n\r\n").startsWith("HTTP/1.1 200 OK\r\n"));
        assertTrue(notificationText().contains(":" + port + " "));
        // Binding the default port succeeds only if the server is not also listening there;
        // otherwise this line throws and fails the test.
        new ServerSocket(DebugService.PORT).close();
    }

    @Test
    public void indexShowsPackageAndVersion() throws Exception {
        String page = get("/");
        assertTrue(page, page.contains("<td>com.zenvimex.androidremotedebug</td>") && page.contains("<td>0.1</td>"));
        assertTrue(page, page.contains("\r\nContent-Type: text/html\r\n"));
    }

    @Test
    public void filesListsAndServesTheDataFolder() throws Exception {
        // Writes a file directly into the data folder so the listing has a known entry with known
        // content.
        FileOutputStream out = new FileOutputStream(new File(context.getApplicationInfo().dataDir, "note.txt"));
        out.write("hello note".getBytes("UTF-8"));
        out.close();

        assertTrue(get("/files").contains("<a href=\"/files/note.txt\">note.txt</a>"));
        assertTrue(exchange(DebugService.PORT, "GET /files/note.txt HTTP/1.1\r\n\r\n").endsWith("\r\n\r\nhello note"));
        // A path containing .. is refused with 404 rather than served.
        assertTrue(exchange(DebugService.PORT, "GET /files/../note.txt HTTP/1.1\r\n\r\n")
                .startsWith("HTTP/1.1 404 Not Found\r\n"));
    }

    @Test
    public void prefsShowsDefaultPreferences() throws Exception {
        // commit writes synchronously, so the value is stored before the page is requested.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("user", "alice").commit();
        assertTrue(get("/prefs").contains("<tr><td>user</td><td>alice</td></tr>"));
    }

    @Test
    public void dbShowsDatabasesTablesAndRows() throws Exception {
        SQLiteDatabase db = context.openOrCreateDatabase("app.db", Context.MODE_PRIVATE, null);
        db.execSQL("CREATE TABLE notes (id INTEGER, title TEXT, body TEXT)");
        // The null body column checks that SQL NULL is shown as an empty cell.
        db.execSQL("INSERT INTO notes VALUES (?, ?, ?)", new Object[]{1, "first", null});
        db.close();

        assertTrue(get("/db").contains("<a href=\"/db/app.db\">app.db</a>"));
        assertTrue(exchange(DebugService.PORT, "GET /db/app.db HTTP/1.1\r\n\r\n")
                .contains("<a href=\"/db/app.db/notes\">notes</a>"));
        String table = exchange(DebugService.PORT, "GET /db/app.db/notes HTTP/1.1\r\n\r\n");
        assertTrue(table, table.contains("<tr><th>id</th><th>title</th><th>body</th></tr>")
                && table.contains("<tr><td>1</td><td>first</td><td></td></tr>"));
    }

    @Test
    public void stylesheetIsServedAsCss() throws Exception {
        String css = get("/style.css");
        // The stylesheet must come with the text/css type, not the text/html type the pages use.
        assertTrue(css, css.startsWith("HTTP/1.1 200 OK\r\n") && css.contains("\r\nContent-Type: text/css\r\n"));
    }
}
