package nl.velretra.aims.common.schema;

public class ResultCodes
{
	public static final String OK = "OK";
	/**
	 * Every error code below starts with this prefix and OK does not. A result can therefore be
	 * sorted as success or error by its prefix alone. Keep the prefix on any code added here, and
	 * keep ERR_WILDCARD private so the codes stay the only way to build these strings.
	 */
	private static final String ERR_WILDCARD = "ERR_";
	public static final String ERR_UNKNOWN_ERROR = ERR_WILDCARD + "UNKNOWN_ERROR";
	/**
	 * Thrown if the MsgStore for the user voor de user niet beschikbaar is.
	 */
	public static final String ERR_MESSAGESTORE_NOT_AVAILABLE = ERR_WILDCARD + "MESSAGESTORE_NOT_AVAILABLE";
	/**
	 * Thrown if the postbox specified in the message header is not found.
	 */
	public static final String ERR_POSTBOX_NOT_FOUND = ERR_WILDCARD + "POSTBOX_NOT_FOUND";
	/**
	 * Thrown if the user does not have access to the message specified by the
	 * ListId.
	 */
	public static final String ERR_NO_SUCH_MESSAGE = ERR_WILDCARD + "NO_SUCH_MESSAGE";

	/**
	 * The value is "ERR_MESSAGE_DENIED".
	 */
	public static final String ERR_MESSAGE_DENIED = ERR_WILDCARD + "MESSAGE_DENIED";

	/**
	 * Thrown when a given party is not a valid Originator.
	 */
	public static final String ERR_FROM_PARTYID_INVALID = ERR_WILDCARD + "FROM_PARTYID_INVALID";
	/**
	 * Thrown when a given party is not a valid Recipient.
	 */
	public static final String ERR_TO_PARTYID_INVALID = ERR_WILDCARD + "TO_PARTYID_INVALID";
	/**
	 * Thrown when the action contained in the action attribute of
	 * SOAPHeader/Request is invalid. E.g. a not defined action.
	 */
	public static final String ERR_INVALID_ACTION_ATTRIBUTE = ERR_WILDCARD + "INVALID_ACTION_ATTRIBUTE";
	/**
	 * Thrown when the message could not be parsed using the AIMS schema.
	 */
	public static final String ERR_INVALID_ATTRIBUTE = ERR_WILDCARD + "INVALID_ATTRIBUTE";
	/**
	 * Thrown if aliases could not be resolved.
	 */
	public static final String ERR_RESOLVEALIAS_FAILED = ERR_WILDCARD + "RESOLVEALIAS_FAILED";
	/**
	 * Thrown if there was an error parsing the Filter attribute of the
	 * ListInbox action.
	 */
	public static final String ERR_FILTER_ERROR = ERR_WILDCARD + "FILTER_ERROR";

	/**
	 * Thrown if Aliases could not be resolved.
	 */
	public static final String ERR_ALIAS_NOT_FOUND = ERR_WILDCARD + "ALIAS_NOT_FOUND";

	/**
	 * Thrown if an error occured while creating a notification.
	 */
	public static final String ERR_NOTIFICATION_COULD_NOT_BE_CREATED = ERR_WILDCARD + "NOTIFICATION_COULD_NOT_BE_CREATED";
	/**
	 * Thrown if an error occured while creating a report.
	 */
	public static final String ERR_REPORT_COULD_NOT_BE_CREATED = ERR_WILDCARD + "REPORT_COULD_NOT_BE_CREATED";
}
