package nl.velretra.aims.atricom.logging;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

import org.apache.log4j.Category;
import org.apache.log4j.Priority;

/**
 * OutputStream that sends each line written to it to a log4j category, at a fixed priority.
 */
public class LoggingOutputStream extends OutputStream {

    /** target category. */
    private Category category;

    /** priority of every logged line. */
    private Priority priority;

    /** bytes of the current, unfinished line. */
    private ByteArrayOutputStream line = new ByteArrayOutputStream();

    public LoggingOutputStream(Category category, Priority priority) {
        this.category = category;
        this.priority = priority;
    }

    /**
     * A line ends at '\n'; a '\r' before it is dropped.
     */
    public synchronized void write(int b) {
        if (b == '\n') {
            category.log(priority, line.toString());
            line.reset();
        } else if (b != '\r') {
            line.write(b);
        }
    }
}
