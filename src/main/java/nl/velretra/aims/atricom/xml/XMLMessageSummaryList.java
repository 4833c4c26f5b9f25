/*
 * Converts a SOAP element that holds a MessageSummaryList child into a MessageSummaryList object,
 * passing each MessageSummary child to XMLMessageSummary.toObject and stopping once capacity
 * entries are converted.
 */
package nl.velretra.aims.atricom.xml;

import java.util.Iterator;

import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;

import nl.velretra.aims.atricom.objects.MessageSummaryList;
import nl.velretra.aims.common.soap.AIMSUtils;

public class XMLMessageSummaryList {

	public static MessageSummaryList toObject(SOAPEnvelope env, SOAPElement messageSummaryListXML, int capacity) throws SOAPException {

		SOAPElement messageSummaryListParentXML = AIMSUtils.getChild(env, messageSummaryListXML, "MessageSummaryList");
		// A missing wrapper element fails the whole conversion rather than yielding an empty list.
		if(messageSummaryListParentXML == null) {
			throw new SOAPException("missing MessageSummaryList element");
		}
		MessageSummaryList list = new MessageSummaryList(capacity);
		
		// Summaries are read from the wrapper element found above, not directly from
		// messageSummaryListXML.
		Iterator summaries = AIMSUtils.getChildren(env, messageSummaryListParentXML, "MessageSummary");
		
		// capacity caps how many summaries are converted, e.g. 3 converts at most the first 3, and 0
		// converts none.
		while(summaries.hasNext() && (capacity-- != 0)) {
			
			SOAPElement summary = (SOAPElement) summaries.next();
			list.addMessageSummary(XMLMessageSummary.toObject(env, summary));
		}
		
		return list;
	}
}
