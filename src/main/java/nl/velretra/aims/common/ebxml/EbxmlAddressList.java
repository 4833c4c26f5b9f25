/*
 * Holds an ordered list of parties plus an optional role string, and EbxmlFromList extends it.
 * Constructors either copy a party array into a new list or adopt a given ArrayList as it is. The
 * readOnly flag, fixed at construction, makes addEbxmlParty and clear throw EbxmlException instead
 * of changing the list. Lookups scan the same list that getEbxmlParties hands out.
 */
package nl.velretra.aims.common.ebxml;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The ebxml abstract <class>AddressList</class> is the abstract parent class of the
 * MessageHeader's <class>From</class> and <class>To</class> objects.
 *
 */
public abstract class EbxmlAddressList
    implements Serializable
{
    /**
     * Parties are kept in insertion order, and duplicates stay because add never checks for them.
     */
    protected ArrayList ebXMLParties;
    protected String role = null;
    protected boolean readOnly = false;

    public EbxmlAddressList() {
        ebXMLParties = new ArrayList();
    }

    /**
     * Copies each array element into a fresh list, so later changes to the array do not reach this
     * list; a null array throws NullPointerException at parties.length.
     */
    public EbxmlAddressList(EbxmlParty[] parties, String role) {
        ebXMLParties = new ArrayList();

        for (int i=0; i < parties.length; i++)
            ebXMLParties.add(parties[i]);

        this.role = role;
    }

    /**
     * Adopts the given list itself, so the caller and this object share one list and see each
     * other's changes.
     */
    public EbxmlAddressList(ArrayList parties, String role) {
        ebXMLParties = parties;
        this.role = role;
    }

    public EbxmlAddressList(ArrayList parties) {
        ebXMLParties = parties;
    }

    public EbxmlAddressList(EbxmlParty[] parties) {
        ebXMLParties = new ArrayList();

        for (int i=0; i < parties.length; i++)
            ebXMLParties.add(parties[i]);
    }

    public EbxmlAddressList(EbxmlParty[] parties, String role, boolean readOnly) {
        ebXMLParties = new ArrayList();

        for (int i=0; i < parties.length; i++)
            ebXMLParties.add(parties[i]);

        this.role = role;

        if (readOnly)
            this.readOnly = true;
    }

    public EbxmlAddressList(EbxmlParty[] parties, boolean readOnly) {
        ebXMLParties = new ArrayList();

        for (int i=0; i < parties.length; i++)
            ebXMLParties.add(parties[i]);

        if (readOnly)
            this.readOnly = true;
    }

    public boolean isReadOnly() { return readOnly; }

    public void addEbxmlParty(EbxmlParty party) throws EbxmlException {
        if (!isReadOnly())
            ebXMLParties.add(party);
        else
            throw new EbxmlException("Cannot add new parties to read-only address list.");
    }

    /**
     * Returns the internal list itself, not a copy.
     */
    public ArrayList getEbxmlParties() { return ebXMLParties; }

    public boolean containsEbxmlParty(EbxmlParty party) { return ebXMLParties.contains(party); }

    /**
     * Scans in order and returns the first party whose id equals partyId, or null when none
     * matches or the list is empty.
     */
    public EbxmlParty getEbxmlParty(EbxmlPartyId partyId) {
        EbxmlParty party;
        for (int i=0; i<ebXMLParties.size(); i++) {
            party = (EbxmlParty) ebXMLParties.get(i);
            if (party.getPartyId().equals(partyId))
                return party;
        }
        return null;
    }

    public void clear() throws EbxmlException {
        if (!isReadOnly())
            ebXMLParties.clear();
        else
            throw new EbxmlException("Cannot clear read-only address list.");
    }

    public String getRole() { return role; }
    public void setRole(String role) { this.role = role; }
}
