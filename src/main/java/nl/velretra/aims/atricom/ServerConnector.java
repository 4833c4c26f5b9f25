/*
 * Connects a client session to a remote mail server over SOAP on HTTP(S) and carries out its
 * mailbox operations: sending, listing, fetching, acknowledging and deleting messages, and
 * resolving aliases to form11 addresses. open must run first, because it loads configuration, sets
 * JVM-wide SSL system properties, builds the endpoint URL and the HTTP transport, and performs a
 * handshake; every other operation depends on the session and transport it stores. Each operation
 * builds a request, either as an ebXML message or as named text arguments, and sends it through
 * callServer, which turns HTTP failures into numeric error codes. Each reply is then checked with
 * checkResponse or translated into client objects. Received messages become message, notify or
 * report objects, with attachments written to disk, and alias lookups are kept in the cache from
 * AliasCache.getInstance across calls.
 */
package nl.velretra.aims.atricom;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Iterator;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.xml.soap.AttachmentPart;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;
import javax.xml.soap.SOAPPart;

import nl.velretra.aims.atricom.config.GlobalConfiguration;
import nl.velretra.aims.atricom.config.ProxyConfiguration;
import nl.velretra.aims.atricom.ebxml.Translation;
import nl.velretra.aims.atricom.logging.JournalLog;
import nl.velretra.aims.atricom.logging.JournalLogEventTypes;
import nl.velretra.aims.atricom.logging.LoggingOutputStream;
import nl.velretra.aims.atricom.objects.AliasCache;
import nl.velretra.aims.atricom.objects.BodyPart;
import nl.velretra.aims.atricom.objects.BodyPartList;
import nl.velretra.aims.atricom.objects.MessageIn;
import nl.velretra.aims.atricom.objects.MessageInMessage;
import nl.velretra.aims.atricom.objects.MessageInNotify;
import nl.velretra.aims.atricom.objects.MessageInReport;
import nl.velretra.aims.atricom.objects.MessageOut;
import nl.velretra.aims.atricom.objects.MessageSummary;
import nl.velretra.aims.atricom.objects.MessageSummaryList;
import nl.velretra.aims.atricom.objects.NotifyHeader;
import nl.velretra.aims.atricom.objects.NotifyInfo;
import nl.velretra.aims.atricom.objects.NotifyInfoList;
import nl.velretra.aims.atricom.objects.ORNameAlias;
import nl.velretra.aims.atricom.objects.ORNameForm11;
import nl.velretra.aims.atricom.objects.OpenSession;
import nl.velretra.aims.atricom.objects.Recipient;
import nl.velretra.aims.atricom.tool.SSL;
import nl.velretra.aims.atricom.transport.HTTPTransport;
import nl.velretra.aims.atricom.xml.XMLMessageSummaryList;
import nl.velretra.aims.common.ebxml.AcknowledgementMessage;
import nl.velretra.aims.common.ebxml.EbxmlAddressList;
import nl.velretra.aims.common.ebxml.EbxmlError;
import nl.velretra.aims.common.ebxml.EbxmlErrorList;
import nl.velretra.aims.common.ebxml.EbxmlException;
import nl.velretra.aims.common.ebxml.EbxmlMessage;
import nl.velretra.aims.common.ebxml.EbxmlMessageData;
import nl.velretra.aims.common.ebxml.EbxmlMessageFactory;
import nl.velretra.aims.common.ebxml.EbxmlMessageHeader;
import nl.velretra.aims.common.ebxml.EbxmlMessageId;
import nl.velretra.aims.common.ebxml.EbxmlPartyId;
import nl.velretra.aims.common.ebxml.ErrorMessage;
import nl.velretra.aims.common.ebxml.Message;
import nl.velretra.aims.common.ebxml.RecipientParty;
import nl.velretra.aims.common.ebxml.SenderParty;
import nl.velretra.aims.common.ebxml.ext.AddressInformation;
import nl.velretra.aims.common.ebxml.ext.DeliveryNotification;
import nl.velretra.aims.common.ebxml.ext.DeliveryRecipientInfo;
import nl.velretra.aims.common.ebxml.ext.DeliveryReport;
import nl.velretra.aims.common.ebxml.ext.ExtMessageHeaderElements;
import nl.velretra.aims.common.soap.AIMSSOAPElementFactory;
import nl.velretra.aims.common.soap.AIMSUtils;
import nl.velretra.aims.common.soap.SOAPUtils;
import nl.velretra.aims.common.soap.nasasoap.NASASOAPMessageFactory;
import nl.velretra.aims.common.util.IdGenerator;
import nl.velretra.aims.common.util.MessageIdTranslation;
import nl.velretra.aims.common.util.UTCTimestamp;

import org.apache.commons.httpclient.StatusLine;
import org.apache.log4j.Category;
import org.apache.log4j.Priority;

/**
 * Sets up connection to MTA server, sends and receives messages.
 * 
 */
public class ServerConnector implements JournalLogEventTypes {
    
    /** log4j logger. */
    public static final Category log = Category.getInstance("ServerConnector");
    
    /** journal log. */
    private static JournalLog journal = JournalLog.getInstance();
    
    /** default properties resourcebundle. */
    private static final String CONFIG_FILE = "atricom.properties";
    
    /** proxy properties file. */
    private static final String PROXY_FILE = "proxy.properties";
    
    /** truststore relative directory under atricom home directory. */
    private static final String TRUSTSTORE_DIR = new StringBuffer()
        .append(File.separator)
        .append("lib")
        .append(File.separator)
        .append("aimscerts").toString();    
    
    /** alias prefix denoting a userid alias. */
    private static final String USERID_PREFIX = "userid:";
    
    /** SOAP Request message factory. */
    private static final NASASOAPMessageFactory requestFactory = NASASOAPMessageFactory.newInstance();
    
    /** SOAP element factory. */
    private static final AIMSSOAPElementFactory elementFactory = AIMSSOAPElementFactory.newInstance();  
    
    /** instance of aimsopen which remembers dialog settings. */
    private OpenSession openSession;
    
    /** instance of alias cache. */
    private AliasCache aliasCache;
    
    /** global configuration parameter holder. */
    private GlobalConfiguration globalConfig;

    /** proxy configuration parameter holder. */
    private ProxyConfiguration proxyConfig;
    
    /** dialogstatus instance to indicate backgrounded jobs. */
    private DialogStatus dialogStatus;
    
