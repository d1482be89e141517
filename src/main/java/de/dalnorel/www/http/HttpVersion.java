/*
 * Maps each version to its written form: fromString parses a request line's version word, and
 * toString writes it back into status lines.
 */
package de.dalnorel.www.http;

/**
 * HTTP version, as written in the request and status lines.
 */
public enum HttpVersion {

	HTTP_1_0("HTTP/1.0"), HTTP_1_1("HTTP/1.1");

	private final String text;

	private HttpVersion(String text) {
		this.text = text;
	}

	/**
	 * Returns the version that a request or status line names.
	 * @param text version as written, e.g. "HTTP/1.1".
	 * @return HTTP version.
	 */
	public static HttpVersion fromString(String text) {
		// Matching is exact and case-sensitive, so "http/1.1" or any unlisted version throws
		// instead of parsing.
		for (HttpVersion version : values()) {
			if (version.text.equals(text)) {
				return version;
			}
		}
		throw new IllegalArgumentException("Unsupported HTTP version: " + text);
	}

	@Override
	public String toString() {
		return text;
	}

}
