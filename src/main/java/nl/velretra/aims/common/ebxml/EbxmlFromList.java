package nl.velretra.aims.common.ebxml;

import java.util.ArrayList;

/**
 * The ebxml <class>FromList</class> contains a list of <class>Party</class>
 * objects which represent the originating of an ebxml <Message>.
 *
 */
public class EbxmlFromList
    extends EbxmlAddressList
{
    /**
     * Every constructor delegates to EbxmlAddressList. The ArrayList forms keep the caller's list
     * rather than copying it, and the array forms copy.
     */
    public EbxmlFromList() { super(); }

    public EbxmlFromList(EbxmlParty[] parties, String role) { super(parties, role); }

    public EbxmlFromList(ArrayList parties, String role) { super(parties, role); }

    public EbxmlFromList(ArrayList parties) { super(parties); }

    public EbxmlFromList(EbxmlParty[] parties) { super(parties); }

    public EbxmlFromList(EbxmlParty[] parties, String role, boolean readOnly) { super(parties, role, readOnly); }

    public EbxmlFromList(EbxmlParty[] parties, boolean readOnly) { super(parties, readOnly); }
}
