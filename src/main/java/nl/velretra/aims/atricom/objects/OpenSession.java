/*
 * Collects connection and session settings: server name and port, user name and password, working
 * and home directories, a logging int, a version string and two dialog integers. Setters store
 * values unchecked. toString prints all fields but writes a fixed mask in place of the password.
 */
package nl.velretra.aims.atricom.objects;

/**
 * The data object with session specific information
 */
@SuppressWarnings("unused")
public class OpenSession {
	private String server;
	/**
	 * Port is an int with no range check; 0 is the initial value until setPortNb runs.
	 */
	private int    portNb;
	private String user;
	private String password;
	private String workingDir;
	private String homeDir;
	private int    logging;
	private String version;
	/**
	 * Dialog handle and item id are plain ints, both 0 until set; nothing here ties them together.
	 */
	private int    dialogHandle;
	private int    dialogItemId;
	
	/**
	 * Construct OpenSession
	 */
	public OpenSession() {
		server = null;
		portNb = 0;
		user = null;
		password = null;
		workingDir = null;
		homeDir = null;
		logging = 0;
		// version is the only field given a non-null default, so getVersion returns text even if
		// setVersion is never called.
		version = "Atricom Unittest";
		dialogHandle = 0;
		dialogItemId = 0;
	}
	
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	
	public int getPortNb() {
		return portNb;
	}
	public void setPortNb(int portNb) {
		this.portNb = portNb;
	}
	
	public String getServer() {
		return server;
	}
	public void setServer(String server) {
		this.server = server;
	}
	
	public String getUser() {
		return user;
	}
	public void setUser(String user) {
		this.user = user;
	}
	
	public String getWorkingDir() {
		return workingDir;
	}
	public void setWorkingDir(String workingDir) {
		this.workingDir = workingDir;
	}
	
	public String getHomeDir() {
		return homeDir;
	}
	public void setHomeDir(String homeDir) {
		this.homeDir = homeDir;
	}
	
	public int getLogging() {
		return logging;
	}
	public void setLogging(int logging) {
		this.logging = logging;
	}
	
	public int getDialogHandle() {
		return dialogHandle;
	}
	public void setDialogHandle(int dialogHandle) {
		this.dialogHandle = dialogHandle;
	}
	
	public int getDialogItemId() {
		return dialogItemId;
	}
	public void setDialogItemId(int dialogItemId) {
		this.dialogItemId = dialogItemId;
	}
	
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	
	public String toString() {
		StringBuffer s = new StringBuffer( "OpenSession[" );
		
		s.append( "server=" ).append( server );
		s.append( ",portNb=" ).append( portNb );
		s.append( ",user=" ).append( user );
		// The password value is never appended. Five asterisks print whether password is null,
		// empty or set, so the dump does not reveal its length.
		s.append( ",password=" ).append( "*****" );
		s.append( ",workingDir=" ).append( workingDir );
		s.append( ",homeDir=" ).append( homeDir );
		s.append( ",logging=" ).append( logging );
		s.append( ",version=" ).append( version );
		s.append( ",dialogHandle=" ).append( dialogHandle );
		s.append( ",dialogItemId=" ).append( dialogItemId );
		
		s.append( ']' );
		
		return s.toString();
	}
}
