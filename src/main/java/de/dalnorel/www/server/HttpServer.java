package de.dalnorel.www.server;

import java.net.Socket;

/**
 * Server whose workers hand kept-alive sockets back through dispatchRequest.
 */
public interface HttpServer {

    public String getServerSignature();

    public void start();

    /**
     * Dispatches a new request to the server.
     *
     * @param socket a TCP socket for the next HTTP request to come
     */
    public void dispatchRequest(Socket socket);

    public void stop();

}
