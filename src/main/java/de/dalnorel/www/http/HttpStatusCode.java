/*
 * Statuses a response can carry; the worker writes the number and then the phrase into the status
 * line.
 */
package de.dalnorel.www.http;

/**
 * HTTP status code with its reason phrase.
 */
public enum HttpStatusCode {

	/**
	 * Only these two statuses exist, so any other needs a new constant with its number and phrase.
	 */
	OK(200, "OK"), NOT_FOUND(404, "Not Found");

	private final int code;
	private final String reasonPhrase;

	private HttpStatusCode(int code, String reasonPhrase) {
		this.code = code;
		this.reasonPhrase = reasonPhrase;
	}

	/**
	 * Returns the status code's number.
	 * @return status code's number.
	 */
	public int getCode() {
		return code;
	}

	/**
	 * Returns the reason phrase of the status line.
	 * @return reason phrase.
	 */
	public String getReasonPhrase() {
		return reasonPhrase;
	}

}
