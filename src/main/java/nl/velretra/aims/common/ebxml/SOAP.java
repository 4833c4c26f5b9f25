/*
 * Holds the prefix and namespace URI for SOAP envelope elements.
 */
package nl.velretra.aims.common.ebxml;

public class SOAP {
	public static final String NS_PREFIX = "soap-env";
	public static final String NS_URI = "http://schemas.xmlsoap.org/soap/envelope/";
}
