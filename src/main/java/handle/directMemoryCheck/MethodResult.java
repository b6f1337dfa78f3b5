package handle.directMemoryCheck;

/**
 * One finding of the method check: the method name and the decompiled line that calls it. The
 * text before the first '|' is a heading that DependencyResult shows only once.
 */
public class MethodResult {

    private final String methodName;

    private final String detail;

    public MethodResult(String methodName, String detail) {
        this.methodName = methodName;
        this.detail = detail;
    }

    @Override
    public String toString() {
        // The text before '|' is the shared heading. Given method m and line d, this gives the
        // heading, then CRLF, then m in "d".
        return "Direct memory methods are called:|\r\n" + methodName + " in \"" + detail + "\"";
    }
}
