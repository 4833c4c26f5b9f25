/*
 * Converts a SOAP message-summary element into a MessageSummary object: the ListId child is read
 * first and is mandatory, then every child element is walked in document order and sent by local
 * name to a setter. Text values for message type, priority, sensitivity, notify and report are
 * mapped to short codes, message ids are shortened through MessageIdTranslation and cut to 14
 * characters, and the entry time is converted by Translation. Any unrecognised element name or
 * value aborts the whole conversion with a SOAPException, so a caller gets either a full summary
 * or none.
 */
package nl.velretra.aims.atricom.xml;

import java.util.Iterator;

import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;

import nl.velretra.aims.atricom.AtricomException;
import nl.velretra.aims.atricom.ServerConnector;
import nl.velretra.aims.atricom.ebxml.Translation;
import nl.velretra.aims.atricom.objects.MessageSummary;
import nl.velretra.aims.common.soap.AIMSUtils;
import nl.velretra.aims.common.util.MessageIdTranslation;

/**
 * XML web-method call (ghost) Object - holds relevant marshalling functionality to convert
 * XML SOAPEment-elements to message (list) summary java objects.
 * 
 * Maps IP values to Atricom internal ones.
 */
public class XMLMessageSummary {
    
    /**
     * @param envelope  parent constructing envelope.
     * @param element   XML containing MessageSummary element.
     * @return          corresponding MessageSummary object
     * @throws SOAPException on missing ListId, unknown elements or invalid values.
     */
    public static MessageSummary toObject(SOAPEnvelope envelope, SOAPElement element) throws SOAPException {
        // ListId is fetched before anything else so that a missing one fails before any object is
        // built; a null from getValue is rejected by the same check below.
        String listId = null;
        {
            SOAPElement listIdElem = AIMSUtils.getChild(envelope, element, "ListId");
            if (listIdElem!=null) {
                listId = listIdElem.getValue();
            }
        }
        if (listId==null) {
            throw new SOAPException("missing ListId element");
        }

        // Setters are called only for elements that occur, and a repeated element overwrites the
        // value set by its earlier occurrence.
        MessageSummary summary = new MessageSummary();
        summary.setListId(listId);

        // Children are visited in document order, so an unknown element that follows a valid
        // MessageId still fails the call after earlier setters have run on the discarded summary.
        for (
            Iterator childs = element.getChildElements();
            childs.hasNext();
        ) {
            Object child = childs.next();
            // Text between the elements, such as the line breaks of formatted XML, is skipped.
            if (!(child instanceof SOAPElement)) {
                continue;
            }
            SOAPElement selem = (SOAPElement)child;
            String ename = selem.getElementName().getLocalName();
            // ListId was already stored before the loop, so its occurrence here is accepted and
            // ignored.
            if ("ListId".equals(ename)) {
            } else if ("MessageId".equals(ename)) {
                // Convert from IP variety to AIMS format, truncated to max. 14 chars.
                String msgId = MessageIdTranslation.toShortId(selem.getValue());
                // Example: a short id of 20 characters keeps characters 1 to 14 and the last 6 are
                // dropped; ids of 14 characters or fewer pass unchanged.
                if (msgId.length()>14) {
                    String previousMsgId = msgId;
                    msgId = msgId.substring(0,14);
                    ServerConnector.log.debug(new StringBuffer("Trimming list messageId value to 14 chars: [")
                        .append(previousMsgId).append("] => [").append(msgId).append("]").toString());
                }
                summary.setIpMsgId(msgId);
            } else if ("MessageType".equals(ename)) {
                // Codes: message is 1, notify is 2, report is 3; matching is exact and
                // case-sensitive, so Message or a null value ends in the exception below.
                String msgtype = selem.getValue();
                if ("message".equals(msgtype)) {
                    summary.setMsgType((short) 1);
                } else if ("notify".equals(msgtype)) {
                    summary.setMsgType((short) 2);
                } else if ("report".equals(msgtype)) {
                    summary.setMsgType((short) 3);
                } else {
                    throw new SOAPException(new StringBuffer()
                        .append("unknown MessageType value [")
                        .append(msgtype)
                        .append("]").toString());
                }
            } else if ("MbxEntryTime".equals(ename)) {
                try {
                    // The AtricomException from the timestamp conversion is replaced by a
                    // SOAPException carrying the raw value, keeping SOAPException the only checked
                    // exception this method throws.
                    summary.setMbxEntryTime(Translation.toNet400Timestamp(selem.getValue()));
                } catch (AtricomException ae) {
                    throw new SOAPException(new StringBuffer()
                        .append("invalid MbxEntryTime value ")
                        .append("[").append(selem.getValue())
                        .append("]").toString());
                }
            } else if ("SurName".equals(ename)) {
                summary.setSurName(selem.getValue());
            } else if ("GivenName".equals(ename)) {
                summary.setGivenName(selem.getValue());
            } else if ("FreeFormName".equals(ename)) {
                summary.setFreeFormName(selem.getValue());
            } else if ("InReplyTo".equals(ename)) {
                // This first setInReplyTo stores the untrimmed short id; the call at the end of
                // this branch overwrites it with the value cut to 14 characters, so only the
                // trimmed one remains.
                summary.setInReplyTo(MessageIdTranslation.toShortId(selem.getValue()));

                String msgId = MessageIdTranslation.toShortId(selem.getValue());
                if (msgId.length()>14) {
                    String previousMsgId = msgId;
                    msgId = msgId.substring(0,14);
                    ServerConnector.log.debug(new StringBuffer("Trimming list InReplyTo value to 14 chars: [")
                        .append(previousMsgId).append("] => [").append(msgId).append("]").toString());
                }
                summary.setInReplyTo(msgId);

            } else if ("Subject".equals(ename)) {
                summary.setSubject(selem.getValue());
            } else if ("Priority".equals(ename)) {
                String priority = selem.getValue();
                // The codes do not follow the textual order: normal is 1, not urgent is 2, urgent
                // is 3.
                if ("not urgent".equals(priority)) {
                    summary.setPriority((short) 2);
                } else if ("normal".equals(priority)) {
                    summary.setPriority((short) 1);
                } else if ("urgent".equals(priority)) {
                    summary.setPriority((short) 3);
                } else {
                    throw new SOAPException(new StringBuffer()
                        .append("unknown Priority value [")
                        .append(priority)
                        .append("]").toString());
                }
            } else if ("Sensitivity".equals(ename)) {
                String sensitivity = selem.getValue();
                // Sensitivity codes run 1 to 4 in the order not conf, conf, personal, private.
                if ("not conf".equals(sensitivity)) {
                    summary.setSensitivity((short) 1);
                } else if ("conf".equals(sensitivity)) {
                    summary.setSensitivity((short) 2);
                } else if ("personal".equals(sensitivity)) {
                    summary.setSensitivity((short) 3);
                } else if ("private".equals(sensitivity)) {
                    summary.setSensitivity((short) 4);
                } else {
                    throw new SOAPException(new StringBuffer()
                        .append("unknown Sensitivity value [")
                        .append(sensitivity)
                        .append("]").toString());
                }
            } else if ("Notify".equals(ename)) {
                String notify = selem.getValue();
                // Notify and Report below share one mapping: never is 1, on error is 2, always is
                // 3.
                if ("never".equals(notify)) {
                    summary.setNotify((short) 1);
                } else if ("on error".equals(notify)) {
                    summary.setNotify((short) 2);
                } else if ("always".equals(notify)) {
                    summary.setNotify((short) 3);
                } else {
                    throw new SOAPException(new StringBuffer()
                        .append("unknown Notify value [")
                        .append(notify)
                        .append("]").toString());
                }
            } else if ("Report".equals(ename)) {
                String report = selem.getValue();
                if ("never".equals(report)) {
                    summary.setReport((short) 1);
                } else if ("on error".equals(report)) {
                    summary.setReport((short) 2);
                } else if ("always".equals(report)) {
                    summary.setReport((short) 3);
                } else {
                    throw new SOAPException(new StringBuffer()
                        .append("unknown Report value [")
                        .append(report)
                        .append("]").toString());
                }
            } else if ("MessageSize".equals(ename)) {
                String msize = selem.getValue();
                try {
                    // Long.parseLong accepts only an optional sign and decimal digits, so a value
                    // such as 1.5K, blank text or a null lands in the catch and is reported with
                    // the raw text, while a negative size such as -5 passes through.
                    summary.setMsgSize(Long.parseLong(msize));
                } catch (NumberFormatException nfe) {
                    throw new SOAPException(new StringBuffer()
                        .append("invalid MessageSize value ")
                        .append("[").append(msize)
                        .append("]").toString());
                }
            } else if (
                "ApplicationInfo".equals(ename)
                || "AccessStatus".equals(ename)
                || "ArchiveStatus".equals(ename)
                || "ExpiryDate".equals(ename)
                || "DefDeliveryDate".equals(ename)
                || "Reply".equals(ename)
                || "EIT".equals(ename)
                || "FwdFatherListId".equals(ename)
                || "BodyPartTypeList".equals(ename)
                || "NotifyType".equals(ename)
                || "RemoteDeliveryTime".equals(ename)
                || "ReasonCode".equals(ename)
                || "Diagnostic".equals(ename)
            ) {
                // Known elements, not used.
            } else {
                // Names are compared by local name only, so a namespace prefix does not matter,
                // but any name missing from the branches above, the ignored list included, fails
                // the whole conversion.
                throw new SOAPException(new StringBuffer()
                    .append("unknown element found [")
                    .append(ename)
                    .append("]").toString());
            }
        }

        // At this point ListId is always set, and every other field reflects only the elements
        // that were present.
        return summary;
    }

}
