/*
 * Holds the ListId field name used by an AckGetMessage action.
 */
package nl.velretra.aims.common.schema;

public class ActionAckGetMessage
{
	public static final String NAME_LISTID = "ListId";
}
