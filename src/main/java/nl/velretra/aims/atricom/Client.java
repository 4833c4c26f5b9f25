/*
 * Exposes a fixed set of API_ calls that return 0 on success and -1 on failure, plus a count for
 * the inbox listing. Each call passes its work to the one ServerConnector built in the
 * constructor. Every AtricomException and every other Throwable is caught there, logged to the
 * log4j "Client" category and to the journal log, and stored as a verdict that the caller reads
 * next with API_verdictValue. An AtricomException verdict goes through that call's filter list,
 * and other throwables store 0. The verdict is written only on failure, so after a success
 * API_verdictValue still returns the value from the last failure.
 */
package nl.velretra.aims.atricom;

import java.io.PrintWriter;
import java.io.StringWriter;

import nl.velretra.aims.atricom.logging.JournalLog;
import nl.velretra.aims.atricom.logging.JournalLogEventTypes;
import nl.velretra.aims.atricom.objects.MessageIn;
import nl.velretra.aims.atricom.objects.MessageInHolder;
import nl.velretra.aims.atricom.objects.MessageOut;
import nl.velretra.aims.atricom.objects.MessageSummaryList;
import nl.velretra.aims.atricom.objects.ORName;
import nl.velretra.aims.atricom.objects.ORNameForm11;
import nl.velretra.aims.atricom.objects.ORNameHolder;
import nl.velretra.aims.atricom.objects.OpenSession;
import nl.velretra.aims.atricom.objects.SessionInfo;

import org.apache.log4j.Category;
import org.apache.log4j.Priority;

public class Client implements JournalLogEventTypes
{
  private static final Category nativeCategory;
  private static final Category clientCategory;
  public static final JournalLog jnl;

  private ServerConnector connector = null;
  /**
   * The verdict from the last failed call, shared by all API calls on this instance. It is 0 until
   * the first failure.
   */
  private short verdict = 0;

  // verdicts passed on to the caller, per API call; any other verdict is reported as 0
  private static final short[] verdictsForOpen = new short[] {
    0, 30, 31, 22, 23, 24, 25
  };

  private static final short[] verdictsForClose = new short[] {
    0, 30, 31
  };

  private static final short[] verdictsForAlias = new short[] {
    0, 3, 4, 30, 31
  };

  private static final short[] verdictsForSend = new short[] {
    0, 3, 4, 30, 31, 6, 7, 8, 9, 27
  };

  private static final short[] verdictsForGet = new short[] {
    0, 3, 4, 30, 31, 5, 27
  };

  private static final short[] verdictsForDelete = new short[] {
    0, 3, 4, 30, 31, 5
  };

  private static final short[] verdictsForListInbox = new short[] {
    0, 3, 4, 30, 31
  };

  private static final short[] verdictsForChangePassword = new short[] {
    0, 3, 4, 30, 31
  };

  /**
   *
   * @param args The command line arguments
   */
  public static void main(String[] args)
  {
    System.out.println("Atricom for AIMS, use Atricom.exe instead.");
  }

  static
  {
    // This property must be set before the first Category lookup, because log4j reads its default
    // configuration when it first initializes. Setting it afterwards would leave log4j
    // unconfigured from log4j.xml.
    System.setProperty("log4j.configuration", "log4j.xml");
    nativeCategory = Category.getInstance("Native");
    clientCategory = Category.getInstance("Client");
    jnl = JournalLog.getInstance();
  }

  /**
   * Creates a new instance of Client
   */
  public Client()
  {
    connector = new ServerConnector();

    logInfo("*** Client instance initialized ***");

    // The first logInfo above already writes to the journal before it gets its category here.
    jnl.setCategory(Category.getInstance("JNL"));
    jnl.log("Java logging geinitialiseerd.");
  }

  public void logMessage(String message)
  {
    nativeCategory.info(message);
  }

  public void close()
  {
    logInfo("*** Client instance shutdown ***");

    // Category.shutdown is static, so it closes logging for every category in the JVM, not only
    // for this client.
    Category.shutdown();
  }

  /**
   * Does a linear search of the filter list. A verdict not in the list becomes 0. For example, on
   * open, verdict 30 is kept, while verdict 5 is reported as 0.
   */
  private void setVerdict(short in_verdict, final short[] in_filterList)
  {
    for (int i = 0, n = in_filterList.length; i < n; i++)
    {
      if (in_verdict == in_filterList[i])
      {
        setVerdict(in_verdict);
        return;
      }
    }
    setVerdict((short)0);
  }

  private void setVerdict(short in_verdict)
  {
    verdict = in_verdict;
  }

