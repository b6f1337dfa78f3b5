/*
 * Changes seven package-info.json fields, the jar name and the manifest's symbolic name so that
 * they disagree with the profile and the manifest. It then checks that start reports each code
 * from 1022 to 1029.
 */
package ui;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * package-info.json fields that disagree with the profile and the manifest.
 */
class PackageMismatchTest {

    @Test
    void eachDisagreementIsReported() throws Exception {
        SamplePackage codec = new SamplePackage();
        codec.packageInfo = codec.packageInfo.replace("\"model\": \"M1\"", "\"model\": \"M2\"")
            .replace("\"deviceType\": \"WaterMeter\"", "\"deviceType\": \"GasMeter\"")
            .replace("\"manufacturerName\": \"Acme\"", "\"manufacturerName\": \"Other\"")
            .replace("CIGPlugin", "OSGiPlugin")
            .replace("\"bundleName\": \"WaterMeterCodec\"", "\"bundleName\": \"GasMeterCodec\"")
            .replace("\"bundleVersion\": \"1.0.0\"", "\"bundleVersion\": \"1.0.1\"")
            .replace("WaterMeterCodec-1.0.0.jar", "codec.jar");
        // jarName follows the fileName change, so package-info.json still names a jar that is
        // inside preload/.
        codec.jarName = "codec.jar";
        codec.manifest = codec.manifest.replace("Bundle-SymbolicName: WaterMeterCodec", "Bundle-SymbolicName: Codec");
        codec.write();
        String log = SamplePackage.start();
        // The trailing comma stops a code from matching only the start of a longer number.
        for (int code = 1022; code <= 1029; code++) {
            assertTrue(log.contains("ERROR CODE = " + code + ","), code + " missing in\n" + log);
        }
    }
}
