/*
 * A plain holder for the data returned after login: the user-agent name and id, the session id, a
 * default name and five mailbox message counters. Each field starts at null or zero and changes
 * only through its setter, which stores the argument without any check, and toString renders every
 * field on one line for logging.
 */
package nl.velretra.aims.atricom.objects;

/**
 * Holds relevant OpenSession response (post login) session data for AIMS. 
 */
public class SessionInfo {

    private String uaName = null;
    /**
     * uaId is a long, unlike the session id and counters, so it can hold ids beyond the 32767
     * limit of a short.
     */
    private long uaId = 0;
    private short sessionId = 0;
    private String defaultFFName = null;
    /**
     * The five mailbox counters are shorts, so each holds at most 32767; the setters take any
     * value as given, negative ones included.
     */
    private short mbxMaxMsgQtty = 0;
    private short mbxInMsgQtty = 0;
    private short mbxInLostMsgQtty = 0;
    private short mbxInNewMsgQtty = 0;
    private short mbxOutMsgQtty = 0;
    
    public String getDefaultFFName() {
    	return defaultFFName;
    }
    public void setDefaultFFName(String defaultFFName) {
    	this.defaultFFName = defaultFFName;
    }
    public short getMbxInLostMsgQtty() {
    	return mbxInLostMsgQtty;
    }
    public void setMbxInLostMsgQtty(short mbxInLostMsgQtty) {
    	this.mbxInLostMsgQtty = mbxInLostMsgQtty;
    }
    public short getMbxInMsgQtty() {
    	return mbxInMsgQtty;
    }
    public void setMbxInMsgQtty(short mbxInMsgQtty) {
    	this.mbxInMsgQtty = mbxInMsgQtty;
    }
    public short getMbxInNewMsgQtty() {
    	return mbxInNewMsgQtty;
    }
    public void setMbxInNewMsgQtty(short mbxInNewMsgQtty) {
    	this.mbxInNewMsgQtty = mbxInNewMsgQtty;
    }
    public short getMbxMaxMsgQtty() {
    	return mbxMaxMsgQtty;
    }
    public void setMbxMaxMsgQtty(short mbxMaxMsgQtty) {
    	this.mbxMaxMsgQtty = mbxMaxMsgQtty;
    }
    public short getMbxOutMsgQtty() {
    	return mbxOutMsgQtty;
    }
    public void setMbxOutMsgQtty(short mbxOutMsgQtty) {
    	this.mbxOutMsgQtty = mbxOutMsgQtty;
    }
    public short getSessionId() {
    	return sessionId;
    }
    public void setSessionId(short sessionId) {
    	this.sessionId = sessionId;
    }
    public long getUaId() {
    	return uaId;
    }
    public void setUaId(long uaId) {
    	this.uaId = uaId;
    }
    public String getUaName() {
    	return uaName;
    }
    public void setUaName(String uaName) {
    	this.uaName = uaName;
    }
    public String toString() {
        // Fields are appended in declaration order and a null string prints as the text null, so a
        // fresh instance gives SessionInfo[uaName=null,uaId=0,sessionId=0,...].
        StringBuffer s = new StringBuffer("SessionInfo[");
        s.append("uaName=").append(uaName);
        s.append(",uaId=").append(uaId);
        s.append(",sessionId=").append(sessionId);
        s.append(",defaultFFName=").append(defaultFFName);
        s.append(",mbxMaxMsgQtty=").append(mbxMaxMsgQtty);
        s.append(",mbxInMsgQtty=").append(mbxInMsgQtty);
        s.append(",mbxInLostMsgQtty=").append(mbxInLostMsgQtty);
        s.append(",mbxInNewMsgQtty=").append(mbxInNewMsgQtty);
        s.append(",mbxOutMsgQtty=").append(mbxOutMsgQtty);
        return s.append(']').toString();
    }

}
