/*
 * Holds the prefix and namespace URI used for XLink attributes.
 */
package nl.velretra.aims.common.ebxml;

public class XLink {
	public static final String NS_PREFIX = "xlink";
	public static final String NS_URI = "http://www.w3.org/1999/xlink";
}
