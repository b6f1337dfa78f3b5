/*
 * Unpacks zip and jar archives into a folder and deletes files or folders. A failed unpack is
 * reported on the simulator's console and signalled by a false result, not by an exception.
 */
package util;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import ui.Simulator;

/**
 * 解压编解码包（zip）和插件（jar）
 */
public class UnzipAndUnjar {

    /**
     * 删除文件或目录及其下所有内容
     *
     * @param path 文件或目录
     */
    public static void deleteFile(String path) {
        // deleteQuietly ignores a missing path and any failure, so callers learn nothing about
        // whether the delete worked.
        FileUtils.deleteQuietly(new File(path));
    }

    /**
     * 将 zip 或 jar 的所有条目（包括 META-INF/MANIFEST.MF）解压到目录下
     *
     * @param jarFile    zip 或 jar 文件
     * @param outputPath 目标目录
     * @return 是否成功，失败时已在控制台输出原因
     */
    public static boolean unJar(String jarFile, String outputPath) {
        try (ZipFile zip = new ZipFile(jarFile)) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                // Entry names resolve under outputPath, so preload/x.jar lands in
                // outputPath/preload/x.jar.
                File target = new File(outputPath, entry.getName());
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                try (InputStream in = zip.getInputStream(entry)) {
                    // copyInputStreamToFile creates missing parent folders, so a file still
                    // unpacks when its folder entry comes later or is absent.
                    FileUtils.copyInputStreamToFile(in, target);
                }
            }
            return true;
        } catch (IOException e) {
            // Any IOException, a missing archive included, ends the whole unpack; entries already
            // written stay on disk.
            Simulator.getInstance().printErrorConsole(0, "unzip " + jarFile + " failed: " + e.toString());
            return false;
        }
    }
}
