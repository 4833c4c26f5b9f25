/*
 * Defines the string constants for the ListInbox action. Element names carry the NAME_ prefix, and
 * the allowed text values are grouped by field under MESSAGETYPE_, PRIORITY_, REPORT_,
 * SENSITIVITY_ and NOTIFY_. One attribute name carries the ATTR_ prefix. Every member is a static
 * final String, so the class holds no state and needs no order of calls.
 */
package nl.velretra.aims.common.schema;

/**
 * Contains GRS Enums for ListInbox.
 */
public class ActionListInbox
{

	/**
	 * Element names start with a capital letter, while the value constants below are in lower
	 * case, e.g. NAME_REPORT is "Report" but MESSAGETYPE_REPORT is "report".
	 */
	public static final String NAME_MESSAGETYPE = "MessageType";
	public static final String NAME_LISTID = "ListId";
	public static final String NAME_APPLICATIONINFO = "ApplicationInfo";
	public static final String NAME_INREPLYTO = "InReplyTo";
	public static final String NAME_MBXENTRYTIME = "MbxEntryTime";
	public static final String NAME_REMOTEDELIVERYTIME = "RemoteDeliveryTime";
	public static final String NAME_PRIORITY = "Priority";
	public static final String NAME_DEFDELIVERYDATE = "DefDeliveryDate";
	public static final String NAME_EXPIRYDATE = "ExpiryDate";
	public static final String NAME_NOTIFY = "Notify";
	public static final String NAME_REPORT = "Report";
	public static final String NAME_MESSAGESIZE = "MessageSize";
	public static final String NAME_EIT = "EIT";
	public static final String NAME_SUBJECT = "Subject";
	public static final String NAME_SENSITIVIY = "Sensitivity";
	public static final String NAME_SURNAME = "SurName";
	public static final String NAME_GIVENNAME = "GivenName";
	public static final String NAME_FREEFORMNAME = "FreeFormName";
	public static final String NAME_ARCHIVESTATUS = "ArchiveStatus";
	public static final String NAME_ACCESSSTATUS = "AccessStatus";
	public static final String NAME_MESSAGEID = "MessageId";
	public static final String NAME_PREVIOUSLISTID = "PreviousListId";
	public static final String NAME_REPLY = "Reply";
	public static final String NAME_FILTER = "Filter";
	public static final String NAME_MSGQTTY = "MsgQtty";
	public static final String NAME_MESSAGESUMMARYLIST = "MessageSummaryList";
	public static final String NAME_MESSAGESUMMARY = "MessageSummary";
	public static final String NAME_BODYPARTTYPELIST = "BodyPartTypeList";
	public static final String NAME_DIAGNOSTIC = "Diagnostic";
	public static final String NAME_REASONCODE = "ReasonCode";
	public static final String NAME_NOTIFYTYPE = "NotifyType";
	public static final String NAME_FWDFATHERLISTID = "FwdFatherListId";

	/**
	 * Allowed values of the MessageType element: message, report or notify.
	 */
	public static final String MESSAGETYPE_MESSAGE = "message";
	public static final String MESSAGETYPE_REPORT = "report";
	public static final String MESSAGETYPE_NOTIFY = "notify";

	/**
	 * Priority values, two of which contain a space, as in "not urgent".
	 */
	public static final String PRIORITY_NOTURGENT = "not urgent";
	public static final String PRIORITY_NORMAL = "normal";
	public static final String PRIORITY_URGENT = "urgent";

	/**
	 * Report values are the same three strings as the NOTIFY_ values below, so a value alone does
	 * not show which field it came from.
	 */
	public static final String REPORT_NEVER = "never";
	public static final String REPORT_ONERROR = "on error";
	public static final String REPORT_ALWAYS = "always";

	/**
	 * Sensitivity values use the short forms "conf" and "not conf" instead of the full word.
	 */
	public static final String SENSITIVITY_PERSONAL = "personal";
	public static final String SENSITIVITY_PRIVATE = "private";
	public static final String SENSITIVITY_CONFIDENTIAL = "conf";
	public static final String SENSITIVITY_NOTCONFIDENTIAL = "not conf";

	public static final String NOTIFY_NEVER = "never";
	public static final String NOTIFY_ONERROR = "on error";
	public static final String NOTIFY_ALWAYS = "always";

	/**
	 * An attribute name rather than an element name, so it starts with a lower-case letter.
	 */
	public static final String ATTR_MATCHQTTY = "matchQtty";

}
