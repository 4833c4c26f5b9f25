package nl.velretra.aims.common.ebxml;

/**
 * This class implements the recipient party of the ebXML message.
 * 
 * @see EbxmlParty
 */
public class RecipientParty extends EbxmlParty
{
  /**
   * The type may be null; pack then writes the PartyId without a type attribute.
   */
  public RecipientParty(String partyId, String type)
  {
    super(partyId, type);
  }

  public RecipientParty(String partyId)
  {
    super(partyId);
  }

  public RecipientParty(EbxmlPartyId partyId)
  {
    super(partyId);
  }
}
