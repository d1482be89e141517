package de.dalnorel.www.http;

/**
 * HTTP response.
 */
public interface HttpResponse extends HttpMessage {

	/**
	 * Returns HTTP status code.
	 * @return HTTP status code.
	 */
	public HttpStatusCode getStatusCode();

}
