/*
 * Exposes the ebXML message header held in the inherited ebxmlMsgHeader as plain strings, booleans
 * and longs, and adds SOAP attachment parts. Accessors convert between strings or dates and the
 * header's typed values (EbxmlMessageId, UTCTimestamp, EbxmlPartyId), and extension fields are
 * handed to ExtMessageHeaderElements. Changes to ids, sender and recipient lists and attachments
 * set the inherited needsPacking flag; the timestamp, time-to-live, conversation, action, service
 * and quality-of-service setters here do not. All From and To accessors go through getFromList or
 * getToList, which create a missing list on first use, so even a getter can add a list and set the
 * flag.
 */
package nl.velretra.aims.common.ebxml;

import java.util.Date;

import javax.activation.DataHandler;
import javax.xml.soap.AttachmentPart;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

import nl.velretra.aims.common.ebxml.ext.ExtMessageHeaderElements;
import nl.velretra.aims.common.util.UTCTimestamp;

public class Message extends MessageImpl {

  public Message() throws SOAPException {
    super();
  }

  /**
   * Wraps a received SOAP message; any SOAPException or EbxmlException raised while the superclass
   * reads it propagates to the caller.
   */
  public Message(final SOAPMessage soapMessage)
    throws SOAPException, EbxmlException {

    super(soapMessage);
  }

  /**
   * The Date and long forms below only wrap their value in a UTCTimestamp and reach this same
   * superclass constructor, so all three set the time-to-live through one path.
   */
  public Message(final UTCTimestamp timeToLive)
    throws SOAPException {

    super(timeToLive);
  }

  public Message(final Date timeToLive)
    throws SOAPException {

    super(new UTCTimestamp(timeToLive));
  }

  public Message(final long timeToLive)
    throws SOAPException {

    super(new UTCTimestamp(timeToLive));
  }

  /**
   * Stores the string as a new EbxmlMessageId on the header's message data and marks the message
   * for repacking, as setMessageId does too.
   */
  public void setRefToMessageId(final String refToMessageId) {
    ebxmlMsgHeader.getEbxmlMessageData().setRefToMessageId
      (new EbxmlMessageId(refToMessageId));

    needsPacking = true;
  }

  /**
   * Returns null when no reference id is stored, otherwise the stored id's toString form; the
   * timestamp and time-to-live getters below follow the same null-then-toString pattern.
   */
  public String getRefToMessageId() {
    EbxmlMessageId result
      = ebxmlMsgHeader.getEbxmlMessageData().getRefToMessageId();

    if (null == result) {
      return null;
    }

    return result.toString();
  }

  public void setMessageId(final String messageId) {
    ebxmlMsgHeader.getEbxmlMessageData().setMessageId
      (new EbxmlMessageId(messageId));

    needsPacking = true;
  }

  public String getMessageId() {
    EbxmlMessageId result
      = ebxmlMsgHeader.getEbxmlMessageData().getMessageId();

    if (null == result) {
      return null;
    }

    return result.toString();
  }

  public String getTimestamp() {
    UTCTimestamp timestamp
      = ebxmlMsgHeader.getEbxmlMessageData().getTimestamp();

    if (null == timestamp) {
      return null;
    }

    return timestamp.toString();
  }

  /**
   * Each timestamp and time-to-live setter builds a UTCTimestamp from its argument and stores it
   * on the message data without touching needsPacking, unlike the message id setters.
   */
  public void setTimestamp() {
    UTCTimestamp timestamp = new UTCTimestamp();

    ebxmlMsgHeader.getEbxmlMessageData().setTimestamp(timestamp);
  }

  public void setTimestamp(final Date date) {
    UTCTimestamp timestamp = new UTCTimestamp(date);

    ebxmlMsgHeader.getEbxmlMessageData().setTimestamp(timestamp);
  }

  public void setTimestamp(final long time) {
    UTCTimestamp timestamp = new UTCTimestamp(time);

    ebxmlMsgHeader.getEbxmlMessageData().setTimestamp(timestamp);
  }

