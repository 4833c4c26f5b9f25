/*
 * Carries an ebXML error message's id and timestamp, held by the parent type, plus an optional id
 * of the message it refers to.
 */
package nl.velretra.aims.common.ebxml;

import nl.velretra.aims.common.util.UTCTimestamp;

/**
 * Holds an XML ErrorMessageData structure
 */
public class ErrorMessageData extends EbxmlMessageData {
    protected EbxmlMessageId refToMessageId;

    public ErrorMessageData(EbxmlMessageId messageId, UTCTimestamp timestamp, EbxmlMessageId refToMessageId) {
        super(messageId, timestamp);
        this.refToMessageId = refToMessageId;
    }
    /**
     * Leaves refToMessageId null, its field default.
     */
    public ErrorMessageData(EbxmlMessageId messageId, UTCTimestamp timestamp) {
        super(messageId, timestamp);
    }
}
