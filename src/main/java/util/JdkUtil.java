package util;

import com.github.shoothzj.javatool.module.OperationSystem;
import com.github.shoothzj.javatool.util.OSUtil;

import java.io.File;

/**
 * 环境变量 JAVA_HOME 所指的 JDK
 */
public class JdkUtil {

    /**
     * 环境变量 JAVA_HOME，未设置时为 null
     */
    public static final String PATH_JAVA_HOME = System.getenv("JAVA_HOME");

    /**
     * JDK 的 jdeps 命令
     */
    public static final String PATH_JDEPS = PATH_JAVA_HOME + File.separator + "bin" + File.separator
        + (OSUtil.getOS().equals(OperationSystem.WINDOWS) ? "jdeps.exe" : "jdeps");
}
