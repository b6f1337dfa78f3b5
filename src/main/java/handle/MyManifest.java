/*
 * Holds the Bundle name, version and symbolic name taken from a codec plugin's manifest, as plain
 * strings that stay null until set.
 */
package handle;

/**
 * 编解码插件 META-INF/MANIFEST.MF 中的 Bundle 信息
 */
public class MyManifest {

    /**
     * Bundle-Name
     */
    private String name;

    /**
     * Bundle-Version
     */
    private String version;

    /**
     * Bundle-SymbolicName
     */
    private String symbolicName;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returned exactly as stored, with no check of the major.minor.micro form here.
     */
    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getSymbolicName() {
        return symbolicName;
    }

    public void setSymbolicName(String symbolicName) {
        this.symbolicName = symbolicName;
    }
}
