/*
 * Runs external command-line tools on a jar and records what they report in a DependencyResult:
 * jdeps for dependencies on a class or on classes of a package, and the jd-cli tool under the tool
 * folder for output lines that mention given method names. Each analyse method prints an error
 * with code 6001, 6002 or 6003 when something was found, or otherwise a completion line on the
 * Simulator console, and echoes the result to stdout. The jd-cli path is fixed once in the static
 * initializer, according to the operating system.
 */
package handle.directMemoryCheck;

import com.github.shoothzj.javatool.module.OperationSystem;
import com.github.shoothzj.javatool.util.EnvUtil;
import com.github.shoothzj.javatool.util.OSUtil;
import com.github.shoothzj.javatool.util.StreamUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import ui.Simulator;

import util.JdkUtil;

public class DirectMemoryAnalyser {

    private static final String OPTION_VERBOSE_CLASS = "-verbose:class";
    private static final String OPTION_REGEX = "-e";
    private static String PATH_JD_CLI;
    private static final String OPTION_G = "-g";
    private static final String OPTION_G_VALUE = "OFF";
    private static final String OPTION_OC = "-oc";
    

    static {
        // On Windows the .bat launcher is used; elsewhere the script is marked executable first,
        // because exec cannot run a script that lacks that bit.
        if (OSUtil.getOS().equals(OperationSystem.WINDOWS)) {
            PATH_JD_CLI = EnvUtil.getUserDir() + File.separator + "tool" + File.separator + "jd-cli-0.9.2-dist"
                + File.separator + "jd-cli.bat";
        } else {
            PATH_JD_CLI = EnvUtil.getUserDir() + File.separator + "tool" + File.separator + "jd-cli-0.9.2-dist"
                + File.separator + "jd-cli";

            File file = new File(PATH_JD_CLI);
            file.setExecutable(true);
        }

    }

    public static void analyseUnsafeClass(String jarFile, String clsName, DependencyResult result) throws IOException {
        // -verbose:class lists dependencies per class, and -e keeps only those whose target
        // matches clsName read as a regular expression, so a '.' in the name matches any
        // character.
        String[] commands = new String[] {
				JdkUtil.PATH_JDEPS,
				OPTION_VERBOSE_CLASS,
                OPTION_REGEX,
				clsName,
				jarFile
		};
		// An empty output from processCommand adds nothing; result keeps earlier findings, so one
		// DependencyResult reused across calls reports them again.
		result.addUnsafeClassUsage(clsName, processCommand(commands, clsName));

        if (result.hasUnsafeClassUsage()) {
            Simulator.getInstance().printErrorConsole(6001, result.getUnsafeClassUsage());

        } else {
            Simulator.getInstance().printInfoConsole("--- check class \"java.nio.DirectByteBuffer\" complete---");
        }
        System.out.println(result.getUnsafeClassUsage());
    }

    public static void analyseUnsafeMethod(String jarFile, String[] methodNames, DependencyResult result ) throws IOException {
        // With no names there is nothing to search for, so the tool is not started.
        if(null == methodNames || methodNames.length==0){
            return;
        }
        String[] commands = new String[] {
                PATH_JD_CLI,
                jarFile,
                OPTION_G,
                OPTION_G_VALUE,
                OPTION_OC
        };

        // Findings go straight into result, and processCommandWithLine prints the console report
        // itself.
        processCommandWithLine(commands, methodNames, result);
        System.out.println(result.getUnsafeMethodUsage());

    }

