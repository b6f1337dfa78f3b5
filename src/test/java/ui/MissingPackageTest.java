/*
 * Removes package.zip after the sample is written and checks that start reports the failed unzip
 * and never begins reading package-info.json.
 */
package ui;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;

/**
 * No package.zip in the folder the program starts in.
 */
class MissingPackageTest {

    @Test
    void initReportsTheZipAndStops() throws Exception {
        new SamplePackage().write();
        // Files.delete throws if write left no package.zip in the working folder.
        Files.delete(Paths.get("package.zip"));
        String log = SamplePackage.start();
        assertTrue(log.contains("ERROR unzip"), log);
        assertFalse(log.contains("begin read package-info.json"), log);
    }
}
