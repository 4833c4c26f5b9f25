/*
 * Gives EbxmlMessageHeader's empty, conversation-and-reference, and time-to-live constructors a
 * public subclass; each only forwards its arguments.
 */
package nl.velretra.aims.common.ebxml;

import nl.velretra.aims.common.util.UTCTimestamp;

public class MessageHeader extends EbxmlMessageHeader {

  public MessageHeader() {
    super();
  }

  public MessageHeader(final String conversationId,
    final EbxmlMessageId refToMessageId) {

    super(conversationId, refToMessageId);
  }

  public MessageHeader(final UTCTimestamp timeToLive) {
    super(timeToLive);
  }
}