  /**
   * The UTCTimestamp is built before the header is touched, so if the string is rejected with
   * EbxmlException the previous timestamp stays in place.
   */
  public void setTimestamp(final String datetime)
    throws EbxmlException {

    UTCTimestamp timestamp = new UTCTimestamp(datetime);

    ebxmlMsgHeader.getEbxmlMessageData().setTimestamp(timestamp);
  }

  public String getTimeToLive() {
    UTCTimestamp timestamp
      = ebxmlMsgHeader.getEbxmlMessageData().getTimeToLive();

    if (null == timestamp) {
      return null;
    }

    return timestamp.toString();
  }

  public void setTimeToLive() {
    UTCTimestamp timeToLive = new UTCTimestamp();

    ebxmlMsgHeader.getEbxmlMessageData().setTimeToLive(timeToLive);

  }

  public void setTimeToLive(final Date date) {
    UTCTimestamp timeToLive = new UTCTimestamp(date);

    ebxmlMsgHeader.getEbxmlMessageData().setTimeToLive(timeToLive);

  }

  public void setTimeToLive(final long time) {
    UTCTimestamp timeToLive = new UTCTimestamp(time);

    ebxmlMsgHeader.getEbxmlMessageData().setTimeToLive(timeToLive);
  }

  public void setTimeToLive(final String datetime) throws EbxmlException {
    UTCTimestamp timeToLive = new UTCTimestamp(datetime);

    ebxmlMsgHeader.getEbxmlMessageData().setTimeToLive(timeToLive);
  }

  /**
   * When the header has no From list, one is created through the header and needsPacking is set;
   * later calls return that stored list and leave the flag alone.
   */
  protected EbxmlFromList getFromList() {
    EbxmlFromList result = ebxmlMsgHeader.getEbxmlFromList();

    if (null == result) {
      result = ebxmlMsgHeader.createFromList();
      needsPacking = true;
    }

    return result;
  }

  /**
   * Same lazy creation as getFromList, for the recipient list.
   */
  protected EbxmlToList getToList() {
    EbxmlToList result = ebxmlMsgHeader.getEbxmlToList();

    if (null == result) {
      result = ebxmlMsgHeader.createToList();
      needsPacking = true;
    }

    return result;
  }

  /**
   * Shared by setFromRole and setToRole; every role change marks the message for repacking.
   */
  protected void setRole(final EbxmlAddressList list, final String role) {
    list.setRole(role);

    needsPacking = true;
  }

  /**
   * A null list gives null rather than an exception, so subclasses may pass a list they never
   * created.
   */
  protected String getRole(final EbxmlAddressList list) {
    if (null == list) {
      return null;
    }

    return list.getRole();
  }

  protected void addParty(final EbxmlAddressList list,
    final String partyid) throws EbxmlException {

    addParty(list, partyid, null);
  }

  /**
   * The party class follows the list's runtime type: an EbxmlFromList gets a SenderParty and any
   * other list a RecipientParty. type may be null, which is what the overloads without a type
   * pass.
   */
  protected void addParty(final EbxmlAddressList list,
    final String partyid,
    final String type) throws EbxmlException {

    if (list instanceof EbxmlFromList) {
      list.addEbxmlParty(new SenderParty(partyid, type));
    } else {
      list.addEbxmlParty(new RecipientParty(partyid, type));
    }

    needsPacking = true;
  }

  /**
   * Returns only the id value of the party at index 0; a null list or an empty list gives null.
   */
  protected String getParty(final EbxmlAddressList list) {
    if (null == list) {
      return null;
    }

    if (list.getEbxmlParties().isEmpty()) {
      return null;
    }

    EbxmlParty party
      = (EbxmlParty) list.getEbxmlParties().get(0);

    return party.getPartyId().getValue();
  }

  /**
   * Copies each party id value, by index, into a new array of the same length, e.g. two parties
   * give a two-element array; an empty list gives an empty array and only a null list gives null.
   * The length is taken from the ebXMLParties field and each element is fetched through
   * getEbxmlParties().
   */
  protected String[] getParties(final EbxmlAddressList list) {
    if (null == list) {
      return null;
    }

    int size = list.ebXMLParties.size();

    String[] result = new String[size];

    EbxmlParty party = null;

    for (int p = 0; p < size; ++p) {
      party = (EbxmlParty) list.getEbxmlParties().get(p);
      result[p] = party.getPartyId().getValue();
    }

    return result;
  }

