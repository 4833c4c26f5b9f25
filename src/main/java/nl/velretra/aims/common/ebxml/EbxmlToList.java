/*
 * An address list type for recipients that adds nothing to EbxmlAddressList. Every constructor
 * passes its arguments straight to the matching superclass constructor, so parties come as an
 * ArrayList or an array, with an optional role and, for arrays, a read-only flag.
 */
package nl.velretra.aims.common.ebxml;

import java.util.ArrayList;

public class EbxmlToList extends EbxmlAddressList
{

	public EbxmlToList ()
	{
		super ();
	}

	public EbxmlToList (ArrayList parties, String role)
	{
		super (parties, role);
	}

	public EbxmlToList (ArrayList parties)
	{
		super (parties);
	}

	public EbxmlToList (EbxmlParty[] parties, String role)
	{
		super(parties, role);
	}

	public EbxmlToList (EbxmlParty[] parties)
	{
		super(parties);
	}


	public EbxmlToList (EbxmlParty[] parties, String role, boolean readOnly)
	{
		super(parties, role, readOnly);
	}

	public EbxmlToList (EbxmlParty[] parties, boolean readOnly)
	{
		super(parties, readOnly);
	}

}