  public short API_open(final OpenSession in_session, final SessionInfo out_session)
  {
    logInfo("API_open(session=[" + in_session.toString() + "]);");

    try
    {
      // remove leading/trailing spaces from the login arguments
      String trimming = in_session.getUser();
      // Trimming happens only when the first or last character is a plain space. Once it does,
      // String.trim also strips any other leading or trailing characters up to U+0020, so a value
      // with only tab edges is left unchanged. A null value throws here, and the Throwable branch
      // reports that as -1 with verdict 0.
      if (trimming.length() > 0
          && (trimming.charAt(0) == ' '
              || trimming.charAt(trimming.length() - 1) == ' '))
      {
        in_session.setUser(trimming.trim());
      }

      trimming = in_session.getPassword();
      if (trimming.length() > 0
          && (trimming.charAt(0) == ' '
              || trimming.charAt(trimming.length() - 1) == ' '))
      {
        in_session.setPassword(trimming.trim());
      }

      trimming = in_session.getServer();
      if (trimming.length() > 0
          && (trimming.charAt(0) == ' '
              || trimming.charAt(trimming.length() - 1) == ' '))
      {
        in_session.setServer(trimming.trim());
      }

      connector.open(in_session);
    }
    catch (AtricomException e)
    {
      setVerdict(e.getVerdict(), verdictsForOpen);
      logError("can't connect to server, cause: " + e.getMessage());
      return -1;
    }
    catch (Throwable t)
    {
      setVerdict((short)0);
      logError("can't connect to server, cause: " + t.getClass().getName() + " thrown, cause: " + t.getMessage());
      logThrowable(t);
      return -1;
    }

    // session was opened successfully: fill out_session

    // pseudorandom sessionId, taken from the lower 12 bits of the current time
    short sessionId = (short)((System.currentTimeMillis() & 0xFFFL));

    // Masking with 0xFFF keeps the id in the range 0..4095, so the cast to short never turns it
    // negative. For example, a time whose low hex digits are ABC gives 2748.
    out_session.setSessionId(sessionId);

    // a numeric user name is used as the uaId, any other as the uaName
    try
    {
      // Long.parseLong accepts a leading sign, so "-5" becomes a uaId. A number outside the long
      // range throws NumberFormatException, so it is stored as a uaName instead. Exactly one of
      // the two setters is called.
      long uaId = Long.parseLong(in_session.getUser());
      out_session.setUaId(uaId);
    }
    catch (NumberFormatException nfe)
    {
      out_session.setUaName(in_session.getUser());
    }

    return 0;
  }

  public short API_close()
  {
    logInfo("API_close();");

    try
    {
      connector.close();
    }
    catch (AtricomException e)
    {
      setVerdict(e.getVerdict(), verdictsForClose);
      logError("can't close connection to server, cause: " + e.getMessage());
      return -1;
    }
    catch (Throwable t)
    {
      setVerdict((short)0);
      logError("can't close connection to server, cause: " + t.getClass().getName() + " thrown, cause: " + t.getMessage());
      logThrowable(t);
      return -1;
    }

    return 0;
  }

  public short API_aliasToOrname(final String in_alias, final ORNameHolder out_orname)
  {
    logInfo("API_aliasToOrname(alias=[" + in_alias.toString() + "]);");

    try
    {
      ORName orname = connector.resolveAlias(in_alias);

      out_orname.setORName(orname);
    }
    catch (AtricomException e)
    {
      setVerdict(e.getVerdict(), verdictsForAlias);
      logError("error while resolving alias, cause: " + e.getMessage());
      return -1;
    }
    catch (Throwable t)
    {
      setVerdict((short)0);
      logError("error while resolving alias, cause: " + t.getClass().getName() + " thrown, cause: " + t.getMessage());
      logThrowable(t);
      return -1;
    }

    // reduce exposed fields of a form11 orname to the single surName field
    if (out_orname.getORName() instanceof ORNameForm11)
    {
      // The new ORNameForm11 receives only the surname. Every other field keeps the default of a
      // freshly constructed instance.
      ORNameForm11 orname = new ORNameForm11();
      orname.setSurName(((ORNameForm11)(out_orname.getORName())).getSurName());
      out_orname.setORName(orname);
      // The debug check skips building the message string when debug output is off.
      if (clientCategory.isDebugEnabled())
        clientCategory.debug("stripping form11 orname, result SUR=" + orname.getSurName());
    }

    return 0;
  }

  public short API_sendMsg(final MessageOut in_msg)
  {
    logInfo("API_sendMsg(msg=[" + in_msg.toString() + "]);");

    try
    {
      connector.sendMessage(in_msg);
    }
    catch (AtricomException e)
    {
      setVerdict(e.getVerdict(), verdictsForSend);
      logError("can't send message, cause: " + e.getMessage());
      return -1;
    }
    catch (Throwable t)
    {
      setVerdict((short)0);
      logError("can't send message, cause: " + t.getClass().getName() + " thrown, cause: " + t.getMessage());
      logThrowable(t);
      return -1;
    }

    return 0;
  }

