package nl.velretra.aims.common.ebxml;

import java.io.Serializable;

import nl.velretra.aims.common.util.UTCTimestamp;

/**
 * The ebxml <class>MessageData</class> is a mandatory element of the ebxml
 * header which carries metadata describing the actual contents of the message.
 * Importantly a time value specifiying how long the message stays alive
 * must be supplied.
 *
 * All messages require this information.
 *
 */
public abstract class EbxmlMessageData
    implements Serializable
{
    /**
     * Every constructor sets messageId and timestamp. refToMessageId and timeToLive stay null
     * unless a constructor or setter supplies them.
     */
    protected EbxmlMessageId messageId = null;

    /**
     * When creating an ErrorMessage, the Rt Message header MUST contain a
     * RefToMessageId, otherwise it MUST NOT be present.
     */
    protected EbxmlMessageId refToMessageId = null;

    protected UTCTimestamp timestamp = null;
    protected UTCTimestamp timeToLive = null;

    /**
     * With this constructor timeToLive is null, so timeToLiveExpired throws NullPointerException
     * until setTimeToLive is called.
     */
    protected EbxmlMessageData(EbxmlMessageId messageId, UTCTimestamp timestamp) {
        this.messageId = messageId;
        this.timestamp = timestamp;
    }

    /**
     * Carries the id of the referenced message, with no time-to-live.
     */
    protected EbxmlMessageData(EbxmlMessageId messageId, UTCTimestamp timestamp, EbxmlMessageId refToMessageId) {
        this.messageId = messageId;
        this.timestamp = timestamp;
        this.refToMessageId = refToMessageId;
    }

    protected EbxmlMessageData(EbxmlMessageId messageId, UTCTimestamp timestamp, UTCTimestamp timeToLive) {
        this.messageId = messageId;
        this.timestamp = timestamp;
        this.timeToLive = timeToLive;
    }

    protected EbxmlMessageData(EbxmlMessageId messageId, UTCTimestamp timestamp, EbxmlMessageId refToMessageId, UTCTimestamp timeToLive) {
        this.messageId = messageId;
        this.timestamp = timestamp;
        this.refToMessageId = refToMessageId;
        this.timeToLive = timeToLive;
    }

    public EbxmlMessageId getMessageId() { return messageId; }
    public void setMessageId(EbxmlMessageId messageId) { this.messageId = messageId; }

    public UTCTimestamp getTimestamp() { return timestamp; }
    public void setTimestamp(UTCTimestamp timestamp) { this.timestamp = timestamp; }

    public UTCTimestamp getTimeToLive() { return timeToLive; }
    public void setTimeToLive(UTCTimestamp timeToLive) { this.timeToLive = timeToLive; }
    /**
     * Requires a non-null timeToLive.
     */
    public boolean timeToLiveExpired() { return timeToLive.expired(); }

    public EbxmlMessageId getRefToMessageId() { return refToMessageId; }
    public void setRefToMessageId(EbxmlMessageId refToMessageId) { this.refToMessageId = refToMessageId; }
    /**
     * Wraps the string in a new EbxmlMessageId. Both setter forms replace any earlier value.
     */
    public void setRefToMessageId(String refToMessageIdStr) { this.refToMessageId = new EbxmlMessageId(refToMessageIdStr); }
}
