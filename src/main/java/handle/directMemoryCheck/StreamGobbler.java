/*
 * Runs on an executor thread to drain one child process stream until its end, testing each line
 * against every method name by plain substring match. It returns the same result object it was
 * given, so findings are visible both through the future and through the caller's own reference.
 */
package handle.directMemoryCheck;

import com.github.shoothzj.javatool.util.StreamUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.concurrent.Callable;

/**
 * Consumes one process stream and adds to the given DependencyResult the lines that call the given
 * method names.
 */
public class StreamGobbler implements Callable<DependencyResult> {
    InputStream is;
    String[] methodNames;
    DependencyResult result;

    StreamGobbler(InputStream is, String[] methodNames, DependencyResult result) {
        this.is = is;
        this.methodNames = methodNames;
        this.result = result;
    }

    @Override
    public DependencyResult call() throws Exception {

        InputStreamReader isr = null;
        BufferedReader br = null;
        try {
            isr = new InputStreamReader(is);
            br = new BufferedReader(isr);
            String line;
            while ((line = br.readLine()) != null) {
                for (String methodName : methodNames) {
                    // A line that names two methods yields two entries, one per name.
                    if (line.contains(methodName)) {
                        result.addUnsafeMethodUsage(methodName, line.trim());
                    }
                }
            }
        } finally {
            StreamUtil.close(br);
            StreamUtil.close(isr);
        }
        return result;
    }
}
