package nl.velretra.aims.common.ebxml;

/**
 * This class implements the sender party of the ebXML message.
 * 
 * @see EbxmlParty
 */
public class SenderParty extends EbxmlParty
{
  /**
   * The type may be null; pack then writes the PartyId without a type attribute.
   */
  public SenderParty(String partyId, String type)
  {
    super(partyId, type);
  }

  public SenderParty(String partyId)
  {
    super(partyId);
  }

  public SenderParty(EbxmlPartyId partyId)
  {
    super(partyId);
  }
}
