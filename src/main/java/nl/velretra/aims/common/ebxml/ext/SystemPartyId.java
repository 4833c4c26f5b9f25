/*
 * Holds the fixed SYSTEM identity as shared constants, both as a party id and as a sender party.
 */
package nl.velretra.aims.common.ebxml.ext;

import nl.velretra.aims.common.ebxml.EbxmlPartyId;
import nl.velretra.aims.common.ebxml.SenderParty;

public class SystemPartyId
{
    public static final EbxmlPartyId SYSTEMPARTYID =
        new EbxmlPartyId("SYSTEM");
    public static final SenderParty SENDERPARTY =
        new SenderParty("SYSTEM");
}
