package nl.velretra.aims.common.schema;

/**
 * Contains AIMS namespaces.
 */
public class Namespace
{
	/**
	 * AIMS message schema namespace URI.
	 */
	public static final String NS_AIMS_URI = "http://www.velretra.nl/schemas/aims";
	/**
	 * AIMS message schema namespace prefix.
	 */
	public static final String NS_AIMS_PREFIX = "aims";
}
