/*
 * Holds the header data of one message (ids, type, sender, recipient, size, entry time, subject,
 * list id and two string arrays) as a plain bean, and turns it into bytes and back with standard
 * Java object serialization. The static serialize writes an instance into a byte array, and
 * deSerialize reads such bytes back while resolving only this class, its subclasses, String and
 * String[]. Both methods log I/O failures instead of throwing them, so callers get null or a short
 * array rather than an exception.
 */
package nl.velretra.aims.common.vo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MessageVO implements Serializable
{
    /**
     * Java serialization compares this value on read, so bytes written with a different value fail
     * with InvalidClassException, which deSerialize logs before returning null.
     */
    private static final long serialVersionUID = 199876L;
    private String messageId = null;
    private String refToMessageId = null;
    private String messageType = null;
    private String sender = null;
    private String recipient = null;
    /**
     * Being primitive, this is written inline and never passes through the class check in
     * deSerialize.
     */
    private long messageSize = 0;
    private String entrytime = null;
    private String subject = null;
    private String listId = null;
    private String[] attachments = null;
    private String[] extensions = null;

    private static final Log LOG = LogFactory.getLog(MessageVO.class);


    public MessageVO()
    {
    }

    /**
     * Returns null when the bytes cannot be read; an empty array, for example, makes the
     * ObjectInputStream constructor throw EOFException, which is logged. Bytes from
     * serialize(null) also give null, because readObject returns the null reference and the cast
     * accepts it.
     */
    public static MessageVO deSerialize(byte[] value)
    {
        MessageVO obj = null;

        ByteArrayInputStream bais = null;
        ObjectInputStream    in = null;
        try
        {
            bais = new ByteArrayInputStream(value);
            in = new ObjectInputStream(bais)
            {
                protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
                {
                    Class<?> cl = super.resolveClass(desc);
                    // Each class named in the stream is checked here after normal resolution,
                    // which is why the array type String[] is listed apart from String; any other
                    // type, such as a collection held in a subclass field, makes readObject fail
                    // with InvalidClassException.
                    if (!MessageVO.class.isAssignableFrom(cl) && cl != String.class && cl != String[].class)
                    {
                        throw new InvalidClassException(desc.getName(), "Unexpected class in MessageVO stream");
                    }
                    return cl;
                }
            };
            obj = (MessageVO)in.readObject();
            in.close();
        }
        catch (IOException ex)
        {
            LOG.error(ex.getMessage(), ex);
        }
        catch (ClassNotFoundException ex)
        {
            LOG.error(ex.getMessage(), ex);
        }

        return obj;
    }

    public String[] getAttachments()
    {
        return attachments;
    }

    public String getEntrytime()
    {
        return entrytime;
    }

    public String[] getExtensions()
    {
        return extensions;
    }

    public String getListId()
    {
        return listId;
    }

    public String getMessageId()
    {
        return messageId;
    }

    public long getMessageSize()
    {
        return messageSize;
    }

    public String getMessageType()
    {
        return messageType;
    }

    public String getRecipient()
    {
        return recipient;
    }

    public String getRefToMessageId()
    {
        return refToMessageId;
    }

    public String getSender()
    {
        return sender;
    }

    public String getSubject()
    {
        return subject;
    }

    /**
     * A null argument is accepted and written as a null reference. If writing fails, the error is
     * logged and whatever bytes already reached the buffer are returned.
     */
    public static byte[] serialize(MessageVO obj)
    {
        ByteArrayOutputStream baos = null;
        ObjectOutputStream    out  = null;

        try
        {
            baos = new ByteArrayOutputStream();
            // The constructor writes the stream header into baos at once, and baos is assigned
            // first, so it is already set when the return line runs even if this constructor
            // throws.
            out = new ObjectOutputStream(baos);
            out.writeObject(obj);
            out.close();
        }
        catch (IOException ioe)
        {
            LOG.error(ioe.getMessage(), ioe);
        }

        return baos.toByteArray();
    }

    /**
     * Passes this object to the static serialize, so it has the same error handling.
     */
    public byte[] serialize()
    {
        return serialize(this);
    }

    public void setAttachments(String[] attachments)
    {
        this.attachments = attachments;
    }

    public void setEntrytime(String entrytime)
    {
        this.entrytime = entrytime;
    }

    public void setExtensions(String[] extensions)
    {
        this.extensions = extensions;
    }

    public void setListId(String listId)
    {
        this.listId = listId;
    }

    public void setMessageId(String messageId)
    {
        this.messageId = messageId;
    }

    public void setMessageSize(long messageSize)
    {
        this.messageSize = messageSize;
    }

    public void setMessageType(String messageType)
    {
        this.messageType = messageType;
    }

    public void setRecipient(String recipient)
    {
        this.recipient = recipient;
    }

    public void setRefToMessageId(String refToMessageId)
    {
        this.refToMessageId = refToMessageId;
    }

    public void setSender(String sender)
    {
        this.sender = sender;
    }

    public void setSubject(String subject)
    {
        this.subject = subject;
    }

    /**
     * Fields are appended with no separator and the two arrays are left out, so id 7 with no
     * reference gives messageId=7refToMessageId=null and so on.
     */
    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        sb.append("messageId="+messageId);
        sb.append("refToMessageId="+refToMessageId);
        sb.append("messageType="+messageType);
        sb.append("sender="+sender);
        sb.append("recipient="+recipient);
        sb.append("messageSize="+messageSize);
        sb.append("entrytime="+entrytime);
        sb.append("subject="+subject);
        sb.append("listId="+listId);

        return sb.toString();
    }

}
