/*
 * Exposes EbxmlMessageData's three constructor forms unchanged: each takes a message id and
 * timestamp, plus optionally a time-to-live or a referenced message id, and only forwards to the
 * superclass.
 */
package nl.velretra.aims.common.ebxml;

import nl.velretra.aims.common.util.UTCTimestamp;

public class MessageData extends EbxmlMessageData {

  public MessageData(final EbxmlMessageId messageId,
    final UTCTimestamp timestamp) {

    super(messageId, timestamp);
  }

  public MessageData(final EbxmlMessageId messageId,
    final UTCTimestamp timestamp,
    final UTCTimestamp timeToLive) {

    super(messageId, timestamp, timeToLive);
  }

  public MessageData(final EbxmlMessageId messageId,
    final UTCTimestamp timestamp,
    final EbxmlMessageId refToMessageId) {

    super(messageId, timestamp, refToMessageId);
  }
}
