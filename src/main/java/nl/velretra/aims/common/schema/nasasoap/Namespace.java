package nl.velretra.aims.common.schema.nasasoap;

/**
 * NASA Extensions on SOAP.
 *
 */
public class Namespace
{
	/**
	 * This namespace is kept apart from the aims namespace; AIMSUtils builds its nasa names with
	 * the same URI and prefix.
	 */
	public static final String NS_NASASOAP_URI = "http://www.velretra.nl/schemas/nasasoap";
	
	public static final String NS_NASASOAP_PREFIX = "nasa";
}
