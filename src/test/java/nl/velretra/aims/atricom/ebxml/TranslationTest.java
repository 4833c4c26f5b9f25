/*
 * Checks that Translation maps Net400 short codes to ebXML strings and back, that values outside
 * its tables throw AtricomException, and that timestamp conversion stays correct when several
 * threads call it at once.
 */
package nl.velretra.aims.atricom.ebxml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import nl.velretra.aims.atricom.AtricomException;

import org.junit.Test;

public class TranslationTest {

    @Test
    public void valueTablesTranslateBothWays() throws Exception {
        // Each array is indexed by code minus 1, so priority 3 is urgent and request 2 is on
        // error.
        String[] priority = { "normal", "not urgent", "urgent" };
        String[] sensitivity = { "not conf", "conf", "personal", "private" };
        String[] request = { "never", "on error", "always" };
        for (short i = 1; i <= 3; i++) {
            assertEquals(priority[i - 1], Translation.toEbxmlPriority(i));
            assertEquals(i, Translation.toNet400Priority(priority[i - 1]));
            assertEquals(request[i - 1], Translation.toEbxmlReportReq(i));
            assertEquals(i, Translation.toNet400ReportReq(request[i - 1]));
            assertEquals(request[i - 1], Translation.toEbxmlNotifyReq(i));
            assertEquals(i, Translation.toNet400NotifyReq(request[i - 1]));
        }
        // Sensitivity is the only table with four codes.
        for (short i = 1; i <= 4; i++) {
            assertEquals(sensitivity[i - 1], Translation.toEbxmlSensitivity(i));
            assertEquals(i, Translation.toNet400Sensitivity(sensitivity[i - 1]));
        }
        String[] messageType = { "message", "notify", "report" };
        for (short i = 1; i <= 3; i++) {
            assertEquals(messageType[i - 1], Translation.toEbxmlMessageType(i));
            assertEquals(i, Translation.toNet400MessageType(messageType[i - 1]));
        }
    }

    @Test
    public void unknownValuesThrow() {
        try {
            // Matching is case-sensitive, so Urgent with a capital matches nothing.
            Translation.toNet400Priority("Urgent");
            fail("case-sensitive match expected");
        } catch (AtricomException e) {
            // expected
        }
        try {
            Translation.toEbxmlSensitivity((short) 5);
            fail("no ebXML sensitivity for 5");
        } catch (AtricomException e) {
            // expected
        }
    }

    @Test
    public void timestampsConvertRightFromParallelThreads() throws Exception {
        // Each of the four threads gets its own date, so state shared between threads would show
        // up as a wrong value coming back.
        String[] dates = { "10/01/20 08:00", "11/02/21 09:15", "12/03/22 10:30", "13/04/23 11:45" };
        ExecutorService pool = Executors.newFixedThreadPool(dates.length);
        List<Future<String>> results = new ArrayList<Future<String>>();
        for (final String date : dates) {
            results.add(pool.submit(new Callable<String>() {
                public String call() throws Exception {
                    String back = date;
                    // Each thread converts its date to ebXML and back up to 2000 times, stops at
                    // the first result that differs and returns that result.
                    for (int i = 0; i < 2000 && date.equals(back); i++) {
                        back = Translation.toNet400Timestamp(Translation.toEbxmlTimestamp(date));
                    }
                    return back;
                }
            }));
        }
        // The futures are read in the order they were submitted, so result t belongs to dates[t].
        for (int t = 0; t < dates.length; t++) {
            assertEquals(dates[t], results.get(t).get());
        }
        pool.shutdown();
    }
}
