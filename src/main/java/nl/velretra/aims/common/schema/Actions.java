/*
 * Names the aims service and holds eight action name strings, with no state or behaviour.
 */
package nl.velretra.aims.common.schema;

/**
 * AIMS Actions.
 *
 */
public class Actions
{
	/**
	 * Service name, the same text as the aims namespace prefix.
	 */
	public static final String SERVICE_NAME = "aims";
	
	public static final String SENDMESSAGE = "SendMessage";
	public static final String LISTINBOX = "ListInbox";
	public static final String GETMESSAGE = "GetMessage";
	public static final String DELETEMESSAGE = "DeleteMessage";
	public static final String RESOLVEALIAS = "ResolveAlias";
	public static final String MIGRATEUSER = "MigrateUser";
	public static final String ACKGETMESSAGE = "AckGetMessage";
	public static final String ACKNOWLEDGMENT = "Acknowledgement";
}
