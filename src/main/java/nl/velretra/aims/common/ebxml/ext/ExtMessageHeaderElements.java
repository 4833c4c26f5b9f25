package nl.velretra.aims.common.ebxml.ext;

import java.io.Serializable;
import java.util.Iterator;

import javax.xml.soap.Name;
import javax.xml.soap.SOAPElement;

import nl.velretra.aims.common.ebxml.EbxmlException;
import nl.velretra.aims.common.ebxml.EbxmlMessageHeader;
import nl.velretra.aims.common.ebxml.EbxmlMessageHeaderElement;

/**
 *  Added message header elements, which are not defined by the ebXML specs.<p>
 *
 *  Use these helper methods for setting/getting custom header elements.<p>
 */
public class ExtMessageHeaderElements
    implements Serializable
{
    /**
     * On read, both the prefix and the URI must match. An element in NS_URI under any other prefix
     * is ignored.
     */
    public static final String NS_PREFIX = "ebext";
    public static final String NS_URI    = "http://schemas.example/schema/ebxml-ext";

    /**
     *  MessageType message header element
     */
    public static final String MSGTYPE           = "MessageType";

    /**
     *  "message" value for MessageType message header element
     */
    public static final String MSGTYPE_MESSAGE   = "message";

    /**
     *  "report" value for MessageType message header element
     */
    public static final String MSGTYPE_REPORT    = "report";

    /**
     *  "notify" value for MessageType message header element
     */
    public static final String MSGTYPE_NOTIFY    = "notify";

    /**
     *  Priority message header element
     */
    public static final String PRIORITY          = "Priority";

    /**
     *  "not urgent" value for Priority message header element
     */
    public static final String PRIORITY_NOTURGENT = "not urgent";

    /**
     *  "normal" value for Priority message header element
     */
    public static final String PRIORITY_NORMAL   = "normal";

    /**
     *  "urgent" value for Priority message header element
     */
    public static final String PRIORITY_URGENT   = "urgent";

    /**
     *  Sensitivity message header element
     */
    public static final String SENSITIVITY               = "Sensitivity";

    /**
     *  "not conf" value for Sensitivity message header element
     */
    public static final String SENSITIVITY_NOTCONFIDENTIAL = "not conf";

    /**
     *  "conf" value for Sensitivity message header element
     */
    public static final String SENSITIVITY_CONFIDENTIAL  = "conf";

    /**
     *  "personal" value for Sensitivity message header element
     */
    public static final String SENSITIVITY_PERSONAL      = "personal";

    /**
     *  "private" value for Sensitivity message header element
     */
    public static final String SENSITIVITY_PRIVATE       = "private";


    /**
     *  NotifyReq request header element
     *  <p>
     *  is a requested delivery notification
     */
    public static final String NOTIFYREQ         = "NotifyReq";

    /**
     *  "never" value for NotifyReq request header element
     */
    public final static String NOTIFYREQ_NEVER   = "never";

    /**
     *  "on error" value for NotifyReq request header element
     */
    public final static String NOTIFYREQ_ONERROR = "on error";

    /**
     *  "always" value for NotifyReq request header element
     */
    public final static String NOTIFYREQ_ALWAYS  = "always";

    /**
     *  ReportReq request header element
     *  <p>
     *  is a requested delivery report
     */
    public static final String REPORTREQ         = "ReportReq";

    /**
     *  "never" value for ReportReq request header element
     */
    public final static String REPORTREQ_NEVER   = "never";

    /**
     *  "on error" value for ReportReq request header element
     */
    public final static String REPORTREQ_ONERROR = "on error";

    /**
     *  "always" value for ReportReq request header element
     */
    public final static String REPORTREQ_ALWAYS  = "always";

    /**
     *  MessageSize message header element
     *  <p>
     *  the size of the message
     */
    public static final String MSGSIZE           = "MessageSize";

    //--------------------------------------------------------------------------

    /**
     *  Populates the MessageHeader object with the MessageHeader SOAP Header element.<p>
     *
     *  Takes all extension header elements from the SOAPElement and adds it to the
     *  EbxmlMessageHeader.<p>
     *
     *  Available extension header elements are defined in this class.
     */
    public static void populate(SOAPElement headerElement, EbxmlMessageHeader header)
    {
        // Null arguments are ignored silently, and nothing is added.
        if(headerElement == null || header == null)
            return;

        Iterator i = headerElement.getChildElements();

        while(i.hasNext())
        {
            Object child = i.next();
            // Text between the elements, such as the line breaks of formatted XML, is skipped.
            if(!(child instanceof SOAPElement))
                continue;
            SOAPElement element = (SOAPElement)child;

            Name name = element.getElementName();

            // Children outside this prefix and namespace are skipped, so standard ebXML header
            // children are not copied.
            if(NS_PREFIX.equals(name.getPrefix()) &&
               NS_URI.equals(name.getURI()))
            {
                // Only the text value is kept, and any nested child elements are dropped.
                header.addExtHeaderElement(createElement(name.getLocalName(), element.getValue()));
            }
        }
    }

    /**
     *  Adds a MessageType extension element with the supplied value to the
     *  supplied header.
     */
    public static void setMessageType(EbxmlMessageHeader header, String value)
    {
        // Every set* method appends and never replaces. A second call adds another element, and
        // the getters return the first match the header yields.
        header.addExtHeaderElement(createElement(MSGTYPE, value));
    }

    /**
     *  Gets the MessageType extension element from supplied header and gets its value.
     */
    public static String getMessageType(EbxmlMessageHeader header)
        throws EbxmlException
    {
        // Returns null if no MessageType element is present.
        return getValue(header, MSGTYPE);
    }

    /**
     *  Adds a Priority extension element with the supplied value to the
     *  supplied header.
     */
    public static void setPriority(EbxmlMessageHeader header, String value)
    {
        header.addExtHeaderElement(createElement(PRIORITY, value));
    }

    /**
     *  Gets the Priority extension element from supplied header and gets its value.
     *
     *  @return null if not set.
     */
    public static String getPriority(EbxmlMessageHeader header)
        throws EbxmlException
    {
        return getValue(header, PRIORITY);
    }

    /**
     *  Adds a Sensitivity extension element with the supplied value to the
     *  supplied header.
     */
    public static void setSensitivity(EbxmlMessageHeader header, String value)
    {
        header.addExtHeaderElement(createElement(SENSITIVITY, value));
    }

    /**
     *  Gets the Sensitivity extension element from supplied header and gets its value.
     *
     *  @return null if not set.
     */
    public static String getSensitivity(EbxmlMessageHeader header)
        throws EbxmlException
    {
        return getValue(header, SENSITIVITY);
    }

    /**
     *  Adds a NotifyReq extension element with the supplied value to the
     *  supplied header.
     */
    public static void setNotifyReq(EbxmlMessageHeader header, String value)
    {
        header.addExtHeaderElement(createElement(NOTIFYREQ, value));
    }

    /**
     *  Gets the NotifyReq extension element from supplied header and gets its value.
     *
     *  @return null if not set.
     */
    public static String getNotifyReq(EbxmlMessageHeader header)
        throws EbxmlException
    {
        return getValue(header, NOTIFYREQ);
    }

    /**
     *  Adds a ReportReq extension element with the supplied value to the
     *  supplied header.
     */
    public static void setReportReq(EbxmlMessageHeader header, String value)
    {
        header.addExtHeaderElement(createElement(REPORTREQ, value));
    }

    /**
     *  Gets the ReportReq extension element from supplied header and gets its value.
     *
     *  @return null if not set.
     */
    public static String getReportReq(EbxmlMessageHeader header)
        throws EbxmlException
    {
        return getValue(header, REPORTREQ);
    }

    /**
     *  Adds a MessageSize extension element with the supplied value to the
     *  supplied header.
     */
    public static void setMessageSize(EbxmlMessageHeader header, long size)
    {
        // Stored as decimal text, for example 1234 as "1234".
        header.addExtHeaderElement(createElement(MSGSIZE, Long.toString(size)));
    }

    /**
     *  Gets the MessageSize extension element from supplied header and gets its value.
     *
     *  @throws EbxmlException if not set or not numerical.
     */
    public static long getMessageSize(EbxmlMessageHeader header)
        throws EbxmlException
    {
        try
        {
            // A missing element gives null, and Long.parseLong(null) throws NumberFormatException.
            // So an absent size is also reported as non-numerical.
            return Long.parseLong(getValue(header, MSGSIZE));
        }
        catch(NumberFormatException nfe)
        {
            throw new EbxmlException("non-numerical value in MessageSize");
        }
    }

    //--------------------------------------------------------------------------

    private static String getValue(EbxmlMessageHeader header, String name)
        throws EbxmlException
    {
        EbxmlMessageHeaderElement element = getElement(header, name);
        // Returns null both when the element is absent and when it has no value.
        return element != null ? element.getValue() : null;
    }

    private static EbxmlMessageHeaderElement getElement(EbxmlMessageHeader header, String name)
    {
        Iterator i = header.getExtHeaderElements();

        while(i.hasNext())
        {
            EbxmlMessageHeaderElement element = (EbxmlMessageHeaderElement)i.next();

            // A match needs the local name, prefix and URI all equal. The comparison is
            // case-sensitive.
            if(element.getName().equals(name) &&
               element.getPrefix().equals(NS_PREFIX) &&
               element.getURI().equals(NS_URI))
            {
                return element;
            }
        }

        return null;
    }

    /**
     * Every created element carries NS_PREFIX and NS_URI, so getElement and populate can find it
     * again.
     */
    private static EbxmlMessageHeaderElement createElement(String name)
    {
        return new EbxmlMessageHeaderElement(name, NS_PREFIX, NS_URI);
    }

    private static EbxmlMessageHeaderElement createElement(String name, String value)
    {
        EbxmlMessageHeaderElement element = createElement(name);
        element.setValue(value);
        return element;
    }

    private static EbxmlMessageHeaderElement createElement(String name, SOAPElement value)
    {
        EbxmlMessageHeaderElement element = createElement(name);
        element.setValue(value);
        return element;
    }
}
