package nl.velretra.aims.common.schema.nasasoap;

/**
 * Defines NASA specific attributes and properties.
 */
public class Response
{
	/**
	 * Names for the nasa:Response element and its result attribute.
	 */
	public static final String NAME_RESPONSE = "Response";
	public static final String ATTR_RESULT = "result";
}
