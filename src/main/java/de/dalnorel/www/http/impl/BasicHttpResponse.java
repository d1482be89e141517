/*
 * A worker subclass fills this in through the setters, and sendResponse then reads every field
 * back through the getters.
 */
package de.dalnorel.www.http.impl;

import de.dalnorel.www.http.HttpResponse;
import de.dalnorel.www.http.HttpStatusCode;
import de.dalnorel.www.http.HttpVersion;

import java.util.Map;

/**
 * HTTP response that a worker fills in and sends.
 */
public class BasicHttpResponse implements HttpResponse {

	/**
	 * Must be set before sending, because sendResponse iterates this map directly; only entries
	 * with null values are skipped.
	 */
	private Map<String, String> headers;
	private HttpVersion version;
	/**
	 * Must be set too, since both the number and the phrase are read from it.
	 */
	private HttpStatusCode statusCode;
	/**
	 * May stay null; it is then sent as an empty body with Content-Length 0.
	 */
	private byte[] entity;

	@Override
	public Map<String, String> getHeaders() {
		return headers;
	}

	public void setHeaders(Map<String, String> headers) {
		this.headers = headers;
	}

	@Override
	public HttpVersion getHttpVersion() {
		return version;
	}

	public void setVersion(HttpVersion version) {
		this.version = version;
	}

	@Override
	public HttpStatusCode getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(HttpStatusCode statusCode) {
		this.statusCode = statusCode;
	}

	@Override
	public byte[] getEntity() {
		return entity;
	}

	public void setEntity(byte[] entity) {
		this.entity = entity;
	}

}