  public short API_getMsg(final String in_listId, final MessageInHolder out_msg, final String lgcatExtractFilename)
  {
    logInfo("API_getMsg(listId=[" + in_listId + "]);");

    MessageIn msg;
    try
    {
      // A blank or whitespace-only filename is passed on as null, and null stays null. Any other
      // value is passed unchanged and untrimmed, so "  " becomes null but " x.txt" stays as it is.
      msg = connector.getMessage(in_listId, lgcatExtractFilename != null && lgcatExtractFilename.trim().length() == 0 ? null : lgcatExtractFilename);
    }
    catch (AtricomException e)
    {
      setVerdict(e.getVerdict(), verdictsForGet);
      logError("can't get message (listid=" + in_listId + "), cause: " + e.getMessage());
      return -1;
    }
    catch (Throwable t)
    {
      setVerdict((short)0);
      logError("can't get message (listid=" + in_listId + "), cause: " + t.getClass().getName() + " thrown, cause: " + t.getMessage());
      logThrowable(t);
      return -1;
    }

    try
    {
      // The acknowledgement is sent only after a successful retrieval, and before the holder is
      // filled. If it fails, out_msg is left unset even though the message was fetched. Both
      // stages use the same verdict filter.
      connector.ackGetMessage(in_listId, msg);
    }
    catch (AtricomException e)
    {
      setVerdict(e.getVerdict(), verdictsForGet);
      logError("can't ack get message (listid=" + in_listId + "), cause: " + e.getMessage());
      return -1;
    }
    catch (Throwable t)
    {
      setVerdict((short)0);
      logError("can't ack get message (listid=" + in_listId + "), cause: " + t.getClass().getName() + " thrown, cause: " + t.getMessage());
      logThrowable(t);
      return -1;
    }

    out_msg.setMessageIn(msg);

    return 0;
  }

  public short API_delMsg(final String in_listId)
  {
    logInfo("API_delMsg(listId=[" + in_listId + "]);");

    try
    {
      connector.deleteMessage(in_listId);
    }
    catch (AtricomException e)
    {
      setVerdict(e.getVerdict(), verdictsForDelete);
      logError("can't delete message, cause: " + e.getMessage());
      return -1;
    }
    catch (Throwable t)
    {
      setVerdict((short)0);
      logError("can't delete message, cause: " + t.getClass().getName() + " thrown, cause: " + t.getMessage());
      logThrowable(t);
      return -1;
    }

    return 0;
  }

  /**
   * @return the number of listed messages, or -1 on failure
   */
  public short API_listMbxInNext(final String in_filter,
                                 final String in_prevListId,
                                 final MessageSummaryList out_list)
  {
    logInfo("API_listMbxInNext(filter=[" + in_filter.toString() + "],previousListId=[" + in_prevListId + "]);");

    try
    {
      connector.listInbox(in_filter, in_prevListId, out_list);
    }
    catch (AtricomException e)
    {
      setVerdict(e.getVerdict(), verdictsForListInbox);
      logError("can't list inbox, cause: " + e.getMessage());
      return -1;
    }
    catch (Throwable t)
    {
      setVerdict((short)0);
      logError("can't list inbox, cause: " + t.getClass().getName() + " thrown, cause: " + t.getMessage());
      logThrowable(t);
      return -1;
    }

    // The list size is narrowed to short, so the returned count is exact only up to 32767.
    return (short)out_list.size();
  }

  public short API_verdictValue()
  {
    logInfo("API_verdictValue() = " + verdict + ";");

    return verdict;
  }

  /**
   * Password change is not supported: always fails.
   */
  public short API_changeNet400Pwd(final String in_newPassword)
  {
    logInfo("API_changeNet400Pwd(newPassword=[********]);");

    // The verdict 0 is in this filter list, so this call always stores 0 and returns -1, whatever
    // the password is.
    setVerdict((short)0, verdictsForChangePassword);
    return -1;
  }

  /**
   * Writes the stack trace of the given throwable to the error log.
   * @param in_t The Throwable for which the stack trace must be logged
   */
  private void logThrowable(Throwable in_t)
  {
    // will get PrintWriter the easy way: print to StringWriter
    StringWriter stringWriter = new StringWriter();
    PrintWriter printWriter = new PrintWriter(stringWriter);

    // A PrintWriter buffers its output, so the flush is needed before the StringWriter's contents
    // are read.
    in_t.printStackTrace(printWriter);
    printWriter.flush();

    logError(stringWriter.toString());
  }

  private void logInfo(String in_text)
  {
    log(Priority.INFO, in_text);
  }

  private void logError(String in_text)
  {
    log(Priority.ERROR, in_text);
  }

  private void log(Priority in_level, String in_text)
  {
    // The level check guards only the log4j call. The journal log receives the text at every
    // level.
    if (clientCategory.isEnabledFor(in_level))
      clientCategory.log(in_level, in_text);

    // JNL
    jnl.log(in_level, in_text);
  }
}
