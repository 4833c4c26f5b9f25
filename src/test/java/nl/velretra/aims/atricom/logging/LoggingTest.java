/*
 * Tests both logging paths: LoggingOutputStream turning written text into one log4j event per
 * line, and the JournalLog singleton writing to its file, with lines logged before the file was
 * set written first and nothing written while it is disabled.
 */
package nl.velretra.aims.atricom.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Category;
import org.apache.log4j.Priority;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.Test;

public class LoggingTest {

    @Test
    public void eachLineWrittenToTheStreamIsLoggedOnceAtItsPriority() {
        final List<LoggingEvent> events = new ArrayList<LoggingEvent>();
        Category category = Category.getInstance("test.stream");
        // With additivity off the events don't reach parent appenders, so only the list below
        // collects them.
        category.setAdditivity(false);
        category.addAppender(new AppenderSkeleton() {
            protected void append(LoggingEvent event) {
                events.add(event);
            }

            public void close() {
            }

            public boolean requiresLayout() {
                return false;
            }
        });
        // The PrintStream flushes on each println, and every byte reaches
        // LoggingOutputStream.write, which logs a line at '\n' and drops '\r'.
        PrintStream out = new PrintStream(new LoggingOutputStream(category, Priority.WARN), true);
        out.println("first line");
        // CR LF ends "second" without a trailing '\r', and "third" stays buffered until the
        // println that follows.
        out.print("second\r\nthird");
        out.println();

        assertEquals(3, events.size());
        assertEquals("first line", events.get(0).getMessage());
        assertEquals("second", events.get(1).getMessage());
        assertEquals("third", events.get(2).getMessage());
        for (LoggingEvent event : events) {
            assertEquals(Priority.WARN, event.getLevel());
        }
    }

    @Test
    public void journalWritesQueuedLinesFirstAndNothingWhileDisabled() throws Exception {
        File file = new File(Files.createTempDirectory(new File("target").toPath(), "journal").toFile(), "adn400.log");
        JournalLog journal = JournalLog.getInstance();
        journal.log("before the file");
        journal.setLogfile(file.getPath());
        journal.error("after the file");
        List<String> lines = Files.readAllLines(file.toPath());
        assertEquals(2, lines.size());
        // A plain log line starts with two spaces and an error line with two asterisks, each
        // followed by an hh:mm:ss time and the JAVA tag.
        assertTrue(lines.get(0), lines.get(0).matches("  \\|\\d\\d:\\d\\d:\\d\\d\\|JAVA\\|before the file"));
        assertTrue(lines.get(1), lines.get(1).startsWith("**|") && lines.get(1).endsWith("|JAVA|after the file"));

        // After disable, log calls add nothing to the file.
        journal.disable();
        journal.log("while disabled");
        assertEquals(2, Files.readAllLines(file.toPath()).size());
    }
}
