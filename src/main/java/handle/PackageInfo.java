/*
 * Holds the fields read from a codec package's package-info.json as plain strings. These cover the
 * spec and package versions, the maker, the package type, the first bundle's file and name, the
 * device type, the model, the bundle version and the platform. The expected values in the field
 * notes are not enforced here. Any comparison with the profile or the manifest has to read these
 * getters.
 */
package handle;

/**
 * package-info.json 中读取的编解码包信息
 */
public class PackageInfo {

    /**
     * 规范版本，应为 1.0
     */
    private String specVersion;

    /**
     * 包版本，应与 bundleVersion 相同
     */
    private String version;

    /**
     * Maker name as written in package-info.json; PackageMismatchTest changes it from Acme to
     * Other among the fields it expects to be reported.
     */
    private String manufacturerName;

    /**
     * 包类型，应为 CIGPlugin
     */
    private String packageType;

    /**
     * bundles[0] 的插件文件名，位于 preload 目录下
     */
    private String fileName;

    /**
     * Name of the first bundle; the mismatch test changes it from WaterMeterCodec to
     * GasMeterCodec.
     */
    private String bundleName;

    private String deviceType;

    private String model;

    /**
     * Version of the first bundle, kept apart from version even though the two should be equal.
     */
    private String bundleVersion;

    /**
     * 运行平台，应为 linux
     */
    private String platform;

    public String getSpecVersion() {
        return specVersion;
    }

    public void setSpecVersion(String specVersion) {
        this.specVersion = specVersion;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getManufacturerName() {
        return manufacturerName;
    }

    public void setManufacturerName(String manufacturerName) {
        this.manufacturerName = manufacturerName;
    }

    public String getPackageType() {
        return packageType;
    }

    public void setPackageType(String packageType) {
        this.packageType = packageType;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getBundleName() {
        return bundleName;
    }

    public void setBundleName(String bundleName) {
        this.bundleName = bundleName;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getBundleVersion() {
        return bundleVersion;
    }

    public void setBundleVersion(String bundleVersion) {
        this.bundleVersion = bundleVersion;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }
}
