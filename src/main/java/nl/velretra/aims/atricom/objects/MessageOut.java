/*
 * Collects the fields of a message to be sent: a free-form name, identifiers, subject and dates as
 * strings, priority, sensitivity and three request flags as shorts, plus recipient and body part
 * lists. It is not a MessageIn and carries no message type. The constructor sets every scalar to
 * null or 0 and creates empty lists; the lists have getters but no setters, so recipients and
 * parts are added through the returned references. toString prints all fields in declaration
 * order.
 */
package nl.velretra.aims.atricom.objects;

public class MessageOut {

    private String freeFormName;

    private String ipMsgId;

    private String inReplyTo;

    private String subject;

    private short priority;

    private short sensitivity;

    private String expireDate;

    private String defDeliveryDate;

    private short notifReq;

    private short reportReq;

    private short replyReq;

    private RecipientList recipientList;

    private BodyPartList bodyPartList;

    /**
     * Each new instance gets its own empty lists, so messages built one after another share no
     * recipients or parts.
     */
    public MessageOut() {
        this.freeFormName = null;
        this.ipMsgId = null;
        this.inReplyTo = null;
        this.subject = null;
        this.priority = 0;
        this.sensitivity = 0;
        this.expireDate = null;
        this.defDeliveryDate = null;
        this.notifReq = 0;
        this.reportReq = 0;
        this.replyReq = 0;
        this.recipientList = new RecipientList();
        this.bodyPartList = new BodyPartList();
    }

    public String getFreeFormName() {
        return this.freeFormName;
    }

    public void setFreeFormName(final String freeFormName) {
        this.freeFormName = freeFormName;
    }

    public void setIpMsgId(final String ipMsgId) {
        this.ipMsgId = ipMsgId;
    }

    public String getIpMsgId() {
        return this.ipMsgId;
    }

    public void setInReplyTo(final String inReplyTo) {
        this.inReplyTo = inReplyTo;
    }

    public String getInReplyTo() {
        return this.inReplyTo;
    }

    public void setSubject(final String subject) {
        this.subject = subject;
    }

    public String getSubject() {
        return this.subject;
    }

    /**
     * Priority, sensitivity and the request flags are stored as given, with no range check on the
     * short values.
     */
    public void setPriority(final short priority) {
        this.priority = priority;
    }

    public short getPriority() {
        return this.priority;
    }

    public void setSensitivity(final short sensitivity) {
        this.sensitivity = sensitivity;
    }

    public short getSensitivity() {
        return this.sensitivity;
    }

    /**
     * Dates are kept as strings and are not parsed or checked here.
     */
    public void setExpireDate(final String expireDate) {
        this.expireDate = expireDate;
    }

    public String getExpireDate() {
        return this.expireDate;
    }

    public void setDefDeliveryDate(final String defDeliveryDate) {
        this.defDeliveryDate = defDeliveryDate;
    }

    public String getDefDeliveryDate() {
        return this.defDeliveryDate;
    }

    public void setNotifReq(final short notifReq) {
        this.notifReq = notifReq;
    }

    public short getNotifReq() {
        return this.notifReq;
    }

    public void setReportReq(final short reportReq) {
        this.reportReq = reportReq;
    }

    public short getReportReq() {
        return this.reportReq;
    }

    public void setReplyReq(final short replyReq) {
        this.replyReq = replyReq;
    }

    public short getReplyReq() {
        return this.replyReq;
    }

    /**
     * Returns the list object itself; recipients added to it belong to this message.
     */
    public RecipientList getRecipientList() {
        return this.recipientList;
    }

    /**
     * Returns the list object itself; at most eight parts can be added, since BodyPartList drops
     * any beyond its capacity.
     */
    public BodyPartList getBodyPartList() {
        return this.bodyPartList;

    }

    /**
     * A fresh object prints
     * "MessageOut[freeFormName=null,ipMsgId=null,...,replyReq=0,recipientList=[...],bodyPartList=[BodyPartList[]]]",
     * each list text wrapped in an extra pair of brackets.
     */
    public String toString() {
        final StringBuffer s = new StringBuffer("MessageOut[");
        s.append("freeFormName=").append(this.freeFormName);
        s.append(",ipMsgId=").append(this.ipMsgId);
        s.append(",inReplyTo=").append(this.inReplyTo);
        s.append(",subject=").append(this.subject);
        s.append(",priority=").append(this.priority);
        s.append(",sensitivity=").append(this.sensitivity);
        s.append(",expireDate=").append(this.expireDate);
        s.append(",defDeliveryDate=").append(this.defDeliveryDate);
        s.append(",notifReq=").append(this.notifReq);
        s.append(",reportReq=").append(this.reportReq);
        s.append(",replyReq=").append(this.replyReq);
        s.append(",recipientList=[").append(this.recipientList.toString())
            .append(']');
        s.append(",bodyPartList=[").append(this.bodyPartList.toString())
            .append(']');
        return s.append(']').toString();
    }
}
