package nl.velretra.aims.atricom.objects;

/**
 * MessageIn object which signifies a object received from the ATRiCOM server.
 */
public class MessageIn {

    /**
     * Type of incoming message.
     */
    private short msgType;

    /**
     * Constructor for internal use only.
     */
    protected MessageIn(final short msgType) {
        // The subclasses use type 1 for a message, 2 for a notify and 3 for a report.
        this.msgType = msgType;
    }

    public short getMsgType() {
        return this.msgType;
    }

    public void setMsgType(final short msgType) {
        this.msgType = msgType;
    }

    public String toString() {
        final StringBuffer s = new StringBuffer("MessageIn[");
        s.append("msgType=").append(this.msgType);
        return s.append(']').toString();
    }
}
