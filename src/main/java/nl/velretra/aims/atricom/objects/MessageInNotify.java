/*
 * Holds a received notification as a MessageIn of type 2, with a header and an info object created
 * empty in the constructor; there are no setters, so callers fill both through the references the
 * getters return.
 */
package nl.velretra.aims.atricom.objects;

public class MessageInNotify extends MessageIn {

    private NotifyHeader header;

    private NotifyInfo info;

    public MessageInNotify() {
        super((short) 2);
        this.header = new NotifyHeader();
        this.info = new NotifyInfo();
    }

    public NotifyHeader getHeader() {
        return this.header;
    }

    public NotifyInfo getInfo() {
        return this.info;
    }

    public String toString() {
        final StringBuffer s = new StringBuffer("MessageInNotify[");
        s.append(super.toString());
        s.append(",header=[").append(this.header.toString()).append(']');
        s.append(",info=[").append(this.info.toString()).append(']');
        return s.append(']').toString();
    }
}
