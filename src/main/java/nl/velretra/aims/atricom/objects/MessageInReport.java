/*
 * Holds a received report as a MessageIn of type 3, with a header, a stored total notification
 * count and a list of notification infos; header and list are created in the constructor and
 * filled through the references the getters return.
 */
package nl.velretra.aims.atricom.objects;

public class MessageInReport extends MessageIn {

    private NotifyHeader header;

    private short msgNtfTotalQtty;

    private NotifyInfoList notifyList;

    public MessageInReport() {
        super((short) 3);
        this.header = new NotifyHeader();
        this.notifyList = new NotifyInfoList();
    }

    public NotifyHeader getHeader() {
        return this.header;
    }

    public NotifyInfoList getNotifyList() {
        return this.notifyList;
    }

    /**
     * Set separately from the list, so it can differ from getNotifyQtty, which counts the entries
     * the list holds now.
     */
    public short getMsgNtfTotalQtty() {
        return this.msgNtfTotalQtty;
    }

    public void setMsgNtfTotalQtty(final short msgNtfTotalQtty) {
        this.msgNtfTotalQtty = msgNtfTotalQtty;
    }

    public short getNotifyQtty() {
        return this.notifyList.size();
    }

    /**
     * Unlike the other MessageIn subclasses, the superclass text is not included, so the message
     * type does not appear in this output.
     */
    public String toString() {
        final StringBuffer s = new StringBuffer("MessageInReport[");
        s.append("header=[").append(this.header.toString()).append(']');
        s.append(",msgNtfTotalQtty=").append(this.msgNtfTotalQtty);
        s.append(",notifyList=[").append(this.notifyList.toString()).append(
            ']');
        return s.append(']').toString();
    }
}
