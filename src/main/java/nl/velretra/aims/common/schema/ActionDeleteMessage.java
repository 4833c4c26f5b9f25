/*
 * Holds the ListId field name used by a DeleteMessage action.
 */
package nl.velretra.aims.common.schema;

public class ActionDeleteMessage
{
	public static final String NAME_LISTID = "ListId";
}