  /**
   * Returns the type string of the party's id, or null when no party is given, so getFromType and
   * getToType pass their lookup result without checking it.
   */
  protected String getType(final EbxmlParty party) {
    if (null == party) {
      return null;
    }

    return party.getPartyId().getType();
  }

  /**
   * getFromList runs first, so clearing a message with no From list creates an empty one before
   * clearing it; needsPacking is set either way.
   */
  public void clearFrom() throws EbxmlException {
    getFromList().clear();

    needsPacking = true;
  }

  public void setFromRole(final String role) throws EbxmlException {
    setRole(getFromList(), role);
  }

  public String getFromRole() throws EbxmlException {
    return getRole(getFromList());
  }

  public void addFromParty(final String sender) throws EbxmlException {
    addParty(getFromList(), sender, null);
  }

  public void addFromParty(final String sender,
    final String type) throws EbxmlException {

    addParty(getFromList(), sender, type);
  }

  public String getFromParty() {
    return getParty(getFromList());
  }

  public String[] getFromParties() {
    return getParties(getFromList());
  }

  /**
   * Looks the sender up by a new EbxmlPartyId built from the id string alone, then reads that
   * party's type through getType.
   */
  public String getFromType(final String sender) {
    return getType(getFromList().getEbxmlParty(new EbxmlPartyId(sender)));
  }

  /**
   * Mirrors clearFrom for the recipient list.
   */
  public void clearTo() throws EbxmlException {
    getToList().clear();

    needsPacking = true;
  }

  public void setToRole(final String role) throws EbxmlException {
    setRole(getToList(), role);
  }

  public String getToRole() throws EbxmlException {
    return getRole(getToList());
  }

  public void addToParty(final String recipient) throws EbxmlException {
    addParty(getToList(), recipient, null);
  }

  public void addToParty(final String recipient,
    final String type) throws EbxmlException {

    addParty(getToList(), recipient, type);
  }

  public String getToParty() {
    return getParty(getToList());
  }

  public String[] getToParties() {
    return getParties(getToList());
  }

  public String getToType(final String recipient) {
    return getType(getToList().getEbxmlParty(new EbxmlPartyId(recipient)));
  }

  public String getConversationId() {
    return ebxmlMsgHeader.getConversationId();
  }

  /**
   * These header fields pass straight through to ebxmlMsgHeader and do not set needsPacking here.
   */
  public void setConversationId(final String conversationId) {
    ebxmlMsgHeader.setConversationId(conversationId);
  }

  public String getAction() {
    return ebxmlMsgHeader.getAction();
  }

  public void setAction(final String action) {
    ebxmlMsgHeader.setAction(action);
  }

  public String getCPAId() {
    return ebxmlMsgHeader.getCPAId();
  }

  public void setCPAId(final String cpaId) {
    ebxmlMsgHeader.setCPAId(cpaId);
  }

  public String getDescription() {
    return ebxmlMsgHeader.getDescription();
  }

  public void setDescription(final String description) {
    ebxmlMsgHeader.setDescription(description);
  }

  public String getId() {
    return ebxmlMsgHeader.getId();
  }

  public void setId(final String id) {
    ebxmlMsgHeader.setId(id);
  }

  /**
   * Reports false when the header has no quality-of-service info, so an absent element and an
   * explicit false look the same to callers.
   */
  public boolean getDuplicateElimination() {
    EbxmlQualityOfServiceInfo
      info = ebxmlMsgHeader.getQualityOfServiceInfo();

    if (null == info) {
      return false;
    }

    return info.getDuplicateElimination();
  }

  /**
   * Creates and stores a new EbxmlQualityOfServiceInfo when the header has none, so setting either
   * flag adds that element; needsPacking is not set here.
   */
  public void setDuplicateElimination(final boolean value) {
    EbxmlQualityOfServiceInfo
      info = ebxmlMsgHeader.getQualityOfServiceInfo();

    if (null == info) {
      info = new EbxmlQualityOfServiceInfo();
      ebxmlMsgHeader.setQualityOfServiceInfo(info);
    }

    info.setDuplicateElimination(value);
  }

