/*
 * Field names for a GetMessage action, plus the client acknowledge value.
 */
package nl.velretra.aims.common.schema;

public class ActionGetMessage
{
	public static final String NAME_LISTID = "ListId";
	public static final String NAME_ACK = "Acknowledge";
	/**
	 * Text value for the Acknowledge field, all in lower case.
	 */
	public static final String ACK_VALUE_CLIENT = "client";
}
