package nl.velretra.aims.common.ebxml;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.Vector;

import nl.velretra.aims.common.util.UTCTimestamp;

/**
 * The ebxml class <class>MessageHeader</class> represents the envelope in 
 * which an ebxml <Message> is sent.
 * This a *ANY TYPE* of ebxml message - including the response ones, Error
 * and Acknowledgement, which are derived, but "additional" classes.
 *
 */
public abstract class EbxmlMessageHeader
    implements Serializable
{
    /********************** Information about this object. **********************/
    protected String id = null;
    /**
     * The spec version that getVersion reports, shared by all headers.
     */
    public static final String version = "1.1";


    /****************************** ebxml Message Attributes **************************/
    protected EbxmlFromList fromList;
    protected EbxmlToList toList;
    /**
     * These defaults apply until changed. CPAId has only a protected setter, while service and
     * action have public ones.
     */
    protected String CPAId = "http://www.vendor.example/schemas/aims";
    protected String conversationId = null;
    protected String service = "urn:services:AIMS";
    protected String action = "SendMessage";
    protected EbxmlMessageData messageData;
    /**
     * Stays null unless setQualityOfServiceInfo is called.
     */
    protected EbxmlQualityOfServiceInfo qServiceInfo = null;
    protected String description = null;
    /**
     * Every constructor replaces this with an empty Vector, so addExtHeaderElement never meets
     * null.
     */
    protected Vector extHeaderElements = null;

    /**
     * New conversation: the ConversationId comes from the current time. The MessageId is built
     * from that ConversationId, so setConversationId must run before the MessageId is created.
     */
    protected EbxmlMessageHeader() {
        UTCTimestamp utcTimestamp = new UTCTimestamp();

        // Need to set ConversationId without SessionId/segment so this
        // variable is accessible.
        setConversationId(utcTimestamp);

        // Using MessageData map new EbxmlMessage* objects to this one.
        EbxmlMessageId messageId = new EbxmlMessageId(conversationId);

        // One timestamp feeds both the ConversationId and the message data, so the two agree.
        this.messageData = new MessageData(messageId, utcTimestamp);

        // createFromList and createToList also assign fromList and toList, so every header starts
        // with empty, writable lists.
        this.fromList = createFromList();
        this.toList = createToList();
        this.extHeaderElements = new Vector();
    }

    /**
     * Same as the no-argument constructor, plus a time-to-live on the message data.
     */
    protected EbxmlMessageHeader(UTCTimestamp timeToLive) {
        UTCTimestamp utcTimestamp = new UTCTimestamp();

        // Need to set ConversationId without SessionId/segment so this
        // variable is accessible.
        setConversationId(utcTimestamp);

        // Using MessageData map new EbxmlMessage* objects to this one.
        EbxmlMessageId messageId = new EbxmlMessageId(conversationId);

        this.messageData = new MessageData(messageId, utcTimestamp, timeToLive);

        this.fromList = createFromList();
        this.toList = createToList();
        this.extHeaderElements = new Vector();
    }

    /**
     * Reply header: the ConversationId is taken as given. The MessageId is built from it rather
     * than from a fresh timestamp.
     */
    protected EbxmlMessageHeader(String conversationId, EbxmlMessageId refToMessageId) {
        // Need to set ConversationId without SessionId/segment so this
        // variable is accessible.
        setConversationId(conversationId);

        // Using MessageData, map new EbxmlMessage* objects to this one.
        EbxmlMessageId messageId = new EbxmlMessageId(conversationId);
        // This timestamp only dates the message data and takes no part in either id.
        UTCTimestamp utcTimestamp = new UTCTimestamp();

        // Stores refToMessageId in the message data, and timeToLive stays null.
        this.messageData = new MessageData(messageId, utcTimestamp, refToMessageId);

        this.fromList = createFromList();
        this.toList = createToList();
        this.extHeaderElements = new Vector();
    }


    /**
     * Set this object's ebxml <id> element.  This is an optional attribute.
     * @param id String
     */
    public void setId(String id) { this.id = id; }

    /**
     * Get this object's ebxml <id> element.  This is an optional attribute.
     * @return String
     */
    public String getId() { return id; }

    /**
     * Get the version for this object which describes the version of this
     * ebxml specification this object meets.
     * @return String
     */
    public String getVersion() { return EbxmlMessageHeader.version; }

    /**
     * Creates a new <class>EbxmlFromList</class> object which extends <class>EbxmlAddressList</class>.
     * This should normally be used.
     * @return EbxmlFromList
     */
    public EbxmlFromList createFromList() { fromList = new EbxmlFromList(); return fromList; }

    /**
     * Creates a new <class>EbxmlFromList</class> object from the <class>EbxmlParty</class>s passed.
     * @return EbxmlFromList
     */
    public EbxmlFromList createFromList(EbxmlParty[] parties, String role, boolean readOnly) { fromList = new EbxmlFromList(parties, role, readOnly); return fromList; }

    /**
     * Creates a new <class>EbxmlFromList</class> object from the <class>EbxmlParty</class>s passed.
     * @return EbxmlFromList
     */
    public EbxmlFromList createFromList(EbxmlParty[] parties, boolean readOnly) { fromList = new EbxmlFromList(parties, readOnly); return fromList; }

    /**
     * Creates a new <class>EbxmlFromList</class> object from the <class>EbxmlParty</class>s passed.
     * @return EbxmlFromList
     */
    public EbxmlFromList createFromList(EbxmlParty[] parties) { fromList = new EbxmlFromList(parties); return fromList; }

    /**
     * Creates a new <class>EbxmlFromList</class> object from the <class>EbxmlParty</class>s passed.
     * @return EbxmlFromList
     */
    public EbxmlFromList createFromList(EbxmlParty[] parties, String role) { fromList = new EbxmlFromList(parties, role); return fromList; }

    /**
     * Creates a new <class>EbxmlFromList</class> object from the <class>EbxmlParty</class>s passed.
     * @return EbxmlFromList
     */
    public EbxmlFromList createFromList(ArrayList parties, String role) { fromList = new EbxmlFromList(parties, role); return fromList; }

    /**
     * Creates a new <class>EbxmlFromList</class> object from the <class>EbxmlParty</class>s passed.
     * @return EbxmlFromList
     */
    public EbxmlFromList createFromList(ArrayList parties) { fromList = new EbxmlFromList(parties); return fromList; }

    /**
     * Creates a new <class>EbxmlToList</class> object which extends <class>EbxmlAddressList</class>.
     * This should normally be used.
     * @return EbxmlToList
     */
    public EbxmlToList createToList() { toList = new EbxmlToList(); return toList; }

    /**
     * Creates a new <class>EbxmlToList</class> object from the <class>EbxmlParty</class>s passed.
     * @return EbxmlToList
     */
    public EbxmlToList createToList(EbxmlParty[] parties, String role, boolean readOnly) { toList = new EbxmlToList(parties, role, readOnly); return toList; }

    /**
     * Creates a new <class>EbxmlToList</class> object from the <class>EbxmlParty</class>s passed.
     * @return EbxmlToList
     */
    public EbxmlToList createToList(ArrayList parties, String role) { toList = new EbxmlToList(parties, role); return toList; }

    /**
     * Creates a new <class>EbxmlToList</class> object from the <class>EbxmlParty</class>s passed.
     * @return EbxmlToList
     */
    public EbxmlToList createToList(ArrayList parties) { toList = new EbxmlToList(parties); return toList; }

    /**
     * Creates a new <class>EbxmlToList</class> object from the <class>EbxmlParty</class>s passed.
     * @return EbxmlToList
     */
    public EbxmlToList createToList(EbxmlParty[] parties, String role) { toList = new EbxmlToList(parties, role); return toList; }

    /**
     * Creates a new <class>EbxmlToList</class> object from the <class>EbxmlParty</class>s passed.
     * @return EbxmlToList
     */
    public EbxmlToList createToList(EbxmlParty[] parties, boolean readOnly) { toList = new EbxmlToList(parties, readOnly); return toList; }

    /**
     * Creates a new <class>EbxmlToList</class> object from the <class>EbxmlParty</class>s passed.
     * @return EbxmlToList
     */
    public EbxmlToList createToList(EbxmlParty[] parties) { toList = new EbxmlToList(parties, false); return toList; }

    
    /**
     * Returns this object's instance of the <class>EbxmlFromList</class>.  All ebxml Message
     * headers MUST have at least one party in the list.
     * @return EbxmlFromList
     * @see nl.velretra.aims.common.ebxml.EbxmlFromList
     */
    public EbxmlFromList getEbxmlFromList() { return fromList; }

    /**
     * Returns this object's instance of the <class>EbxmlToList</class>.  All ebxml Message
     * headers MUST have at least one party in the list.
     * @return EbxmlToList
     * @see nl.velretra.aims.common.ebxml.EbxmlToList
     */
    public EbxmlToList getEbxmlToList() { return toList; }


    /**
     * Sets the CPAId.
     */
    protected void setCPAId(String CPAId) { this.CPAId = CPAId; }

    /**
     * Returns the CPAId.
     */
    public String getCPAId() { return CPAId; }


    /**
     * Sets the ConversationId to the Base64 encoding of the string form of
     * the given UTCTimestamp.
     * @param timestamp UTCTimestamp
     */
    public void setConversationId(UTCTimestamp timestamp) {
        // Base64-encodes the timestamp's string form, using the platform default charset. Every 3
        // bytes become 4 characters, so a 20-character timestamp gives a 28-character
        // ConversationId. The basic encoder never breaks its output into lines.
        this.conversationId = Base64.getEncoder().encodeToString(timestamp.toString().getBytes());
    }

    /**
     * Stored as given, with no encoding or checks.
     */
    public void setConversationId(String conversationId) { this.conversationId = conversationId; }

    /**
     * Gets the ConversationId for this ebxml Message.
     * @return String
     */
    public String getConversationId() { return conversationId; }


    /**
     * Accessors/Mutators for the ebxml <service> element.
     */
    public String getService() { return service; }
    public void setService(String service) { this.service = service; }


    /**
     * Accessors/Mutators for the ebxml <action> element.
     */
    public String getAction() { return action; }
    public void setAction(String action) { this.action = action; }


    /****************************** ebxml Message Data Attributes **************************/
    public EbxmlMessageData getEbxmlMessageData() { return messageData; }


    /**
     * Returns null unless setQualityOfServiceInfo has been called.
     */
    public EbxmlQualityOfServiceInfo getQualityOfServiceInfo() { return qServiceInfo; }
    public void setQualityOfServiceInfo(EbxmlQualityOfServiceInfo qServiceInfo) { this.qServiceInfo = qServiceInfo; }


    /**
     * Accessors/Mutators for the ebxml <Description> element.
     */
    public void setDescription(String description) { this.description = description; }
    public String getDescription() { return description; }


    /**
     * Methods for handling the binding of any header extensions that
     * may be supplied by an application over and above that of the
     * minimum version 1.1 of the Message Service Specification.
     * @param element EbxmlMessageHeaderElement
     */
    public void addExtHeaderElement(EbxmlMessageHeaderElement element) { extHeaderElements.add(element); }
    /**
     * The iterator runs over the live Vector. Adding an element while iterating makes the iterator
     * throw ConcurrentModificationException on its next use.
     */
    public Iterator getExtHeaderElements() { return extHeaderElements.iterator(); }
}
