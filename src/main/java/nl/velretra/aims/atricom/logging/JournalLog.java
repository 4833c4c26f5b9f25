package nl.velretra.aims.atricom.logging;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import org.apache.log4j.Category;
import org.apache.log4j.Priority;

/**
 * Singleton class which writes events to a journal log file, as well as to the
 * log4j logging mechanism.
 */
public class JournalLog implements JournalLogEventTypes {

    /**
     * Private singleton instance variable.
     */
    private static JournalLog instance = null;

    /**
     * CRLF is used as the line separator.
     */
    private static final String LINE_END = "\r\n";

    /**
     * The format for the time on each line.
     */
    private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat(
        "HH:mm:ss");

    /**
     * The name of the log file to write on.
     */
    private String logFileName = null;

    /**
     * List of lines pending to be written to the log file.
     */
    private List pendingLines = null;

    /**
     * Log4j category.
     */
    private Category category = null;

    /**
     * Journallogging enabled?
     */
    private boolean enabled = true;

    /**
     * Private constructor for singleton class.
     */
    private JournalLog() {
    }

    /**
     * Static access method.
     */
    public static synchronized JournalLog getInstance() {

        // Create the singleton instance if necessary.
        if (instance == null) {
            instance = new JournalLog();
        }
        return instance;
    }

    /**
     * Set the name of the logfile.
     */
    public void setLogfile(final String filename) {
        this.logFileName = filename;
        // Setting a file turns logging back on after disable().
        this.enabled = true;
    }

    /**
     * Enable logging to the specified log4j category.
     */
    public void setCategory(final Category category) {
        this.category = category;
    }
    
    /**
     * Disable journal logging.
     */
    public void disable() {
        this.enabled = false;
        // Lines still queued at this point are discarded.
        this.pendingLines = null;
    }
    
    /**
     * Basic log method different priorities of messages.
     */
    public void log(final String eventString) {
        // Plain events are normal events, which buildLine prefixes with two spaces and which go
        // to log4j at info level.
        log(JNL_NORMAL_EVT, eventString);
    }

    public void alarm(final String eventString) {
        log(JNL_ALARM_EVT, eventString);
    }

    public void error(final String eventString) {
        log(JNL_ERROR_EVT, eventString);
    }

    /**
     * WARN gives an alarm event and ERROR an error event. FATAL and every other level fall through
     * to a normal event.
     */
    public void log(final Priority priority, final String eventString) {
        switch (priority.toInt()) {
        case Priority.WARN_INT:
            log(JNL_ALARM_EVT, eventString);
            break;

        case Priority.ERROR_INT:
            log(JNL_ERROR_EVT, eventString);
            break;

        default:
            log(JNL_NORMAL_EVT, eventString);
            break;
        }
    }

    /**
     * Log a journal log message.
     * 
     * @param eventType
     *            type of event
     * @param eventString
     *            description of event
     */
    public synchronized void log(final short eventType, final String eventString) {
        // return immediately if we are not enabled
        if (!this.enabled) {
            // While disabled, lines are neither sent to log4j nor queued.
            return;
        }

        // First line up the string to be written.
        final String line = buildLine(eventType, eventString);

        // log4j output does not depend on the file. It happens even while lines are still being
        // queued.
        if (this.category != null) {
            // Write the line on the logger.
            switch (eventType) {

            case JNL_ALARM_EVT:
                this.category.warn(line);
                break;

            case JNL_ERROR_EVT:
                this.category.error(line);
                break;

            default:
                this.category.info(line);
                break;
            }
        }

        // Now lets write this line to the log.
        if (this.logFileName == null) {

            // Queue this line for later.
            if (this.pendingLines == null) {
                // Lines logged before setLogfile is called are kept here and written ahead of the
                // first line that reaches the file.
                this.pendingLines = new Vector();
            }
            this.pendingLines.add(line);

        } else {
            // The file is opened in append mode and closed on every call, also when a write
            // throws, so nothing stays open between events.
            try (final BufferedWriter out = new BufferedWriter(
                    new OutputStreamWriter(new FileOutputStream(
                        this.logFileName, true)))) {

                // Queued lines go out before the current one, so the file keeps the order of the
                // calls.
                if (this.pendingLines != null) {
                    final int n = this.pendingLines.size();
                    for (int i = 0; i < n; i++) {
                        out.write((String) this.pendingLines.get(i));
                        out.write(LINE_END);
                    }

                    // The queue is cleared only after all of its lines have been written. If a
                    // write throws first, the queue stays for the next call.
                    this.pendingLines = null;
                }

                out.write(line);
                out.write(LINE_END);

            } catch (final Exception e) {
                // A failed write is only printed. The current line is not queued again.
                e.printStackTrace();
            }
        }
    }

    /**
     * Build a journal log line to be written.
     */
    private String buildLine(final short eventType, final String eventString) {

        // An alarm event at 14:05:09 with text "x" becomes "!!|14:05:09|JAVA|x".
        final StringBuffer s = new StringBuffer();

        // Set leading characters
        switch (eventType) {
        case JNL_ALARM_EVT:
            s.append("!!");
            break;

        case JNL_ERROR_EVT:
            s.append("**");
            break;

        default:
            s.append("  ");
            break;
        }

        // Field separator
        s.append('|');

        // Add timestamp.
        s.append(TIME_FORMAT.format(new Date()));

        s.append("|JAVA|");

        // Add event.
        s.append(eventString);

        return s.toString();
    }
}
