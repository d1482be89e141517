package de.dalnorel.www.server;

import de.dalnorel.www.http.HttpRequest;
import de.dalnorel.www.http.HttpResponse;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.concurrent.Callable;

/**
 * Serves one request per call; a kept-alive socket goes back to the server for the next request.
 */
public abstract class HttpWorker implements Callable<Void> {

    protected final Socket socket;
    protected final HttpServer server;

    public HttpWorker(Socket socket, HttpServer server) {
        this.socket = socket;
        this.server = server;
    }

    @Override
    public Void call() throws Exception {
        HttpRequest request = parseRequest(socket.getInputStream());
        HttpResponse response = handleRequest(request);

        if (keepAlive(request, response)) {
            sendResponse(response, socket.getOutputStream());
            // The socket stays open here, and the server queues it for its next request.
            server.dispatchRequest(socket);
            return null;
        } else {
            // This header is set before sending, so the response's header map must be mutable.
            response.getHeaders().put("Connection", "close");
            sendResponse(response, socket.getOutputStream());

            socket.close();
        }

        return null;
    }

    /**
     * Parse a HTTP request.
     *
     * @param inputStream stream to read the request data from
     * @return HTTP request object
     */
    protected abstract HttpRequest parseRequest(InputStream inputStream) throws IOException;

    /**
     * Handle a HTTP request.
     *
     * @param request HTTP request object
     * @return HTTP response object
     */
    protected abstract HttpResponse handleRequest(HttpRequest request);

    /**
     * Sends a HTTP response.
     *
     * @param response     HTTP response object
     * @param outputStream stream to send the response to
     */
    protected abstract void sendResponse(HttpResponse response, OutputStream outputStream) throws IOException;

    /**
     * Returns whether the TCP socket should keep alive.
     *
     * @param request  HTTP request object
     * @param response HTTP response object
     * @return true if the TCP socket should keep alive, otherwise false
     */
    protected abstract boolean keepAlive(HttpRequest request, HttpResponse response);

    /**
     * Read a single HTTP line.
     *
     * @param inputStream stream to get the data from
     * @return line as String
     * @throws IOException if the stream is not consumable
     */
    protected String readLine(InputStream inputStream) throws IOException {
        StringBuffer result = new StringBuffer();

        boolean crIsRead = false;
        for (; ; ) {
            int c = inputStream.read();
            // End of stream returns whatever was read, or an empty string if nothing was.
            if (c == -1) {
                return result.toString();
            }

            // A CR is never stored, and an LF ends the line only after a CR has been read.
            if (c == '\r') {
                crIsRead = true;
            } else if (c == '\n' && crIsRead) {
                return result.toString();
            } else {
                // Each byte becomes one char, so multi-byte characters are not decoded.
                result.append((char) c);
            }
        }
    }

}
