package nl.velretra.aims.common.schema.nasasoap;

/**
 * Defines NASA specific attributes and properties.
 */
public class Request
{
	/**
	 * Names for the nasa:Request element and its service and action attributes.
	 */
	public static final String NAME_REQUEST = "Request";
	public static final String ATTR_SERVICE = "service";
	public static final String ATTR_ACTION = "action";
}
