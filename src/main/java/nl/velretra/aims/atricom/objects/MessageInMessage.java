/*
 * Carries the fields of one message received from the server as a MessageIn of type 1:
 * identifiers, times and dates as strings, status and flag codes as shorts, an originator, a size,
 * and recipient and body part lists. The no-argument constructor leaves every scalar at null or 0
 * and creates empty lists, so a decoder can fill the object field by field through the setters.
 * getRecipientQtty and getBodyPartQtty count what the lists hold, while msgRecTotalQtty is a
 * separate stored value that nothing here compares with them. toString nests the superclass text
 * and the list texts into one line.
 */
package nl.velretra.aims.atricom.objects;

/**
 * Message received from the server.
 */
public class MessageInMessage extends MessageIn {

    /**
     * IpMsgId field.
     */
    private String ipMsgId;

    /**
     * MbxEntryTime field.
     */
    private String mbxEntryTime;

    /**
     * ApplicationInfo field.
     */
    private String applicationInfo;

    /**
     * AccessStatus field.
     */
    private short accessStatus;

    /**
     * ArchiveStatus field.
     */
    private short archiveStatus;

    /**
     * InReplyTo field.
     */
    private String inReplyTo;

    /**
     * Subject field.
     */
    private String subject;

    /**
     * Priority field.
     */
    private short priority;

    /**
     * Sensitivity field.
     */
    private short sensitivity;

    /**
     * ExpiryDate field.
     */
    private String expiryDate;

    /**
     * NotifyStatus field.
     */
    private short notifyStatus;

    /**
     * ReplyStatus field.
     */
    private short replyStatus;

    /**
     * EIT field.
     */
    private short eit;

    /**
     * Forwarders father list-id (if any).
     */
    private String fwdFatherListId;

    /**
     * Originator ORName field.
     */
    private ORName originator;

    /**
     * MsgSize field.
     */
    private long msgSize;

    /**
     * MsgRecTotalQtty field.
     */
    private short msgRecTotalQtty;

    /**
     * List of recipients.
     */
    private RecipientList recipientList;

    /**
     * List of body parts.
     */
    private BodyPartList bodyPartList;

    /**
     * Constructor. Construct an empty object to be used for receiving
     * information from the code.
     */
    public MessageInMessage() {
        // Type 1 marks a full message; MessageInNotify passes 2 and MessageInReport 3, so
        // getMsgType tells the subclasses apart unless setMsgType changes it.
        super((short) 1);

        // Init some things.
        this.ipMsgId = null;
        this.mbxEntryTime = null;
        this.applicationInfo = null;
        this.accessStatus = 0;
        this.archiveStatus = 0;
        this.inReplyTo = null;
        this.subject = null;
        this.priority = 0;
        this.sensitivity = 0;
        this.expiryDate = null;
        this.notifyStatus = 0;
        this.replyStatus = 0;
        this.eit = 0;
        this.fwdFatherListId = null;
        this.originator = null;
        this.msgRecTotalQtty = 0;
        this.msgSize = 0;
        // The lists start empty rather than null, so toString and the quantity getters work before
        // any setter runs.
        this.recipientList = new RecipientList();
        this.bodyPartList = new BodyPartList();
    }

    public short getAccessStatus() {
        return this.accessStatus;
    }

    public void setAccessStatus(final short accessStatus) {
        this.accessStatus = accessStatus;
    }

    public String getApplicationInfo() {
        return this.applicationInfo;
    }

    public void setApplicationInfo(final String applicationInfo) {
        this.applicationInfo = applicationInfo;
    }

    public short getArchiveStatus() {
        return this.archiveStatus;
    }

    public void setArchiveStatus(final short archiveStatus) {
        this.archiveStatus = archiveStatus;
    }

    /**
     * Returns the list object itself, so parts added through it become part of this message.
     */
    public BodyPartList getBodyPartList() {
        return this.bodyPartList;
    }

    /**
     * Replaces the whole list; a null list makes getBodyPartQtty return 0.
     */
    public void setBodyPartList(final BodyPartList bodyPartList) {
        this.bodyPartList = bodyPartList;
    }

    /**
     * Counts the parts currently stored, e.g. three added parts give 3; the result can never
     * exceed 8 because BodyPartList drops further parts.
     */
    public short getBodyPartQtty() {
        return (this.bodyPartList != null) ? this.bodyPartList.size()
            : (short) 0;
    }

    public short getEit() {
        return this.eit;
    }

    public void setEit(final short eit) {
        this.eit = eit;
    }

    public String getExpiryDate() {
        return this.expiryDate;
    }

    public void setExpiryDate(final String expiryDate) {
        this.expiryDate = expiryDate;
    }

