package handle.directMemoryCheck;

/**
 * One finding of the class or package check: what was checked and the classes that depend on it.
 */
public class ResultItem {

    private final String type;

    private final String name;

    private final String detail;

    public ResultItem(String type, String name, String detail) {
        this.type = type;
        this.name = name;
        this.detail = detail;
    }

    @Override
    public String toString() {
        // For example: Package "com.sun.corba.se" is used by:, then CRLF, then the dependent
        // classes. DirectMemoryTest matches this text.
        return type + " \"" + name + "\" is used by:\r\n" + detail;
    }
}
