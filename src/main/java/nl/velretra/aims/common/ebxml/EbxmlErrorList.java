/*
 * Collects EbxmlError entries in insertion order and tracks the worst severity passed to its
 * string overloads.
 */
package nl.velretra.aims.common.ebxml;

import java.util.ArrayList;

/**
 * The ebxml class <class>ErrorList</class> accepts a list of <class>Error</class>
 * objects.
 *
 */
public class EbxmlErrorList {

    /********************** Information about this object. **********************/
    protected String id = null;
    public static final String version = "1.1";

    protected ArrayList errorList;
    /**
     * Starts at Warning and only moves to Error, never back: adding Warning, then Error, then
     * Warning leaves Error. clear empties the list but leaves this value as it is.
     */
    protected String highestSeverity = EbxmlError.SEVERITY_WARNING;

    public EbxmlErrorList() { errorList = new ArrayList(); }

    public void addError(EbxmlError error) {
        errorList.add(error);
    }

    public void addError(String errorCode, String severity, String errorMessage) {
        errorList.add(new EbxmlError(errorCode, severity, errorMessage));

        // Compares with equals, so a differently cased value such as error leaves the current
        // value unchanged.
        highestSeverity = severity.equals(EbxmlError.SEVERITY_ERROR) ? EbxmlError.SEVERITY_ERROR : highestSeverity;
    }

    public void addError(String codeContext, String errorCode, String severity, String errorMessage) {
        errorList.add(new EbxmlError(codeContext, errorCode, severity, errorMessage));

        highestSeverity = severity.equals(EbxmlError.SEVERITY_ERROR) ? EbxmlError.SEVERITY_ERROR : highestSeverity;
    }

    public ArrayList getList() { return errorList; }

    public void clear() { errorList.clear(); }

    public void setId(String id) { this.id = id; }
    public String getId() { return id; }

    public int getErrorTotal() { return errorList.size(); }
    public String getHighestSeverity() { return highestSeverity; }
}
