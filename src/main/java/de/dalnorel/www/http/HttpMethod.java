/*
 * The first word of a request line is matched against these names exactly, case included.
 */
package de.dalnorel.www.http;

/**
 * HTTP/1.1 request methods.
 */
public enum HttpMethod {

	OPTIONS, GET, HEAD, POST, PUT, DELETE, TRACE, CONNECT

}
