/*
 * Turns the bytes of a connection into request objects, writes responses back as bytes, and
 * decides after each exchange whether the connection stays open. parseRequest reads the request
 * line, then header lines up to a blank line, then exactly Content-Length body bytes. Any bytes
 * after that are left on the stream for the next call. sendResponse writes the status line,
 * headers and body and flushes once. keepAlive applies each version's default, which the
 * Connection header can override.
 */
package de.dalnorel.www.server.impl;

import de.dalnorel.www.http.HttpMethod;
import de.dalnorel.www.http.HttpRequest;
import de.dalnorel.www.http.HttpResponse;
import de.dalnorel.www.http.HttpVersion;
import de.dalnorel.www.http.impl.BasicHttpRequest;
import de.dalnorel.www.server.HttpServer;
import de.dalnorel.www.server.HttpWorker;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Map;
import java.util.TreeMap;

/**
 * Parses HTTP/1.0 and HTTP/1.1 requests from the socket and sends the responses; subclasses handle the requests.
 */
public abstract class BasicHttpWorker extends HttpWorker {

    private static final String CRLF = "\r\n";

    public BasicHttpWorker(Socket socket, HttpServer server) {
        super(socket, server);
    }

    @Override
    protected HttpRequest parseRequest(InputStream inputStream) throws IOException {
        String requestLine = readLine(inputStream);
        if (requestLine.isEmpty()) {
            // The client closed the kept-alive connection instead of sending its next request.
            socket.close();
            throw new EOFException("Connection closed by client");
        }
        // Splits on single spaces, so "GET / HTTP/1.1" gives the method, URI and version at
        // indexes 0, 1 and 2.
        String[] parts = requestLine.split(" ");

        // Case-insensitive keys let the Content-Length and Connection lookups match any
        // capitalisation; a header that repeats keeps only its last value.
        Map<String, String> headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
        for (String line = readLine(inputStream); !line.isEmpty(); line = readLine(inputStream)) {
            // Splitting at the first colon keeps later colons in the value, so "Host: phone :
            // 9000" yields "phone : 9000". Lines with no colon, or starting with one, are skipped.
            int colon = line.indexOf(':');
            if (colon > 0) {
                headers.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
            }
        }

        String contentLength = headers.get("Content-Length");
        byte[] entity = new byte[contentLength == null ? 0 : Integer.parseInt(contentLength)];
        // readFully blocks until every body byte has arrived and throws EOFException if the stream
        // ends early. Reading no further than this leaves pipelined requests intact.
        new DataInputStream(inputStream).readFully(entity);

        return new BasicHttpRequest(HttpMethod.valueOf(parts[0]), parts[1], HttpVersion.fromString(parts[2]),
                headers, entity);
    }

    @Override
    protected void sendResponse(HttpResponse response, OutputStream outputStream) throws IOException {
        byte[] entity = response.getEntity() == null ? new byte[0] : response.getEntity();

        StringBuilder head = new StringBuilder();
        head.append(response.getHttpVersion()).append(' ').append(response.getStatusCode().getCode()).append(' ')
                .append(response.getStatusCode().getReasonPhrase()).append(CRLF);
        for (Map.Entry<String, String> header : response.getHeaders().entrySet()) {
            if (header.getValue() != null) {
                head.append(header.getKey()).append(": ").append(header.getValue()).append(CRLF);
            }
        }
        // Content-Length is always derived from the actual body length, and the blank line that
        // follows ends the head.
        head.append("Content-Length: ").append(entity.length).append(CRLF).append(CRLF);

        // ISO-8859-1 encodes each character as one byte, the same charset the tests use to decode
        // responses.
        outputStream.write(head.toString().getBytes("ISO-8859-1"));
        outputStream.write(entity);
        outputStream.flush();
    }

    @Override
    protected boolean keepAlive(HttpRequest request, HttpResponse response) {
        String connection = request.getHeaders().get("Connection");
        // HTTP/1.1 keeps the connection unless the client says close, while HTTP/1.0 closes it
        // unless the client asks for keep-alive.
        if (request.getHttpVersion() == HttpVersion.HTTP_1_1) {
            return !"close".equalsIgnoreCase(connection);
        }
        return "keep-alive".equalsIgnoreCase(connection);
    }
}
