/*
 * Carries one message-service error entry: an error code, a severity, a message text and a code
 * context, plus an optional language tag. The code and severity fields are meant to take the
 * string constants declared here. EbxmlErrorList builds instances from the same strings and
 * compares the severity with SEVERITY_ERROR.
 */
package nl.velretra.aims.common.ebxml;

/**
 * The ebxml class <class>Error</class> represents information kept within a
 * <messageError> element list.
 *
 */
public class EbxmlError {

    /******************** Error Code Variables *********************************/
    public String codeContext = "http://www.oasis-open.org/messageServiceErrors";

    /**
     * These are the error code values for errorCode; neither constructor checks the given code
     * against them, so any string is kept.
     */
    public static final String ERRORCODE_VALUE_NOT_RECOGNISED = "ValueNotRecognised";
    public static final String ERRORCODE_NOT_SUPPORTED        = "NotSupported";
    public static final String ERRORCODE_INCONSISTENT         = "Inconsistent";
    public static final String ERRORCODE_OTHER_XML            = "OtherXML";
    public static final String ERRORCODE_DELIVERY_FAILURE     = "DeliveryFailure";
    public static final String ERRORCODE_TIME_TO_LIVE_EXPIRED = "TimeToLiveExpired";
    public static final String ERRORCODE_SECURITY_FAILURE     = "SecurityFailure";
    public static final String ERRORCODE_MIME_PROBLEM         = "MimeProblem";
    public static final String ERRORCODE_UNKNOWN              = "Unknown";
    protected String errorCode = null;


    /******************** Severity Variables ***********************************/
    public static final String SEVERITY_WARNING = "Warning";
    /**
     * Only an exact, case-sensitive match of this value raises EbxmlErrorList's highest severity
     * to Error.
     */
    public static final String SEVERITY_ERROR   = "Error";
    public String severity = null;


    /********************* Service/Action Variables ***************************/
    public static final String service_uri_independent_errors = "uri:www.oasis-open.org/messageService/";
    public static final String action_independent_errors = "MessageError";


    /******************** End of Message Service spec Variables ***************/
    protected String location = null;
    protected String xmlLang = null;
    protected String id = null;
    protected String errorMessage = null;


    /**
     * Keeps the default codeContext from the field initializer, while the four-argument form
     * replaces it.
     */
    public EbxmlError(String errorCode, String severity, String errorMessage) {
        this.errorCode = errorCode;
        this.severity = severity;
        this.errorMessage = errorMessage;
    }

    public EbxmlError(String codeContext, String errorCode, String severity, String errorMessage) {
        this.codeContext = codeContext;
        this.errorCode = errorCode;
        this.severity = severity;
        this.errorMessage = errorMessage;
    }

    public void setCodeContext(String codeContext) { this.codeContext = codeContext; }
    /**
     * Stores into xmlLang, which getXmlLang returns; it stays null until this is called.
     */
    public void setLang(String xmlLang) { this.xmlLang = xmlLang; }

    public String getCodeContext() { return codeContext; }
    public String getErrorCode() { return errorCode; }
    public String getSeverity() { return severity; }
    public String getErrorMessage() { return errorMessage; }
    public String getXmlLang() { return xmlLang; }
}
