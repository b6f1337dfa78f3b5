/*
 * Checks that a manifest Bundle-Version of 1.0, with no micro part, makes start report error code
 * 1037.
 */
package ui;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * A Bundle-Version that is not major.minor.micro[.qualifier].
 */
class BundleVersionTest {

    @Test
    void badBundleVersionIsReported() throws Exception {
        SamplePackage codec = new SamplePackage();
        // Only the manifest changes, while package-info.json keeps its bundleVersion of 1.0.0.
        codec.manifest = codec.manifest.replace("Bundle-Version: 1.0.0", "Bundle-Version: 1.0");
        codec.write();
        String log = SamplePackage.start();
        assertTrue(log.contains("ERROR CODE = 1037,"), log);
    }
}
