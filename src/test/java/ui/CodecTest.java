/*
 * Starts the simulator once on the unchanged sample package and drives its tabs. Start must finish
 * every package check and jar scan without errors. A data report must decode and be acked, a
 * command must encode, and clear log must empty the console. Faulty input must give the expected
 * error codes. All tests share one window, and each detect call returns only the console text its
 * own click appended.
 */
package ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The window's report and command on a consistent codec package, and its start.
 */
class CodecTest {

    /** a report of Temperature 25 and Battery 80 with eventTime "20261212T123000Z" in ASCII */
    private static final String REPORT = "01 19 50 32 30 32 36 31 32 31 32 54 31 32 33 30 30 30 5A";

    /**
     * The sample codec encodes this to A1 00 07 1E, from mid 7 and interval 30, which is 1E.
     */
    private static final String COMMAND = "{\"msgType\":\"cloudReq\",\"serviceId\":\"Meter\",\"cmd\":\"SET_INTERVAL\","
        + "\"paras\":{\"interval\":30},\"hasMore\":0,\"mid\":7}";

    /**
     * Console text right after init, captured once for the start test.
     */
    private static String startLog;

    /**
     * Writing and starting here, once, means every test in the class runs against the same package
     * and window.
     */
    @BeforeAll
    static void startOnConsistentPackage() throws Exception {
        new SamplePackage().write();
        startLog = SamplePackage.start();
    }

    private static void assertShows(String log, String... lines) {
        for (String line : lines) {
            assertTrue(log.contains(line), line + " missing in\n" + log);
        }
    }

    @Test
    void startChecksThePackageAndScansTheJar() {
        assertShows(startLog, "read profile complete!", "read package-info.json complete!",
            "read init.json complete!", "read **.xml under OSGI-INF complete!",
            "--- check class \"java.nio.DirectByteBuffer\" complete---",
            "--- check package \"com.sun.corba.se\" complete ---",
            "--- check method \"allocateMemory()\" , \"allocateDirect()\" complete---");
        assertFalse(startLog.contains("ERROR"), startLog);
    }

    @Test
    void dataReportIsDecodedAndAcked() throws Exception {
        // The report's first byte 01 is echoed in the ack with errcode 0, giving AA0100.
        assertShows(SamplePackage.detect("data report", REPORT),
            "report data is success!", "encode ack result is AA0100", "encode ack result success!");
        // A first byte of 02 makes a command reply with mid 00 07 and errcode 01.
        assertShows(SamplePackage.detect("data report", "02 00 07 01"), "report command result success,errcode = 1");
    }

    @Test
    void sendCommandIsEncoded() throws Exception {
        assertShows(SamplePackage.detect("send command", COMMAND),
            "encode command result is A100071E", "encode cmd result success!");
    }

    @Test
    void clearLogEmptiesTheConsole() throws Exception {
        // Clicking and reading run in one event-thread task, so the console is read straight after
        // it is cleared.
        assertEquals("", SamplePackage.onEdt(() -> {
            SamplePackage.click("clear log");
            return SamplePackage.console();
        }));
    }

    @Test
    void faultyReportsAreRejected() throws Exception {
        // service Alarm is not in the profile
        assertShows(SamplePackage.detect("data report", "03 05"), "ERROR CODE = 2002");
        // eventTime "12/12/2026"
        assertShows(SamplePackage.detect("data report", "01 19 50 31 32 2F 31 32 2F 32 30 32 36"), "ERROR CODE = 4010");
        // Whitespace-only input is expected to fail detection without printing the report success
        // line.
        String log = SamplePackage.detect("data report", " \n");
        assertShows(log, "ERROR detect data failed");
        assertFalse(log.contains("report data is success!"), log);
    }

    @Test
    void faultyCommandsAreRejected() throws Exception {
        // A command without mid is expected to give 4008, and text that is not JSON gives 2003.
        assertShows(SamplePackage.detect("send command", COMMAND.replace(",\"mid\":7", "")), "ERROR CODE = 4008");
        assertShows(SamplePackage.detect("send command", "interval=30"), "ERROR CODE = 2003");
    }
}
