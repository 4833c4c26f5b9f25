package nl.velretra.aims.common.schema;

/**
 * Contains GRS Enums for ResolveAlias.
 */

public class ActionResolveAlias
{
	/**
	 * Element names for the ResolveAlias action.
	 */
	public static final String NAME_ALIAS = "Alias";
	public static final String NAME_ORNAMEFORM11 = "ORNameForm11";
}
