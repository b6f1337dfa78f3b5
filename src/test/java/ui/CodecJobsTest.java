package ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The jobs of the window on a consistent codec package.
 */
class CodecJobsTest {

    /** a report of Temperature 25 and Battery 80 with eventTime "20261212T123000Z" in ASCII */
    private static final String REPORT = "01 19 50 32 30 32 36 31 32 31 32 54 31 32 33 30 30 30 5A";

    private static final String COMMAND = "{\"msgType\":\"cloudReq\",\"serviceId\":\"Meter\",\"cmd\":\"SET_INTERVAL\","
        + "\"paras\":{\"interval\":30},\"hasMore\":0,\"mid\":7}";

    private static String startLog;

    @BeforeAll
    static void startOnConsistentPackage() throws Exception {
        new SamplePackage().write();
        startLog = SamplePackage.start();
    }

    @Test
    void startChecksThePackageAndScansTheJar() {
        for (String line : new String[] {"read profile complete!", "read package-info.json complete!",
            "read init.json complete!", "read **.xml under OSGI-INF complete!",
            "--- check class \"java.nio.DirectByteBuffer\" complete---",
            "--- check package \"com.sun.corba.se\" complete ---",
            "--- check method \"allocateMemory()\" , \"allocateDirect()\" complete---"}) {
            assertTrue(startLog.contains(line), line + " missing in\n" + startLog);
        }
        assertFalse(startLog.contains("ERROR"), startLog);
    }

    @Test
    void dataReportIsDecodedAndAcked() throws Exception {
        String log = SamplePackage.detect("data report", REPORT);
        assertTrue(log.contains("report data is success!"), log);
        assertTrue(log.contains("encode ack result is AA0100"), log);
        assertTrue(log.contains("encode ack result success!"), log);

        log = SamplePackage.detect("data report", "02 00 07 01");
        assertTrue(log.contains("report command result success,errcode = 1"), log);
    }

    @Test
    void sendCommandIsEncoded() throws Exception {
        String log = SamplePackage.detect("send command", COMMAND);
        assertTrue(log.contains("encode command result is A100071E"), log);
        assertTrue(log.contains("encode cmd result success!"), log);
    }

    @Test
    void clearLogEmptiesTheConsole() throws Exception {
        assertEquals("", SamplePackage.onEdt(() -> {
            SamplePackage.click("clear log");
            return SamplePackage.console();
        }));
    }

    @Test
    void faultyReportsAreRejected() throws Exception {
        // service Alarm is not in the profile
        assertTrue(SamplePackage.detect("data report", "03 05").contains("ERROR CODE = 2002"));
        // eventTime "12/12/2026"
        assertTrue(SamplePackage.detect("data report", "01 19 50 31 32 2F 31 32 2F 32 30 32 36")
            .contains("ERROR CODE = 4010"));
        String log = SamplePackage.detect("data report", " \n");
        assertTrue(log.contains("ERROR detect data failed"), log);
        assertFalse(log.contains("report data is success!"), log);
    }

    @Test
    void faultyCommandsAreRejected() throws Exception {
        assertTrue(SamplePackage.detect("send command", COMMAND.replace(",\"mid\":7", ""))
            .contains("ERROR CODE = 4008"));
        assertTrue(SamplePackage.detect("send command", "interval=30").contains("ERROR CODE = 2003"));
    }
}
