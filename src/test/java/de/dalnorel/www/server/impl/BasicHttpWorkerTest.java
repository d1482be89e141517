/*
 * Tests the worker's parsing and keep-alive rules on in-memory streams instead of a socket. The
 * anonymous subclass is built with no socket or server, and its handleRequest is never called.
 */
package de.dalnorel.www.server.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.dalnorel.www.http.HttpMethod;
import de.dalnorel.www.http.HttpRequest;
import de.dalnorel.www.http.HttpResponse;
import de.dalnorel.www.http.HttpVersion;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.junit.Test;

public class BasicHttpWorkerTest {

    private final BasicHttpWorker worker = new BasicHttpWorker(null, null) {
        @Override
        protected HttpResponse handleRequest(HttpRequest request) {
            return null;
        }
    };

    private boolean keepAlive(String requestHead) throws IOException {
        // Appends the blank line that ends the head, so the parsed request has an empty body.
        HttpRequest request = worker.parseRequest(new ByteArrayInputStream((requestHead + "\r\n\r\n").getBytes("ISO-8859-1")));
        return worker.keepAlive(request, null);
    }

    @Test
    public void parsesHeadersAndBodyAndLeavesTheNextRequest() throws IOException {
        InputStream in = new ByteArrayInputStream(
                "POST /prefs HTTP/1.1\r\nHost: phone : 9000\r\ncontent-length: 4\r\n\r\nbodyGET".getBytes("ISO-8859-1"));
        HttpRequest request = worker.parseRequest(in);

        assertEquals(HttpMethod.POST, request.getHttpMethod());
        assertEquals("/prefs", request.getRequestUri());
        assertEquals(HttpVersion.HTTP_1_1, request.getHttpVersion());
        assertEquals("phone : 9000", request.getHeaders().get("Host"));
        assertEquals("body", new String(request.getEntity(), "ISO-8859-1"));
        // The next byte still being 'G' shows that parsing consumed nothing past the body.
        assertEquals('G', in.read());
    }

    @Test
    public void keepsHttp11UnlessClosedAndHttp10OnlyWhenAsked() throws IOException {
        assertTrue(keepAlive("GET / HTTP/1.1"));
        assertFalse(keepAlive("GET / HTTP/1.1\r\nConnection: close"));
        assertFalse(keepAlive("GET / HTTP/1.0"));
        assertTrue(keepAlive("GET / HTTP/1.0\r\nConnection: Keep-Alive"));
    }
}
