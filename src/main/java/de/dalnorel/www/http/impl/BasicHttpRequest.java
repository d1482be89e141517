/*
 * Holds one parsed request. Fields are set only in the constructor, and the getters return the
 * stored map and array themselves rather than copies, so changing them changes the request.
 */
package de.dalnorel.www.http.impl;

import de.dalnorel.www.http.HttpMethod;
import de.dalnorel.www.http.HttpRequest;
import de.dalnorel.www.http.HttpVersion;

import java.util.Map;

/**
 * HTTP request as parsed from a socket.
 */
public class BasicHttpRequest implements HttpRequest {

	private final HttpMethod method;
	private final String requestUri;
	private final HttpVersion version;
	/**
	 * The worker passes a map ordered case-insensitively, so a lookup of "connection" finds
	 * "Connection".
	 */
	private final Map<String, String> headers;
	/**
	 * The worker always allocates this array, so it is empty rather than null when no
	 * Content-Length was sent.
	 */
	private final byte[] entity;

	public BasicHttpRequest(HttpMethod method, String requestUri, HttpVersion version,
			Map<String, String> headers, byte[] entity) {
		this.method = method;
		this.requestUri = requestUri;
		this.version = version;
		this.headers = headers;
		this.entity = entity;
	}

	@Override
	public HttpMethod getHttpMethod() {
		return method;
	}

	@Override
	public String getRequestUri() {
		return requestUri;
	}

	@Override
	public Map<String, String> getHeaders() {
		return headers;
	}

	@Override
	public HttpVersion getHttpVersion() {
		return version;
	}

	@Override
	public byte[] getEntity() {
		return entity;
	}

}
