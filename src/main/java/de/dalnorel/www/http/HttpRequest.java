package de.dalnorel.www.http;

/**
 * HTTP request.
 */
public interface HttpRequest extends HttpMessage {

	/**
	 * Returns HTTP request method.
	 * @return HTTP request method.
	 */
	public HttpMethod getHttpMethod();

	/**
	 * Returns HTTP request URI.
	 * @return HTTP request URI.
	 */
	public String getRequestUri();

}