  public boolean getSyncReply() {
    EbxmlQualityOfServiceInfo
      info = ebxmlMsgHeader.getQualityOfServiceInfo();

    if (null == info) {
      return false;
    }

    return info.getSyncReply();
  }

  public void setSyncReply(final boolean value) {
    EbxmlQualityOfServiceInfo
      info = ebxmlMsgHeader.getQualityOfServiceInfo();

    if (null == info) {
      info = new EbxmlQualityOfServiceInfo();
      ebxmlMsgHeader.setQualityOfServiceInfo(info);
    }

    info.setSyncReply(value);
  }

  public String getService() {
    return ebxmlMsgHeader.getService();
  }

  public void setService(final String service) {
    ebxmlMsgHeader.setService(service);
  }

  /**
   * Read-only here: the version comes from the header and this class has no setter for it.
   */
  public String getVersion() {
    return ebxmlMsgHeader.getVersion();
  }

  /**
   * The extension fields below are stored through static ExtMessageHeaderElements helpers on the
   * header; their getters pass on EbxmlException, except getMessageSize.
   */
  public void setMessageType(final String value) {
    ExtMessageHeaderElements.setMessageType(ebxmlMsgHeader, value);
  }

  public String getMessageType() throws EbxmlException {
    return ExtMessageHeaderElements.getMessageType(ebxmlMsgHeader);
  }

  public void setPriority(final String value) {
    ExtMessageHeaderElements.setPriority(ebxmlMsgHeader, value);
  }

  public String getPriority() throws EbxmlException {
    return ExtMessageHeaderElements.getPriority(ebxmlMsgHeader);
  }

  public void setSensitivity(final String value) {
    ExtMessageHeaderElements.setSensitivity(ebxmlMsgHeader, value);
  }

  public String getSensitivity() throws EbxmlException {
    return ExtMessageHeaderElements.getSensitivity(ebxmlMsgHeader);
  }

  public void setNotifyReq(final String value) {
    ExtMessageHeaderElements.setNotifyReq(ebxmlMsgHeader, value);
  }

  public String getNotifyReq() throws EbxmlException {
    return ExtMessageHeaderElements.getNotifyReq(ebxmlMsgHeader);
  }

  public void setReportReq(final String value) {
    ExtMessageHeaderElements.setReportReq(ebxmlMsgHeader, value);
  }

  public String getReportReq() throws EbxmlException {
    return ExtMessageHeaderElements.getReportReq(ebxmlMsgHeader);
  }

  public void setMessageSize(final long size) {
    ExtMessageHeaderElements.setMessageSize(ebxmlMsgHeader, size);
  }

  public long getMessageSize() throws EbxmlException {
    try {
      return ExtMessageHeaderElements.getMessageSize(ebxmlMsgHeader);
    } catch (EbxmlException ex) {
      // a size that cannot be read counts as zero
      return 0L;
    }
  }

  /**
   * Sets the content id only when one is given, so a null contentId leaves the part's content id
   * as it was created; the part is then added through the one-argument addAttachmentPart and the
   * message marked for repacking.
   */
  protected void addAttachmentPart(final AttachmentPart part,
    final String contentId) {

    if (null != contentId) {
      part.setContentId(contentId);
    }

    addAttachmentPart(part);

    needsPacking = true;
  }

  /**
   * Overloads without a content id pass null, so no content id is set on the part.
   */
  public void addAttachmentPart(final String content,
    final String encoding) {

    addAttachmentPart(content, encoding, null);
  }

  /**
   * Builds the part from the text and encoding via createAttachmentPart, then adds it through the
   * protected helper above.
   */
  public void addAttachmentPart(final String content,
    final String encoding,
    final String contentId) {

    addAttachmentPart(createAttachmentPart(content, encoding), contentId);
  }

  public void addAttachmentPart(final DataHandler dataHandler) {
    addAttachmentPart(dataHandler, null);
  }

  public void addAttachmentPart(final DataHandler dataHandler,
    final String contentId) {

    addAttachmentPart(createAttachmentPart(dataHandler), contentId);
  }
}