    public static void analyseUnsafePackage(String jarFile, String pkgName, DependencyResult result) throws IOException {
        // The "\\S+" suffix becomes the regex \S+, so only classes inside the package match: "a.b"
        // gives "a.b\S+", which matches "a.b.C" but not "a.b" alone.
        String[] commands = new String[] {
				JdkUtil.PATH_JDEPS,
				OPTION_VERBOSE_CLASS,
                OPTION_REGEX,
				pkgName + "\\S+",
				jarFile
		};

		result.addUnsafePackageUsage(pkgName, processCommand(commands, pkgName));
		if (result.hasUnsafePackageUsage()) {
            Simulator.getInstance().printErrorConsole(6002, result.getUnsafePackageUsage());
        } else {
            Simulator.getInstance().printInfoConsole("--- check package \"com.sun.corba.se\" complete ---");
        }

        System.out.println(result.getUnsafePackageUsage());
    }

    /**
     * Collects from the command's stdout, after its first line, the classes that depend on the name
     * being checked; each one counts as a finding. The jdeps of JDK 8 prints a dependent class on a
     * line of its own and its dependence, "-> name", on the next; later ones print both on one
     * line. Either way the text before "->" is the dependent class. Stderr is not read. A command
     * that cannot be run throws, so the check does not report complete.
     */
    private static String processCommand(String[] commands, String clsName) throws IOException {
        Runtime runtime = Runtime.getRuntime();
        BufferedReader bufReader = null;
        StringBuilder builder = new StringBuilder();
		try {
			// readLine returns null once the child closes its stdout, which ends the loop; the
			// exit code is not consulted.
			Process process = runtime.exec(commands);
            bufReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String line = null;
			boolean firstLineSkipped = false;
			while ((line = bufReader.readLine())!= null) {
                if(firstLineSkipped){
                    String dependent = line.split("->")[0].trim();
                    // A JDK 8 continuation line has empty text before "->" and is skipped; a
                    // dependent whose own name contains clsName, such as a class inside the
                    // checked package, is also left out.
                    if(!dependent.isEmpty() && !dependent.contains(clsName)){
                        builder.append(dependent);
                        builder.append("\n");
                    }
                }else{
                    firstLineSkipped = true;
                }
            }
		} catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            StreamUtil.close(bufReader);
        }
        return builder.toString();
    }

    /**
     * Reads stdout and stderr on separate threads so that neither pipe fills up and blocks the
     * child process. The findings on stdout go into result.
     */
    private static void processCommandWithLine(String[] commands, String[] methodName, DependencyResult result) throws IOException {
        Runtime runtime = Runtime.getRuntime();
        Process process = runtime.exec(commands);
        ExecutorService executor = Executors.newCachedThreadPool();
        StreamGobbler inGobbler = new StreamGobbler(process.getInputStream(), methodName, result);
        FutureTask<DependencyResult> inputFutureTask = new FutureTask<DependencyResult>(inGobbler);
        executor.submit(inputFutureTask);

        // Stderr is drained into a separate DependencyResult that is then dropped, so its lines
        // never count as findings.
        StreamGobbler errGobbler = new StreamGobbler(process.getErrorStream(), methodName, new DependencyResult());
        FutureTask<DependencyResult> errFutureTask = new FutureTask<DependencyResult>(errGobbler);
        executor.submit(errFutureTask);

        try{
            // Waits up to 30 seconds for stdout; on timeout or a reader failure the exception is
            // only printed, neither console message appears, and the process is still destroyed
            // below.
            DependencyResult dependencyResult = inputFutureTask.get(30, TimeUnit.SECONDS);
            System.out.println(dependencyResult.getUnsafeMethodUsage());

            if (dependencyResult.hasUnsafeMethodUsage()) {
                Simulator.getInstance().printErrorConsole(6003, dependencyResult.getUnsafeMethodUsage());
            } else {
                Simulator.getInstance().printInfoConsole("--- check method \"allocateMemory()\" , \"allocateDirect()\" complete---");
            }

        } catch (Exception e) {
            e.printStackTrace();

        }
        // Ending the child process closes its streams, so no reader outlives this call.
        process.destroy();
        // shutdown accepts no new tasks and lets running readers finish, without waiting for them.
        executor.shutdown();
        System.out.println("processCommandWithLine end.");
    }

}