    /** HTTP transport. */
    private HTTPTransport transport;    
        
    
    /**
     * ctor.
     */
    public ServerConnector() {
    	// The constructor makes no server contact. openSession and dialogStatus stay null until
    	// open runs, so updateStatus does nothing before then. Any operation that reads the
    	// session or the transport needs open to have run first.
    	openSession = null;
        dialogStatus = null;
    	aliasCache = AliasCache.getInstance();
        globalConfig = new GlobalConfiguration();
        proxyConfig = new ProxyConfiguration();
    }
    
    
    /**
     * Start session.
     * 
     * @param session session settings
     */
    public void open(OpenSession session) throws AtricomException {
        // The session is stored first because buildEndpointUrl and initializeHTTPTransport read it
        // later in this method. user.dir is also the directory that buildInterpersonalMessage
        // reports for attachments when no bodyPartPath is given.
        openSession = session;
        System.setProperty("user.dir", session.getWorkingDir());
        
        // note: load default properties before anything else, e.g. logging setup.
        globalConfig.load(CONFIG_FILE);
        
        // re-route STDERR/STDOUT to log4j, to trap eventual stacktraces writen by debuggers and jvm.
        if ("true".equals(globalConfig.getProperty("logSTDERR"))) {
            System.err.println("STDERR rerouting to log4j");
            // Replacing System.err affects the whole JVM. From here on, everything written to it
            // goes to the log4j category STDERR at DEBUG level, and autoflush makes each println
            // reach the logger at once. The notice before the swap goes to the old stream; the one
            // after goes through log4j.
            System.setErr(
                new PrintStream(
                    new LoggingOutputStream(
                        Category.getInstance("STDERR"),
                        Priority.DEBUG
                    ),
                    true
                )
            );
            System.err.println("STDERR rerouted to log4j");
        }
        if ("true".equals(globalConfig.getProperty("logSTDOUT"))) {
            System.out.println("STDOUT rerouting to log4j");
            // This applies the same JVM-wide rerouting to System.out, under the category STDOUT,
            // and only when the property is exactly the string true.
            System.setOut(
                new PrintStream(
                    new LoggingOutputStream(
                        Category.getInstance("STDOUT"),
                        Priority.DEBUG
                    ),
                    true
                )
            );
            System.out.println("STDOUT rerouted to log4j");
        }
        
        // Only logging value 1 enables the journal file, named adn400.log in the working
        // directory. Any other value disables the journal. The choice is announced on System.err,
        // which may already be routed to log4j by this point.
        if (session.getLogging() == 1) {
            String jnlLogFile = new StringBuffer()
                .append(session.getWorkingDir())
                .append(File.separator)
                .append("adn400.log").toString();
            journal.setLogfile(jnlLogFile);
            System.err.println("JNL logging enabled to " + jnlLogFile);
        } else {
            journal.disable();
            System.err.println("JNL logging disabled by user request");
        }
        journal.log("Java runtime version: " + System.getProperty("java.runtime.version"));
        // The dialog status is built from the caller's window handle and item id. If it cannot be
        // loaded, open goes on and only journals an error, so status updates become no-ops rather
        // than a failure.
        dialogStatus = new DialogStatus(session.getDialogHandle(), session.getDialogItemId());
        if (!dialogStatus.isActive()) {
            journal.log(JNL_ERROR_EVT, "Laden van dialogstatus.dll mislukt. Verversen van window niet mogelijk.");
        }
        
        // set SSL properties for HTTPS protocol support
        try {
            // The status text is sent before SSL setup, so the dialog shows progress even if
            // initialization fails. A failure aborts open and keeps the original exception as the
            // cause.
            updateStatus("Beveiligde verbinding wordt geinitialiseerd.");
            SSL.initSSL();
        } catch (AtricomException e) {
            throw new AtricomException("Unable to initialize SSL provider", e);
        }
        
        // load proxy configuration
        String[] searchPaths = new String[]{session.getWorkingDir(), session.getHomeDir(), session.getHomeDir() + File.separator + "lib"};
        // The proxy file is searched along the same paths later used for the client certificate:
        // working directory, home directory, then the home directory's lib subdirectory, in array
        // order.
        proxyConfig.load(PROXY_FILE, searchPaths);

        
        // try finding a valid .abc for user
        // set system default security (ssl) properties for basic or cert connection
        String bacFilename = null;
        try { 
            // Any error while searching is logged and swallowed. bacFilename then stays null, and
            // the session continues without a client certificate, using the basic endpoint
            // settings.
            bacFilename = SSL.findValidBAC(session, searchPaths);
        } catch (Exception e) {
            log.warn("Error while searching for " + session.getUser() + ".abc: " + e.getMessage());
            journal.log(JNL_ALARM_EVT, "Fout bij zoeken naar ABC: " + e.getMessage());
        }
        // This flag drives three later choices: the status text, whether the JSSE keystore
        // properties are set, and whether buildEndpointUrl uses the certificate or the basic
        // prefix and path.
        boolean useClientCertificate = (bacFilename != null);
        updateStatus(useClientCertificate ? "ABC gevonden" : "Geen ABC gevonden");
     
        if (useClientCertificate) {
            journal.log("ABC gevonden voor postbus-id " + session.getUser() + ": " + bacFilename);
        } else {
            journal.log("Geen ABC gevonden voor postbus-id " + session.getUser());
        }
        
        // jsse keystore properties for use with pkcs12 files, only set when a user certificate was found.
        if (useClientCertificate) {
            log.debug("Using client cert: " + bacFilename);
            // These JSSE properties apply to the whole JVM. They point at the found file as a
            // PKCS#12 keystore, unlocked with the session password, and are set only when a
            // certificate file was found.
            System.setProperty("javax.net.ssl.keyStore", bacFilename);
            System.setProperty("javax.net.ssl.keyStoreType", "pkcs12");
            System.setProperty("javax.net.ssl.keyStorePassword", session.getPassword());
        }
        // note: the trust store must always be set as well.
        File certFile = new File(session.getHomeDir() + TRUSTSTORE_DIR);
        // The truststore is required even without a client certificate. Its path is the home
        // directory followed by separator, lib, separator, aimscerts, and if it is missing, open
        // fails before any network call.
        if (!certFile.exists()) {
            throw new AtricomException("truststore not found as " + certFile.getAbsolutePath());
        }
        log.debug("Using truststore: " + certFile.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStore", certFile.getAbsolutePath());
        
        // build 400 server url
        String endpoint = buildEndpointUrl(useClientCertificate);
        // By this point the endpoint already reflects the IP mapping and the choice between the
        // certificate and the basic URL parts.
        journal.log("URL van server: " + endpoint);
        
        // initialize http transport
        initializeHTTPTransport(endpoint);
        
        // extend user-agent with jvm info
        transport.setUserAgent(session.getVersion() + " (JRE " + System.getProperty("java.runtime.version") + ")");

        // handshake by resolving the session user
        updateStatus("Opzetten verbinding met server" + (transport.usingProxy() ? " (via Proxy)" : "") + ".");
        try {
            // The handshake is the first server call and checks that credentials, SSL and proxy
            // work. A null (not found) result still counts as success. A failure keeps the code
            // callServer gave it: 25 for refused credentials, 24 for an unreachable server or
            // endpoint. The resolved sender is cached, so sendMessage usually reuses it without
            // another call.
            resolveUserId(session.getUser());
        } catch (AtricomException e) {
            // The status is updated before wrapping so the dialog shows the failure. The cause
            // chain keeps the code from callServer for the caller.
            updateStatus("Contact met server mislukt!");
            throw new AtricomException("Can't handshake", e);
        }
        // open completes only after the handshake call has succeeded.
        updateStatus("Contact met server gelukt.");
    }

    
    /**
     * Stops session.
     */
    public void close() throws AtricomException {
        // close only updates the dialog status. It sends no request and resets none of the
        // transport, the session or the system properties set in open.
        updateStatus("Verbinding met server wordt gesloten.");
    }

    /** Counter for sent messages in status messages. */
    private int sendCount = 1;

    /**
     * Send message.
     *
     * @param messageOut message to send
     */
    public void sendMessage(MessageOut messageOut) throws AtricomException {
        // The counter increases before any work is done, so a failed send still uses up its
        // number. If call one throws, the next call still shows #2.
        updateStatus("Verzenden bericht #" + Integer.toString(sendCount++) + ": " + messageOut.getIpMsgId());
        
        Message message;
        SOAPMessage response;
        
        // build ebxml request
        try {
            // The ebXML message is built in memory first, and any EbxmlException or SOAPException
            // raised while building it is wrapped below as an AtricomException.
            message = EbxmlMessageFactory.getMessageFactory().createMessage();            
            EbxmlMessageHeader messageHeader = message.getEbxmlMessageHeader();
            EbxmlMessageData messageData = messageHeader.getEbxmlMessageData();
            
            // An acknowledgement is requested because the reply is expected to be an
            // AcknowledgementMessage; any other reply type is treated as a failure further down.
            message.setAckRequested(true);
            // The client's short message id is turned into the long form used on the wire.
            // getMessage applies toShortId to received ids, which is the reverse direction.
            String messageId = MessageIdTranslation.toLongId(messageOut.getIpMsgId());
            messageData.setMessageId(new EbxmlMessageId(messageId));
            log.info("set messageId " + messageId);
            
            // action is always SendMessage; the description carries the message subject.
            messageHeader.setService("urn:services:AIMS");
            messageHeader.setAction("SendMessage");
            // A null or empty subject leaves the description unset. buildInterpersonalMessage
            // reads the description back as the subject of received messages.
            if ((messageOut.getSubject() != null) && (messageOut.getSubject().length() != 0)) {
                messageHeader.setDescription(messageOut.getSubject());
            }
            messageData.setTimestamp(new UTCTimestamp());
            // A reference id is set only for a non-empty in-reply-to value, and it is passed on as
            // given, without toLongId.
            if ((messageOut.getInReplyTo() != null) && (messageOut.getInReplyTo().length() != 0)) {
                messageData.setRefToMessageId(new EbxmlMessageId(messageOut.getInReplyTo()));
            }
            
            // The message type code is always 1 here. Report and notify requests, priority and
            // sensitivity are translated from client codes into ebXML header values.
            ExtMessageHeaderElements.setMessageType(messageHeader, Translation.toEbxmlMessageType((short) 1));
            ExtMessageHeaderElements.setReportReq(messageHeader, Translation.toEbxmlReportReq(messageOut.getReportReq()));
            ExtMessageHeaderElements.setNotifyReq(messageHeader, Translation.toEbxmlNotifyReq(messageOut.getNotifReq()));            
            ExtMessageHeaderElements.setPriority(messageHeader, Translation.toEbxmlPriority(messageOut.getPriority()));
            ExtMessageHeaderElements.setSensitivity(messageHeader, Translation.toEbxmlSensitivity(messageOut.getSensitivity()));
                
            // create from-addresslist
            ORNameForm11 sender = resolveUserId(openSession.getUser());
            // The sender normally comes from the alias cache filled during open's handshake, so no
            // extra server call is made. A null result aborts with code 7.
            if (sender == null) {
                // this check shouldn't be needed.
                throw new AtricomException("unable to resolve sender userid to form11", (short) 7);
            }
            // The free-form name is set on the resolved form11 object before it is translated into
            // the sender party.
            sender.setFreeFormName(messageOut.getFreeFormName());
            EbxmlAddressList originators = messageHeader.createFromList();
            SenderParty senderParty = Translation.toEbxmlSenderParty(sender);
            originators.addEbxmlParty(senderParty);
            log.debug("added originator [" + senderParty.getPartyId().getValue() + "]");
            
            // create to-addresslist
            EbxmlAddressList recipients = messageHeader.createToList();
            // The recipient count is read once, and recipients are added to the to-list in list
            // order.
            int recipientCount = messageOut.getRecipientList().size();
            for (int i = 0; i < recipientCount; i++) {
                Recipient recipient = messageOut.getRecipientList().getRecipient(i);
                // Alias recipients are resolved one at a time before sending. A failure or a null
                // result aborts the whole send with code 7. A resolved alias replaces the name in
                // the caller's recipient list, so that list is changed even if the send fails
                // later.
                if (recipient.getORName() instanceof ORNameAlias) {
                    ORNameForm11 form11 = null;

                    // prevalidate any alias addresses.
                    try {
                        form11 = resolveAlias(((ORNameAlias) recipient.getORName()).getAlias());
                    } catch (AtricomException ae) {
                        throw new AtricomException("unable to resolve alias to form11 in SendMessage", ae, (short) 7);
                    }
                    if (form11 == null) {
                        throw new AtricomException("unable to resolve alias to form11 in SendMessage", (short) 7);
                    }
                    recipient.setORName(form11);
                }
                RecipientParty recipientParty = Translation.toEbxmlRecipientParty(recipient);
                recipients.addEbxmlParty(recipientParty);
                log.debug("added recipient [" + recipientParty.getPartyId().getValue() + "]");
            }
            
            // attach bodyparts
            long messageSize = 0;
            // Each body part must name a local file that exists and is readable. The byte lengths
            // are summed for the size header, so files of 1200 and 800 bytes give 2000.
            int bodyPartCount = messageOut.getBodyPartList().size();
            for (int i = 0; i < bodyPartCount; i++) {
                BodyPart bodyPart = messageOut.getBodyPartList().getBodyPart(i);

                File file = new File(bodyPart.getFileName());
                if (!file.exists() || !file.canRead()) {
                    // this check shouldn't be needed.
                    throw new AtricomException("bodypart [" + bodyPart.getFileName() + "] does not exist");
                }
                messageSize += file.length();

                // use java activation framework filedatasource/datahandler
                FileDataSource dataSource = new FileDataSource(file);
                // The DataHandler reads through FileDataSource, so the file content is read when
                // the SOAP message is written, not at this point.
                DataHandler handler = new DataHandler(dataSource);

                AttachmentPart ap = message.createAttachmentPart(handler);
                // Content ids are numbered from 1 in list order (cid:bodypart1, cid:bodypart2, and
                // so on). The content location carries the absolute local path of the file.
                ap.setContentId("cid:bodypart" + Integer.toString(i + 1));
                ap.setContentLocation(file.getAbsolutePath());
                message.addAttachmentPart(ap);

                log.debug("added attachment [" + file.getAbsolutePath() + "]");
            }
            // The size is set only after all attachments have been added, so it covers every body
            // part.
            ExtMessageHeaderElements.setMessageSize(messageHeader, messageSize);
        } catch (EbxmlException ee) {
            throw new AtricomException("can't create ebxml message", ee);
        } catch (SOAPException se) {
            throw new AtricomException("can't create ebxml soap message", se);
        }
        
        // send it
        try {
            // The SOAP form is created only now, after all headers and attachments are in place.
            SOAPMessage request = message.toSOAP();            
            logSoapMessage("request", request);
            journal.log("Sending message to server");
            // Failures from callServer are not caught here, so their error codes, such as 24 or
            // 25, reach the caller unchanged.
            response = callServer(request);
            logSoapMessage("response", response);
        } catch (EbxmlException ee) {
            throw new AtricomException("can't create ebxml message", ee);
        } catch (SOAPException se) {
            throw new AtricomException("can't send ebxml message", se);
        }
        
        // A missing response counts as a failure, even though the transport raised no error.
        if (response == null) {
            throw new AtricomException("no SendMessage response");
        }
        
        // translate response
        try {
            // The SOAP reply is parsed back into an ebXML object to decide between acknowledgement
            // and error.
            EbxmlMessage ebxmlresponse = EbxmlMessageFactory.getMessageFactory().toEbxml(response);
            if (ebxmlresponse == null) {
                throw new AtricomException("unable to parse SendMessage response as ebxml");
            }
            // Only an acknowledgement counts as success, and in that case the method returns
            // normally.
            if (ebxmlresponse instanceof AcknowledgementMessage) { 
                log.info("message [" + messageOut.getIpMsgId() + "] successfully sent");
            } else if (ebxmlresponse instanceof ErrorMessage) {
                // Each error is formatted as code, severity and text, and errors are joined with
                // commas. Two errors give error=c1/severity=s1/msg=m1,error=c2/severity=s2/msg=m2.
                StringBuffer errorList = new StringBuffer();
                ErrorMessage error = (ErrorMessage) ebxmlresponse;
                
                // collect all errors.
                EbxmlErrorList ebxmlErrorList = error.getEbxmlErrorList();
                ArrayList errors = ebxmlErrorList.getList();
                int n = errors.size();
                for (int i = 0; i < n; i++) {
                    if (i != 0) {
                        errorList.append(',');
                    }
                    EbxmlError e = (EbxmlError) errors.get(i);
                    errorList.append("error=");
                    errorList.append(e.getErrorCode());
                    errorList.append('/');
                    errorList.append("severity=");
                    errorList.append(e.getSeverity());
                    errorList.append('/');
                    errorList.append("msg=");
                    errorList.append(e.getErrorMessage());
                }
                throw new AtricomException("received ebxml error as SendMessage response, errors=[" + errorList.toString() + "]");
            } else {
                // Any other ebXML type, for example a plain Message, is also refused.
                throw new AtricomException("response to SendMessage unsupported ebxml message");
            }
        } catch (EbxmlException ee) {
            // Parse failures are reported without the original exception as a cause.
            throw new AtricomException("no valid ebxml response to SendMessage");
        } catch (SOAPException se) {
            throw new AtricomException("no valid ebxml response to SendMessage");
        }
    }
        
    
    /**
     * Acknowledge Get Message.
     * 
     * @param listId listid
     * @param message received message, cleaned up when acknowledging fails
     * @return void. It is a transactional error when it fails.
     */    
    public void ackGetMessage(String listId, MessageIn message) throws AtricomException {       
        
        // The request is built once and sent again unchanged on each retry.
        SOAPMessage request = null;
        
        // create request
        try {
            SOAPElement[] arguments = new SOAPElement[1];
            arguments[0] = elementFactory.createTextNodeElement("ListId", listId);
            request = createRequest("AckGetMessage", arguments);
        } catch (SOAPException se) {
            throw new AtricomException("can't create 'AckGetMessage' request", se);
        }
        logSoapMessage("request", request);

        // try 3 times
        int attempt = 1;
        // At most three attempts are made, with 2000 ms pauses between them, so the worst case
        // adds 4 seconds of waiting plus three calls. A null response, a transport failure and a
        // non-OK result all count as failed attempts.
        int maxTries = 3;
        
        while (attempt <= maxTries) {
            journal.log("Sending 'AckGetMessage' request for listId=" + listId + " to server");
            
            try {
                SOAPMessage response = callServer(request);
                if (response == null) {
                    throw new AtricomException("no 'AckGetMessage' response");
                }
                logSoapMessage("response", response);
                checkResponse(response);
            } catch (AtricomException ae) {
                // Only on the final failure are the received message's stored attachment files
                // deleted through cleanupReceivedMessage, and then the last exception is rethrown
                // unchanged.
                if (attempt == maxTries) {
                    journal.error("Unable to acknowledge received message. Tried " + maxTries + " times.");
                    cleanupReceivedMessage(message);
                    throw ae;
                }
                journal.log("Failed to send 'AckGetMessage' request. Retrying.");
                try {
                    Thread.sleep(2000L);
                } catch (InterruptedException ie) {
                    // ignored, retry right away
                }
                attempt++;
                continue;
            }
            // The loop ends on the first attempt that passes checkResponse.
            break; // ok
        }
    }    
    
    
    /** Counter for received messages in status messages. */
    private int getCount = 1;

    /**
     * Get next message. Returns either a MessageInMessage, MessageInNotify or MessageInReport.
     * Plugin is responsible for application-specific handling of 400-errors,
     * such as invalid attachments.
     *
     * @param listId listId
     * @param bodyPartPath prefix for any attachments to be placed, or <code>null</code> for the
     * current directory.
     * @return received message
     */    
    public MessageIn getMessage(String listId, String bodyPartPath) throws AtricomException {
        // The receive counter advances before the request, so failed fetches still use up a
        // number.
        updateStatus("Ontvang bericht #" + Integer.toString(getCount++));
        
        MessageIn messageIn = null;
        SOAPMessage response = null;
        
        // create request
        try {
            SOAPElement[] arguments = new SOAPElement[2];
            arguments[0] = elementFactory.createTextNodeElement("ListId", listId);
            // auto-acknowledge is disabled, acknowledgement is left to the client.
            arguments[1] = elementFactory.createTextNodeElement("Acknowledge", "client");
            
            // GetMessage is sent with client acknowledgement, so after a successful fetch the
            // caller must call ackGetMessage with the same listId.
            SOAPMessage request = createRequest("GetMessage", arguments);
            logSoapMessage("request", request);
            journal.log("Sending 'GetMessage' request to server");
            response = callServer(request);
            logSoapMessage("response", response);
        } catch (SOAPException e) {
            throw new AtricomException("can't call GetMessage", e);
        }
        
        // The reply can be either an ebXML message or an AIMS Response element. A Response always
        // makes this method fail: checkResponse throws for an error result, and the explicit throw
        // covers the rest.
        if (response == null) {
            throw new AtricomException("no GetMessage response");
        }

        // check if the response contains a 400-response instead of an ebxml message.
        if (hasResponseElement(response)) {
            // examine result.
            checkResponse(response);
            // if result wasn't an error, still treat it as a protocol violation...
            throw new AtricomException("caught non-error AIMS Response on GetMessage");
        }
        
        // get the ebxml message.
        Message message;
        // By here the body holds no Response element, so the reply is parsed as ebXML.
        try {
            EbxmlMessage ebxmlmessage = EbxmlMessageFactory.getMessageFactory().toEbxml(response);
            // Any ebXML type other than Message is rejected with an EbxmlException, so the catch
            // below wraps it the same way as a parse failure.
            if (!(ebxmlmessage instanceof Message)) {
                throw new EbxmlException("only expecting Message type, not " + ebxmlmessage.getClass().getName());
            }
            message = (Message) ebxmlmessage;
        } catch (EbxmlException ee) {
            throw new AtricomException("invalid ebxml message response on GetMessage", ee);
        } catch (SOAPException se) {
            throw new AtricomException("invalid ebxml message response on GetMessage", se);
        }

        // create the correct message type
        try {
            EbxmlMessageHeader messageHeader = message.getEbxmlMessageHeader();
            String messageType;
            try {
                // The message type comes from an extension header element, and a missing or
                // unreadable value aborts the fetch.
                messageType = ExtMessageHeaderElements.getMessageType(messageHeader);
            } catch (EbxmlException se) {
                throw new AtricomException("unable to get message type from ebxml response on GetMessage", se);
            }

            // Dispatch is on the exact strings message, notify and report. Any failure, including
            // an unknown type, is wrapped once more, so the caller gets a two-level cause chain.
            if ("message".equals(messageType)) {
                messageIn = buildInterpersonalMessage(message, bodyPartPath);
                log.debug("Received Interpersonal message");
            } else if ("notify".equals(messageType)) {
                messageIn = buildNotifyMessage(message);
                log.debug("Received Notify message");
            } else if ("report".equals(messageType)) {
                messageIn = buildReportMessage(message);
                log.debug("Received Report message");
            } else {
                throw new AtricomException("invalid ebxml message type in response on GetMessage");
            }
        } catch (AtricomException ae) {
            throw new AtricomException("unsuccessfull response on GetMessage", ae);
        }
       
        // Attachments of an interpersonal message are already on disk at this point, and their
        // paths are in the returned body part list.
        log.debug("messageIn=" + messageIn);
        return messageIn;
    } 
        
    
    /** Counter for deleted messages in status messages. */
    private int deleteCount = 1;

    /**
     * Deletes a message.
     * 
     * @param listId listId
     * @return void. It is a transactional error when it fails.
     */    
    public void deleteMessage(String listId) throws AtricomException {
        // The delete counter also advances whether or not the call succeeds.
        updateStatus("Bericht #" + Integer.toString(deleteCount++) + " wordt verwijderd.");
        SOAPMessage response = null;
        
        try {
            SOAPElement[] arguments = new SOAPElement[1];
            arguments[0] = elementFactory.createTextNodeElement("ListId", listId);
        
            // DeleteMessage takes only the listId argument.
            SOAPMessage request = createRequest("DeleteMessage", arguments);
            logSoapMessage("request", request);
            journal.log("Sending 'DeleteMessage' request to server");
            response = callServer(request);
            logSoapMessage("response", response);
        } catch (SOAPException e) {
            throw new AtricomException("can't call DeleteMessage", e);
        }
        
        // A missing response is an error, since a delete cannot be confirmed without one.
        if (response == null) {
            throw new AtricomException("no DeleteMessage response");
        }
        
        try {
            // checkResponse gives code 5 for ERR_NO_SUCH_MESSAGE and ERR_INVALID_ATTRIBUTE. That
            // code stays in the cause of the wrapping exception.
            checkResponse(response);
        } catch (AtricomException e) {
            throw new AtricomException("unsuccessfull response on DeleteMessage", e);
        }
    }
    

    /**
     * Resolves a userid.
     *
     * @param userId UID
     * @return orform11, or <code>null</code> if not found.
     */
    public ORNameForm11 resolveUserId(String userId) throws AtricomException {
        // A user id is resolved as an ordinary alias with a prefix, so user abc becomes userid:abc
        // and goes through the same cache and server call.
        return resolveAlias(USERID_PREFIX + userId);
    }
    

    /**
     * Resolves an (auto/user)alias.
     *
     * @param alias full alias
     * @return orform11, or <code>null</code> if not found.
     */
    public ORNameForm11 resolveAlias(String alias) throws AtricomException {
    	// A cache hit skips the server entirely. This is why sendMessage usually resolves the
    	// sender without a network call after open.
    	if (aliasCache.hasAlias(alias)) {
            log.debug("alias cache hit for '" + alias + "'");
            return aliasCache.getAlias(alias);
    	}
            
        ORNameForm11 form11 = null;        
        SOAPMessage response = null;

        try {
            SOAPElement[] arguments = new SOAPElement[1];
            arguments[0] = elementFactory.createTextNodeElement("Alias", alias);
        
            SOAPMessage request = createRequest("ResolveAlias", arguments);        
            logSoapMessage("request", request);
            journal.log("Sending 'ResolveAlias' request to server");
            // A transport failure here carries callServer's code, which lets open's handshake tell
            // refused credentials from an unreachable server.
            response = callServer(request);
            logSoapMessage("response", response);
        } catch (SOAPException e) {
            throw new AtricomException("can't call ResolveAlias", e);
        }
        
        if (response == null) {
            throw new AtricomException("no ResolveAlias response");
        }
        
        try {
            // A not-found answer comes back from parseForm11Response as null, not as an exception.
            form11 = parseForm11Response(response);
        } catch (AtricomException e) {
            throw new AtricomException("unsuccessfull response on ResolveAlias", e);
        }
        
        // The result is stored even when it is null.
        aliasCache.setAlias(alias, form11);
        
        return form11;
    }
            
    
    /** Counter for inbox requests in status messages. */
    private int inboxCount = 1;
    
    /**
     * Lists inbox messages.
     * 
     * @param filter filter
     * @param previousListId null or empty value, otherwise 'after' listId
     * @param list bucket with capacity() maximum number of elements
     * @return void, it is a transactional error when it fails.
     */
    public void listInbox(String filter, String previousListId, MessageSummaryList list) throws AtricomException {
        // A null or empty previousListId marks the first page and restarts the dot counter.
        if (previousListId == null || previousListId.length() == 0) {
            inboxCount = 1;
        }
        StringBuffer msg = new StringBuffer("Berichtlijst wordt opgevraagd ");
        // The number of dots grows by one per page: the first page shows one dot and the third
        // page shows three.
        for (int i=0; i < inboxCount; i++) { msg.append('.'); }
        updateStatus(msg.toString());
        inboxCount++;
         
        // send request
        SOAPMessage response = null;
        try {
            SOAPElement[] arguments = new SOAPElement[3];
            arguments[0] = elementFactory.createTextNodeElement("Filter", filter);
            // The page size asked of the server is the capacity of the caller's list.
            arguments[1] = elementFactory.createTextNodeElement("MsgQtty", Integer.toString(list.capacity()));
            // SAAJ takes no null text: a null previousListId goes out empty, which also means the
            // first page.
            arguments[2] = elementFactory.createTextNodeElement("PreviousListId", previousListId == null ? "" : previousListId);
                
            // The three arguments go out as Filter, MsgQtty and PreviousListId, in that order.
            SOAPMessage request = createRequest("ListInbox", arguments);
            logSoapMessage("request", request);
            journal.log("Sending 'ListInbox' request to server");
            response = callServer(request);
            logSoapMessage("response", response);
        } catch (SOAPException e) {
            throw new AtricomException("can't call ListInbox", e);
        }
                
        if (response == null) {
            throw new AtricomException("no ListInbox response");
        }

        try {
            // Summaries are appended to the caller's list without clearing it first.
            parseInboxResponse(response, list);
        } catch (AtricomException e) {
            throw new AtricomException("unsuccessfull response on ListInbox", e);
        }
        
        // sanity check: the last returned listId must differ from the requested listId.
        if (previousListId != null && list.size() != 0) {
            MessageSummary lastInList = list.getMessageSummary(list.size() - 1);
            if (previousListId.equals(lastInList.getListId())) {
                list.clear(); // purge all elements
                log.warn("Paranoid sanity checking: found infinite loop in listinbox results, " +
                    "returning with empty list. Probable cause: server implementation not completed.");
            }
        }
    }
        
    
    /**
     * Call server.
     */
    private SOAPMessage callServer(SOAPMessage request) throws AtricomException {
        SOAPMessage response = null;
        
        try {
            // Any SOAPException from the transport is turned into an AtricomException whose code
            // depends on the HTTP status of the failed call.
            response = transport.call(request);
        } catch (SOAPException se) {
            // map the HTTP status of the failed call to an error code.
            StatusLine statusline = transport.getStatusLine();
            // A missing status line means no HTTP response arrived at all, which gets code 24.
            if (statusline == null) {
                throw new AtricomException("HTTP server/proxy unreachable", se, (short) 24);    
            }
            // 401 and 407 give code 25, 404 gives 24 and 500 gives 0. Any other status, such as
            // 403, is thrown without an explicit code.
            int status = statusline.getStatusCode();
            if (status == 401) {
                throw new AtricomException("authentication failure", se, (short) 25);
            } else if (status == 500) {
                throw new AtricomException("internal server error", se, (short) 0);
            } else if (status == 404) {
                throw new AtricomException("invalid endpoint", se, (short) 24);
            } else if (status == 407) {
                // 407s are treated as authentication errors.
                throw new AtricomException("proxy authentication failure", se, (short) 25);
            }
            throw new AtricomException("unsuccesfull response from server", se);
        } finally {
            // The finally block runs after both success and failure, so the status line of every
            // call is journaled, and also logged when debug is on.
            StatusLine statusline = transport.getStatusLine();
            String logMessage = (statusline == null) ? "HTTP server response: n/a (HTTP server/proxy unreachable)" : "HTTP server response: " + statusline.toString();
            if (log.isDebugEnabled()) {
                log.debug(logMessage);
            }
            journal.log(logMessage);
        }
        
        // A successful call may still return null, which each caller checks on its own.
        return response;
    }
    
    
    /**
     * Determine if the received message contains a 400-Response element instead of an ebxml 
     * message. This will be true for any transport errors as well as 400-transaction errors.
     * 
     * @param message soap response
     * @return false if there is no Response element.
     */
    private boolean hasResponseElement(SOAPMessage message) throws AtricomException {
        try {
            SOAPPart sp = message.getSOAPPart();
            SOAPEnvelope se = sp.getEnvelope();
            SOAPBody sb = se.getBody();
            // Only the presence of a Response child of the body is tested; its result value is not
            // read here.
            SOAPElement root = AIMSUtils.getNasaChild(se, sb, "Response");
            return (root != null);
        } catch (SOAPException se) {
            // A SOAP error while reading the envelope is reported as a missing Response element.
            throw new AtricomException("no Response element in SOAP body", se);
        }
    }

    
    /** 
     * Parse generic AIMS response, and return root element (directly after body element).
     * Throws AtricomException when an error (or null result= attribute) is found.
     *
     * @param message soap response
     * @return root element
     */
    private SOAPElement checkResponse(SOAPMessage message) throws AtricomException {
        // checkResponse either returns the Response element or throws; it never returns null.
        SOAPElement element = null;
        
        // find the <ns:response result="OK"> element.
        try {
            SOAPPart sp = message.getSOAPPart();
            SOAPEnvelope se = sp.getEnvelope();
            SOAPBody sb = se.getBody();
            element = AIMSUtils.getNasaChild(se, sb, "Response");
            
            if (element == null) {
                throw new AtricomException("no Response element");
            }
        
            // The result attribute decides the outcome, and a missing attribute is itself an
            // error.
            String result = element.getAttributeValue(se.createName("result"));
            
            if (result == null) {
                throw new AtricomException("no result attribute");
            }
            
            // These two results get code 5, which the client can tell apart from other server
            // errors.
            if ("ERR_NO_SUCH_MESSAGE".equals(result) ||
                    "ERR_INVALID_ATTRIBUTE".equals(result)) {
                throw new AtricomException("error resultcode [" + result + "]", (short) 5); 
            }
            
            // not-found on alias is ok.
            if (!"OK".equals(result) && 
                    !"ERR_ALIAS_NOT_FOUND".equals(result)) {
                // Every result other than OK and ERR_ALIAS_NOT_FOUND fails without an explicit
                // code. ERR_ALIAS_NOT_FOUND passes so resolveAlias can report not found as null.
                throw new AtricomException("error resultcode [" + result + "]"); 
            }
            
            // The element is returned so callers can read their payload children under it.
            return element;
        } catch (SOAPException e) {
            throw new AtricomException("soap error", e);
        }
    }
    
    
    /**
     * Parse a form11 response and returns an orname.
     *
     * @param message soap response
     * @return orname or <code>null</code> if not found
     */
    private ORNameForm11 parseForm11Response(SOAPMessage message) throws AtricomException {
        ORNameForm11 form11 = null;
        
        try {
            // Error results throw from checkResponse. ERR_ALIAS_NOT_FOUND passes through, so not
            // found is shown by the element value checked below.
            SOAPElement element = checkResponse(message);
            if (element == null) {
                log.debug("Translated ERR_ALIAS_NOT_FOUND to 'form11=null'");
                return null;
            }

            // find the <ns:ORNameForm11> element
            SOAPElement form11Element = AIMSUtils.getChild(message.getSOAPPart().getEnvelope(), element, 
                    "ORNameForm11");

            // A missing ORNameForm11 element is an error, while a present but empty one means not
            // found.
            if (form11Element == null) {
                throw new AtricomException("no ORNameForm11 element in response");
            }

            // an empty value means not found; otherwise it must be form11
            String hash = form11Element.getValue();
            // An empty or null value yields null, which resolveAlias caches and returns as not
            // found.
            if ((hash == null) || (hash.length() == 0)) {
                form11 = null;
            } else {
                // The value is decoded as address information, and it must decode and be in
                // form11. Any other form aborts the lookup.
                AddressInformation info = AddressInformation.decode(hash);

                if ((info == null) || !info.isForm11()) {
                    throw new AtricomException("address information is not set or not form11");
                }
                // The cast relies on the isForm11 check just above.
                form11 = (ORNameForm11) Translation.toORName(info);
            }
            
            return form11;
        } catch (SOAPException e) {
            throw new AtricomException("error parsing orname", e);
        }
    }
    
    
    /**
     * Parse result of a listinbox.
     *
     * @param message soap reponse
     * @param list bucket
     */
    private void parseInboxResponse(SOAPMessage message, MessageSummaryList list) throws AtricomException {
       
        try {
            // checkResponse runs first, so an error result never reaches the summary parsing.
            SOAPElement root = checkResponse(message);
            
            // The parser is given the list capacity, so it is asked for no more summaries than the
            // caller's list can hold.
            MessageSummaryList receivedList = XMLMessageSummaryList.toObject(message.getSOAPPart().getEnvelope(), root, list.capacity());       
            int n = receivedList.size();
            for (int i = 0; i < n; i++) {
                MessageSummary summary = receivedList.getMessageSummary(i);
                // Each parsed summary is copied into the caller's list in server order.
                list.addMessageSummary(summary);
                if (log.isDebugEnabled()) {
                    log.debug("inbox contains message:\n" + summary.toString());
                }
            }
        } catch (SOAPException e) {
            throw new AtricomException("error parsing list inbox", e);
        }        
    }
    
    
    /**
     * Build interpersonal messages.
     *
     * @param ebxmlmessage received ebxml message
     * @param bodyPartPath prefix for stored attachments, or <code>null</code>
     */
    private MessageInMessage buildInterpersonalMessage(Message ebxmlmessage, String bodyPartPath) throws AtricomException {
        // The received ebXML header is mapped onto a new client message, reversing the
        // translations that sendMessage applies.
        MessageInMessage message = new MessageInMessage();
        
        EbxmlMessageHeader header = ebxmlmessage.getEbxmlMessageHeader();
        EbxmlMessageData data = header.getEbxmlMessageData();
        if (data.getMessageId() != null) {
            // The long wire id becomes the short client id. A missing id leaves the message id
            // unset.
            message.setIpMsgId(MessageIdTranslation.toShortId(data.getMessageId().toString()));
        }
        // The ebXML timestamp becomes the mailbox entry time.
        message.setMbxEntryTime(Translation.toNet400Timestamp(data.getTimestamp()));
        if (data.getRefToMessageId() != null) {
            message.setInReplyTo(MessageIdTranslation.toShortId(data.getRefToMessageId().toString()));
            
        }
        // The description becomes the subject, mirroring sendMessage.
        message.setSubject(header.getDescription());        
        try {
            // Priority, sensitivity and size come from extension header elements, and an
            // EbxmlException here fails the whole fetch.
            message.setPriority(Translation.toNet400Priority(ExtMessageHeaderElements.getPriority(header)));
            message.setSensitivity(Translation.toNet400Sensitivity(ExtMessageHeaderElements.getSensitivity(header)));
            message.setMsgSize(ExtMessageHeaderElements.getMessageSize(header));
        } catch (EbxmlException ee) {
            throw new AtricomException("unable to translate ebXML values to Net400", ee);
        }
        
        // originator
        ArrayList originators = header.getEbxmlFromList().getEbxmlParties();
        // only the first originator is used.
        SenderParty originator = (SenderParty) originators.get(0);
        // Only the first originator is used, so the from-list must have at least one party.
        message.setOriginator(Translation.toORName(originator.getPartyId()));
       
        // recipients
        ArrayList recipients = header.getEbxmlToList().getEbxmlParties();
        int rcptCount = recipients.size();
        // At most 20 recipients are kept. With 23, the warning reports 3 dropped and the first 20
        // are added.
        if (rcptCount > 20) {
            log.warn("Too many recipients found (" + Integer.toString(rcptCount) + " > " + Integer.toString(20) + "), stripping last " + Integer.toString(rcptCount - 20) + " recipient(s)");
            rcptCount = 20;
        }
        for (int i = 0; i < rcptCount; i++) {
            RecipientParty recipient = (RecipientParty) recipients.get(i);
            EbxmlPartyId partyId = recipient.getPartyId();
            message.getRecipientList().addRecipient(Translation.toRecipient(partyId));
        }
        
       	// The log shows where attachments will go: user.dir when no path is given, otherwise the
       	// given prefix.
       	if (bodyPartPath == null) {
            log.info("Storing any attachments in '" + System.getProperty("user.dir") + "' (cwd)");
    	} else {
            log.info("Storing any attachments in '" + bodyPartPath + "'");
    	}

        // Attachments are first copied into a list so they can be counted and indexed.
        Iterator iAttachments = ebxmlmessage.getAttachments();
        if (iAttachments.hasNext()) {
            ArrayList attachments = new ArrayList();
            while (iAttachments.hasNext()) {
                    attachments.add(iAttachments.next());
            }

            int attachmentCount = attachments.size();
            // At most 8 attachments are stored. With 10, the last 2 are dropped.
            if (attachmentCount > 8) {
            	log.warn("Too many attachments found (" + Integer.toString(attachmentCount) + " > " + Integer.toString(8) + "), stripping last " + Integer.toString(attachmentCount - 8) + " attachment(s)");
            	attachmentCount = 8;
            }

            // generate unique filenames
            String[] filenames = new String[attachmentCount];
            String prefix = null;

            // Names are an 8-character prefix drawn from digits and capital letters plus a
            // three-digit suffix. With prefix P and bodyPartPath in/, the names are in/P.001 to
            // in/P.008. The path is prepended as-is, so it needs its own trailing separator.
            while (prefix == null) {
                prefix = IdGenerator.generate(8, "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ");
                for (int i = 1; i <= attachmentCount; i++) {
                    String suffix;
                    if (i < 10) {
                        suffix = ".00" + i;
                    } else if (i < 100) {
                        suffix = ".0" + i;
                    } else {
                        suffix = "." + i;
                    }
                    String filename = prefix + suffix;
                    // check if it exists. if our filename happens to exist already we'll have to
                    // retry all over again.
                    if (bodyPartPath != null) {
                        filename = bodyPartPath + filename;
                    }
                    File file = new File(filename);
                    // If any candidate name already exists, the whole prefix is discarded and the
                    // loop starts again, so all attachments of one message share a single prefix.
                    if (file.exists()) {
                        prefix = null;
                        break;
                    }
                    filenames[i - 1] = filename;
                }
            }

            // the actual storing of the attachments
            for (int i = 0; i < attachmentCount; i++) {
                // Attachment i is written to the file name reserved for it at index i.
                AttachmentPart attachment = (AttachmentPart) attachments.get(i);
                File file = new File(filenames[i]);
                try (FileOutputStream fos = new FileOutputStream(file)) {
                    attachment.getDataHandler().writeTo(fos);
                } catch (Exception e) {
                    // When writing fails, the files already written for earlier attachments are
                    // deleted before the exception is thrown.
                    for (int j = 0; j < i; j++) {
                        try {
                            (new File(filenames[j])).delete();
                        } catch (Exception e2) {
                            // nothing to do here
                        }
                    }
                    throw new AtricomException("can't create out attachment " + (i+1) + "/" + attachmentCount + " named [" + filenames[i] + "]", e);
                }
                // Each stored file is recorded as a body part of type 2, in attachment order;
                // cleanupReceivedMessage later deletes these same paths.
                BodyPart bodypart = new BodyPart();
                bodypart.setFileName(filenames[i]);
                bodypart.setType((short) 2);
                message.getBodyPartList().addBodyPart(bodypart);
            }
        }

        // The returned message holds only the stored attachments, at most 8.
        return message;
    }
    
    
    /**
     * Builds a notify type message.
     *
     * @param ebxmlmessage received ebxml message
     */
    private MessageInNotify buildNotifyMessage(Message ebxmlmessage) throws AtricomException {
        DeliveryNotification deliveryNotification;
        try {
            // The delivery notification is decoded from the ebXML message, and a failure aborts
            // the fetch.
            deliveryNotification = DeliveryNotification.toNotification(ebxmlmessage);
        } catch (EbxmlException ee) {
            throw new AtricomException("can't create Notification", ee);
        }
        
        try {
            // The first attachment is read only to log the raw notification; a SOAPException while
            // reading it is ignored.
            Iterator iAttachments = ebxmlmessage.getAttachments();
            AttachmentPart ap = (AttachmentPart) iAttachments.next();
            log.debug("DeliveryNotification = [" + (String) ap.getContent() + "]");
        } catch (SOAPException e) {
            // only for logging
        }
        
        MessageInNotify notify = new MessageInNotify();
        NotifyHeader notifyHeader = notify.getHeader();
        NotifyInfo notifyInfo = notify.getInfo();
        
        // dig up data from ebxml header
        EbxmlMessageData data = ebxmlmessage.getEbxmlMessageHeader().getEbxmlMessageData();
        // Header time and id are taken from the ebXML data, and a missing id becomes an empty
        // string.
        notifyHeader.setMbxEntryTime(Translation.toNet400Timestamp(data.getTimestamp()));
        notifyHeader.setIpMsgId(data.getMessageId() == null ? "" : MessageIdTranslation.toShortId(data.getMessageId().toString()));
        
        // dig up data from deliveryNotification itself
        DeliveryRecipientInfo info = deliveryNotification.getDeliveryInfo();
        // Notify type 1 means delivered and 2 means not delivered.
        notifyInfo.setNotifyType(info.isDelivered() ? (short) 1 : (short) 2);
        notifyInfo.setORName(Translation.toORName(info.getRecipient()));
        notifyInfo.setRemoteDeliveryTime(Translation.toNet400Timestamp(info.getDeliveryTime()));
        // The reason code and diagnostic are filled in only for non-delivery.
        if (!info.isDelivered()) {
            notifyInfo.setReasonCode(info.getX400Reason());
            notifyInfo.setDiagnostic(info.getX400Diagnostic());
        }
        return notify;
    }
    
    
    /**
     * Builds a report type message.
     *
     * @param ebxmlmessage received ebxml message
     */
    private MessageInReport buildReportMessage(Message ebxmlmessage) throws AtricomException {
        DeliveryReport deliveryInfo;
        try {
            // A report is decoded the same way as a notification, but it may hold several
            // recipient entries.
            deliveryInfo = DeliveryReport.toReport(ebxmlmessage);
        } catch (EbxmlException ee) {
            throw new AtricomException("can't create Report", ee);
        }
        
        try {
            Iterator iAttachments = ebxmlmessage.getAttachments();
            AttachmentPart ap = (AttachmentPart) iAttachments.next();
            // The first attachment is logged for debug only, just as in buildNotifyMessage.
            log.debug("DeliveryReport = [" + (String) ap.getContent() + "]");
        } catch (SOAPException e) {
            // only for logging
        }
        
        MessageInReport report = new MessageInReport();
        NotifyHeader reportHeader = report.getHeader();
        NotifyInfoList infoList = report.getNotifyList();
        
        // dig up data from ebxml header
        EbxmlMessageData data = ebxmlmessage.getEbxmlMessageHeader().getEbxmlMessageData();
        reportHeader.setMbxEntryTime(Translation.toNet400Timestamp(data.getTimestamp()));
        // Header time and id are filled in the same way as for notifications.
        reportHeader.setIpMsgId(data.getMessageId() == null ? "" : MessageIdTranslation.toShortId(data.getMessageId().toString()));
                        
        // digest delivery recipient info
        Iterator i = deliveryInfo.listIterator();
        // Each recipient entry becomes one NotifyInfo, in iterator order, using the same type 1 or
        // 2 mapping as notifications.
        while (i.hasNext()) {
            DeliveryRecipientInfo info = (DeliveryRecipientInfo) i.next();
            NotifyInfo notifyInfo = new NotifyInfo();
            notifyInfo.setNotifyType(info.isDelivered() ? (short) 1 : (short) 2);
            notifyInfo.setORName(Translation.toORName(info.getRecipient()));
            notifyInfo.setRemoteDeliveryTime(Translation.toNet400Timestamp(info.getDeliveryTime()));
            if (!info.isDelivered()) {
                notifyInfo.setReasonCode(info.getX400Reason());
                notifyInfo.setDiagnostic(info.getX400Diagnostic());
            } 
            infoList.addNotifyInfo(notifyInfo);
        }
        return report;
    }


    /**
     * Cleanup any received attachments.
     *
     * @param messageIn suspect
     */
    protected void cleanupReceivedMessage(MessageIn messageIn) {
        // Only interpersonal messages have stored attachment files; notify and report messages are
        // left alone.
        if (!(messageIn instanceof MessageInMessage)) {
            return;
        }
        
        MessageInMessage message = (MessageInMessage) messageIn;
        BodyPartList bpList = message.getBodyPartList();
        int n = bpList.size();
        for (int i = 0; i < n; i++) {
            BodyPart bp = bpList.getBodyPart(i);
            File file = new File(bp.getFileName());
            // A failed delete only logs a warning, and the loop goes on with the remaining files.
            if (!file.delete()) {
                log.warn("Unable to remove bodypart " + (i+1) + "/" + n + ": " + file.getAbsolutePath());
            }
        }
    }
    
    
    /**
     * Constructs endpoint URL based on open parameters.
     */
    private String buildEndpointUrl(boolean useClientCert) {
        // the server name may be translated via the configured IP mapping.
        String server = openSession.getServer();
        // A configured IP mapping can replace the server name, and the replacement is journaled.
        String mapped = globalConfig.getIPMappingValue(server);        
        if (mapped != null) {
            journal.log("Translatie serveradres: '" + server + "' => '" + mapped + "'");
            server = mapped;
        }
        // A server value starting with a digit is journaled as a possible IP address. SSL may then
        // fail because the certificate name may not match.
        if (Character.isDigit(server.charAt(0))) {
            journal.log("Opgegeven serveradres is mogelijk een IP adres. SSL communicatie kan falen.");
        }
        
        StringBuffer url = new StringBuffer();
        // The URL is prefix + server + ':' + port + path, with the prefix and path taken from the
        // certificate or the basic settings. For example, prefix P, server S, port 8443 and path Q
        // give PS:8443Q.
        url.append(useClientCert ? globalConfig.getCertEndpointPrefix() : globalConfig.getBasicEndpointPrefix());
        url.append(server);
        url.append(':');
        url.append(openSession.getPortNb());
        url.append(useClientCert ? globalConfig.getCertEndpointPath() : globalConfig.getBasicEndpointPath());
        return url.toString();
    }
    
    
    /**
     * Dump any current soap message to the log4j logger.
     *
     * @param type label printed with SOAP message
     * @param message to dump, or null
     */
    private void logSoapMessage(String type, SOAPMessage message) {
        // The SOAP message is serialized only when debug logging is on, so there is no cost
        // otherwise. A null message is logged as null.
        if (log.isDebugEnabled()) {
            StringBuffer s = new StringBuffer();
            s.append(type);
            s.append(" = [");
            String xml = "null";
            if (message != null) {
                try {
                    // A serialization failure is logged as a fixed text rather than thrown, so
                    // logging never breaks a call.
                    xml = SOAPUtils.toString(message.getSOAPPart().getContent());
                } catch (SOAPException e) {
                    xml = "error, unable to transform";
                }
            }
            s.append(xml);
            s.append("]");
            log.debug(s.toString());
        }
    }
    
    
    /**
     * Construct a SOAP request message.
     *
     * @param action 400-legacy action element name, such as GetMessage.
     * @param parameters array containing SOAPElement(s) denoting the input arguments.
     * @return SOAPMessage soap request message.
     */
    private SOAPMessage createRequest(String action, SOAPElement[] parameters) throws SOAPException {        
        // Each request is a named action with its ordered text arguments, and aims is passed as
        // the first argument.
        return requestFactory.createRequestMessage("aims", action, parameters);
    }
    
    
    /**
     * Update dialogstatus.dll with a status message.
     *
     * @param msg status message
     */
    private void updateStatus(String msg) {
        // This does nothing until open has created the dialog status.
        if (dialogStatus != null) {
            dialogStatus.setStatus(msg);
        }
    }
    
    
    /**
     * Configures HTTP transport mechanism.
     */
    protected void initializeHTTPTransport(String endpoint) throws AtricomException {
        // The transport carries the session user and password.
        transport = new HTTPTransport(endpoint, openSession.getUser(), openSession.getPassword());
        
        // proxy not configured, don't via-proxy
        String proxyHost = proxyConfig.getProperty(ProxyConfiguration.KEY_PROXY_HOST);
        // Without a proxy host the transport connects directly, and the NTLM settings are ignored.
        if (proxyHost == null) {
            return;
        }
        
        // proxy port must be a valid number
        int proxyPort = 8080;
        try {
            // A missing or non-numeric port fails open, since parseInt throws on both null and bad
            // text.
            proxyPort = Integer.parseInt(proxyConfig.getProperty(ProxyConfiguration.KEY_PROXY_PORT));
        } catch (Exception e) {
            throw new AtricomException("Invalid HTTP proxy port: " + proxyConfig.getProperty(ProxyConfiguration.KEY_PROXY_PORT));
        }
        
        // set up proxy configuration
        transport.setProxyHostConfiguration(proxyHost, proxyPort);
        // The proxy host and port are journaled for support, and the journal line is always
        // written.
        journal.log("HTTP proxy geconfigureerd op " + proxyHost + ":" + proxyPort);
        if (log.isDebugEnabled()) {
            log.debug("Using configured HTTP proxy: " + proxyHost + ":" + proxyPort);
        }

	// setup NTLM proxy authentication if requested.
        String proxyNTLMUsername = proxyConfig.getProperty(ProxyConfiguration.KEY_PROXY_NTLM_USERNAME);
        String proxyNTLMPassword = proxyConfig.getProperty(ProxyConfiguration.KEY_PROXY_NTLM_PASSWORD);
        
        
        // NTLM proxy credentials are set only when both username and password are configured.
        if (proxyNTLMUsername != null && proxyNTLMPassword != null) {
            // Hostname and domain default to empty strings when they are not configured.
            String proxyNTLMHostname = proxyConfig.getProperty(ProxyConfiguration.KEY_PROXY_NTLM_HOSTNAME, "");
            String proxyNTLMDomain = proxyConfig.getProperty(ProxyConfiguration.KEY_PROXY_NTLM_DOMAIN, "");
            
            transport.setProxyNTLMCredentials(proxyNTLMUsername, proxyNTLMPassword, proxyNTLMHostname, proxyNTLMDomain);
            // The domain is appended to the username in the journal only when it is not empty.
            journal.log("NTLM proxy authenticatie ingesteld voor gebruiker: " + proxyNTLMUsername + ("".equals(proxyNTLMDomain) ? "" : ("@" + proxyNTLMDomain)));
            if (log.isDebugEnabled()) {
                log.debug("Using NTLM Proxy authentication: " + proxyNTLMUsername + "@" + ("".equals(proxyNTLMDomain) ? "<nodomain>" : proxyNTLMDomain));
            }
        	
        }
        
        
    }
    
}
