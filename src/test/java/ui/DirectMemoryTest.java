/*
 * Adds DirectBuffers to the codec jar and checks that start reports error 6002, naming that class
 * as a user of com.sun.corba.se, and error 6003, quoting its allocateDirect call.
 */
package ui;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/**
 * A codec jar with a class that calls ByteBuffer.allocateDirect and uses a class of com.sun.corba.se.
 */
class DirectMemoryTest {

    @Test
    void scanNamesTheClassAndTheCall() throws Exception {
        SamplePackage codec = new SamplePackage();
        codec.classes.add("com/acme/m1/watermeter/DirectBuffers");
        codec.write();
        String log = SamplePackage.start();
        assertTrue(Pattern.compile("ERROR CODE = 6002,\\s+\\[Package \"com.sun.corba.se\" is used by:\\s+"
            + "com.acme.m1.watermeter.DirectBuffers").matcher(log).find(), log);
        // [^\[]+ reaches the method line without crossing into a bracketed finding that follows.
        assertTrue(Pattern.compile("ERROR CODE = 6003,[^\\[]+allocateDirect\\( in \"return ByteBuffer.allocateDirect\\(64\\);\"")
            .matcher(log).find(), log);
    }
}
