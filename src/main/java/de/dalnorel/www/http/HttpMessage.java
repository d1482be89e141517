package de.dalnorel.www.http;

import java.util.Map;

/**
 * Stores common data of a HTTP message.
 */
public interface HttpMessage {

	/**
	 * Returns HTTP headers.
	 * @return HTTP headers.
	 */
	public Map<String, String> getHeaders();

	/**
	 * Returns HTTP version.
	 * @return HTTP version.
	 */
	public HttpVersion getHttpVersion();

	/**
	 * Returns HTTP entity (e.g. the file you want to get).
	 * @return HTTP entity.
	 */
	public byte[] getEntity();

}
