/*
 * Collects the findings of the dependency checks in three lists, one each for a class, a package
 * and method calls, and renders each list as text for the consoles. DirectMemoryAnalyser fills the
 * class and package lists directly and the method list through StreamGobbler; the has methods
 * decide between an error report and a completion message.
 */
package handle.directMemoryCheck;

import java.util.ArrayList;
import java.util.List;

import ui.Simulator;

public class DependencyResult {

    private List<ResultItem> unsafeClassUsage;

    private List<ResultItem> unsafePackageUsage;

    private List<MethodResult> unsafeMethodUsage;


    public DependencyResult() {
        this.unsafeClassUsage = new ArrayList<ResultItem>();
        this.unsafePackageUsage = new ArrayList<ResultItem>();
        this.unsafeMethodUsage = new ArrayList<MethodResult>();
    }

	/**
	 * An empty detail means the check found nothing, so no item is added and hasUnsafeClassUsage
	 * stays false.
	 */
	public void addUnsafeClassUsage(String className, String dependencyDetail){
        if(dependencyDetail != null && !dependencyDetail.isEmpty()){
            this.unsafeClassUsage.add(new ResultItem("Class", className, dependencyDetail));
        }
    }

    public String getUnsafeClassUsage() {
        return unsafeClassUsage.toString();
    }

    public boolean hasUnsafeClassUsage() {
        return !this.unsafeClassUsage.isEmpty();
    }

    public void addUnsafePackageUsage(String packageName, String dependencyDetail){
        if(dependencyDetail != null && !dependencyDetail.isEmpty()){
            this.unsafePackageUsage.add(new ResultItem("Package", packageName, dependencyDetail));
        }
    }

    public String getUnsafePackageUsage() {
        return unsafePackageUsage.toString();
    }

    public boolean hasUnsafePackageUsage() {
        return !this.unsafePackageUsage.isEmpty();
    }

    /**
     * Only null is skipped here, unlike the class and package adders, and each matched line
     * becomes its own entry.
     */
    public void addUnsafeMethodUsage(String methodName, String dependencyDetail) {
        if(dependencyDetail != null)
            this.unsafeMethodUsage.add(new MethodResult(methodName, dependencyDetail));
    }

    public String getUnsafeMethodUsage() {
        StringBuilder sb = new StringBuilder();
        // An empty list renders as "[]", the list's own toString.
        if (unsafeMethodUsage.size() == 0)
            return unsafeMethodUsage.toString();
        try {
            for (int i = 0; i < unsafeMethodUsage.size(); i++) {
                MethodResult methodResult = unsafeMethodUsage.get(i);
                String methodInfo = methodResult.toString();
                // entries after the first drop the part up to and including the first '|'
                if (i != 0) {
                    // Without a '|', indexOf gives -1 and substring(0) keeps the whole text.
                    int index = methodInfo.indexOf("|");
                    methodInfo = methodInfo.substring(index+1);
                }
                sb.append(methodInfo);
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            Simulator.getInstance().printErrorConsole(-1, "tool breakdown!!please call admin");
        }
        // Reached only after an exception while building the text.
        return "tool breakdown!";
    }
    public boolean hasUnsafeMethodUsage() {
        return !unsafeMethodUsage.isEmpty();
    }
}