    /**
     * Stays null unless a forwarder father list id is set.
     */
    public String getFwdFatherListId() {
        return this.fwdFatherListId;
    }

    public void setFwdFatherListId(final String fwdFatherListId) {
        this.fwdFatherListId = fwdFatherListId;
    }

    public String getInReplyTo() {
        return this.inReplyTo;
    }

    public void setInReplyTo(final String inReplyTo) {
        this.inReplyTo = inReplyTo;
    }

    public String getIpMsgId() {
        return this.ipMsgId;
    }

    public void setIpMsgId(final String ipMsgId) {
        this.ipMsgId = ipMsgId;
    }

    public String getMbxEntryTime() {
        return this.mbxEntryTime;
    }

    public void setMbxEntryTime(final String mbxEntryTime) {
        this.mbxEntryTime = mbxEntryTime;
    }

    /**
     * Stored as given and independent of getRecipientQtty, so it may differ from the number of
     * recipients actually in the list.
     */
    public short getMsgRecTotalQtty() {
        return this.msgRecTotalQtty;
    }

    public void setMsgRecTotalQtty(final short msgRecTotalQtty) {
        this.msgRecTotalQtty = msgRecTotalQtty;
    }

    public long getMsgSize() {
        return this.msgSize;
    }

    /**
     * The size is kept as a long, unlike the other numeric fields, which are shorts.
     */
    public void setMsgSize(final long msgSize) {
        this.msgSize = msgSize;
    }

    public short getNotifyStatus() {
        return this.notifyStatus;
    }

    public void setNotifyStatus(final short notifyStatus) {
        this.notifyStatus = notifyStatus;
    }

    /**
     * Null until set; toString prints it as "originator=[null]" in that case.
     */
    public ORName getOriginator() {
        return this.originator;
    }

    public void setOriginator(final ORName originator) {
        this.originator = originator;
    }

    public short getPriority() {
        return this.priority;
    }

    public void setPriority(final short priority) {
        this.priority = priority;
    }

    public String getSubject() {
        return this.subject;
    }

    public void setSubject(final String subject) {
        this.subject = subject;
    }

    public RecipientList getRecipientList() {
        return this.recipientList;
    }

    /**
     * Replaces the whole list; a null list makes getRecipientQtty return 0.
     */
    public void setRecipientList(final RecipientList recipientList) {
        this.recipientList = recipientList;
    }

    /**
     * Counts what the recipient list holds now, returning 0 when the list was set to null.
     */
    public short getRecipientQtty() {
        return (this.recipientList != null) ? this.recipientList.size()
            : (short) 0;
    }

    public short getReplyStatus() {
        return this.replyStatus;
    }

    public void setReplyStatus(final short replyStatus) {
        this.replyStatus = replyStatus;
    }

    public short getSensitivity() {
        return this.sensitivity;
    }

    public void setSensitivity(final short sensitivity) {
        this.sensitivity = sensitivity;
    }

    /**
     * super.toString is inserted right after the opening bracket, so output begins
     * "MessageInMessage[MessageIn[msgType=1],ipMsgId=null,..." for a fresh object.
     */
    public String toString() {
        final StringBuffer s = new StringBuffer("MessageInMessage[");
        s.append(super.toString());
        s.append(",ipMsgId=").append(this.ipMsgId);
        s.append(",mbxEntryTime=").append(this.mbxEntryTime);
        s.append(",applicationInfo=").append(this.applicationInfo);
        s.append(",accessStatus=").append(this.accessStatus);
        s.append(",archiveStatus=").append(this.archiveStatus);
        s.append(",inReplyTo=").append(this.inReplyTo);
        s.append(",subject=").append(this.subject);
        s.append(",priority=").append(this.priority);
        s.append(",sensitivity=").append(this.sensitivity);
        s.append(",expiryDate=").append(this.expiryDate);
        s.append(",notifyStatus=").append(this.notifyStatus);
        s.append(",replyStatus=").append(this.replyStatus);
        s.append(",eit=").append(this.eit);
        s.append(",fwdFatherListId=").append(this.fwdFatherListId);
        s.append(",originator=[").append(
            (this.originator != null) ? this.originator.toString() : "null")
            .append(']');
        s.append(",msgRecTotalQtty=").append(this.msgRecTotalQtty);
        s.append(",msgSize=").append(this.msgSize);
        s.append(",recipientList=[").append(this.recipientList.toString())
            .append(']');
        // A message with no parts shows "bodyPartList=[BodyPartList[]]", the list text wrapped in
        // an extra pair of brackets.
        s.append(",bodyPartList=[").append(this.bodyPartList.toString())
            .append(']');
        return s.append(']').toString();
    }
}
