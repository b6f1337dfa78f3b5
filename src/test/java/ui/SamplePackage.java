package ui;

import java.awt.Component;
import java.awt.Container;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.AbstractButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.tools.ToolProvider;

/**
 * The sample codec package of src/test/codec, laid out in the folder the tests run in (target/work),
 * and the program's window started there, driven as a user does.
 */
final class SamplePackage {

    /**
     * This path is relative to target/work, the folder the tests run in.
     */
    private static final Path CODEC = Paths.get("../../src/test/codec");

    String profile = read("devicetype-capability.json");
    String packageInfo = read("package-info.json");
    String manifest = read("MANIFEST.MF");
    /**
     * This must match the fileName in package-info.json, because the jar is stored under preload/
     * with this name.
     */
    String jarName = "WaterMeterCodec-1.0.0.jar";
    /**
     * Only these classes go into the jar. Other compiled sources stay out.
     */
    List<String> classes = new ArrayList<>(Arrays.asList("com/acme/m1/watermeter/ProtocolAdapterImpl"));

    private static String read(String name) {
        try {
            return new String(Files.readAllBytes(CODEC.resolve(name)), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Writes devicetype-capability.json and package.zip, with the codec compiled into its jar, and
     * links tool/ to the project's.
     */
    void write() throws IOException {
        Path classesDir = Paths.get("codec-classes");
        List<String> args = new ArrayList<>(Arrays.asList("-d", classesDir.toString(),
            "-cp", System.getProperty("java.class.path")));
        try (Stream<Path> sources = Files.walk(CODEC)) {
            // Every sample source is compiled, Orb included, so the codec classes that reference
            // it compile.
            args.addAll(sources.filter(p -> p.toString().endsWith(".java")).map(Path::toString)
                .collect(Collectors.toList()));
        }
        // A return value of 0 means the compile succeeded. Anything else stops the test before a
        // broken package is written.
        if (ToolProvider.getSystemJavaCompiler().run(null, null, null, args.toArray(new String[0])) != 0) {
            throw new IllegalStateException("sample codec does not compile");
        }
        try (ZipOutputStream jar = new ZipOutputStream(Files.newOutputStream(classesDir.resolve(jarName)))) {
            // This entry is written first, so the manifest leads the jar.
            put(jar, "META-INF/MANIFEST.MF", manifest.getBytes(StandardCharsets.UTF_8));
            put(jar, "OSGI-INF/ProtocolAdapter.xml", Files.readAllBytes(CODEC.resolve("ProtocolAdapter.xml")));
            for (String name : classes) {
                put(jar, name + ".class", Files.readAllBytes(classesDir.resolve(name + ".class")));
            }
        }
        // package.zip and devicetype-capability.json are written in the working folder, where the
        // started program reads them.
        try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(Paths.get("package.zip")))) {
            put(zip, "package-info.json", packageInfo.getBytes(StandardCharsets.UTF_8));
            put(zip, "preload/" + jarName, Files.readAllBytes(classesDir.resolve(jarName)));
        }
        Files.write(Paths.get("devicetype-capability.json"), profile.getBytes(StandardCharsets.UTF_8));
        // NOFOLLOW_LINKS counts an existing link, even a broken one, so a second write does not
        // try to create it again and fail.
        if (!Files.exists(Paths.get("tool"), LinkOption.NOFOLLOW_LINKS)) {
            Files.createSymbolicLink(Paths.get("tool"), Paths.get("../../tool"));
        }
    }

    private static void put(ZipOutputStream zip, String name, byte[] data) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(data);
        zip.closeEntry();
    }

    /**
     * Starts the program as its main does and waits until init has run.
     *
     * @return the console after init
     */
    static String start() throws Exception {
        // main must be called off the Swing event thread. Otherwise the wait in onEdt never
        // returns.
        Simulator.main(new String[0]);
        return onEdt(SamplePackage::console);
    }

    /**
     * Selects the tab, puts the text in its pane and clicks "start detect".
     *
     * @return what the console shows after the click
     */
    static String detect(String tab, String text) throws Exception {
        return onEdt(() -> {
            JTabbedPane tabs = find(JTabbedPane.class, Simulator.getInstance().getContentPane()).get(0);
            tabs.setSelectedIndex(tabs.indexOfTab(tab));
            find(JTextPane.class, (Container) tabs.getSelectedComponent()).get(0).setText(text);
            // The console length before the click marks where this detect's output begins.
            int before = console().length();
            click("start detect");
            return console().substring(before);
        });
    }

    static void click(String button) {
        // This throws NoSuchElementException if no button carries that text.
        find(AbstractButton.class, Simulator.getInstance().getContentPane()).stream()
            .filter(b -> button.equals(b.getText())).findFirst().get().doClick();
    }

    /**
     * @return the console, the first text pane of the window
     */
    static String console() {
        // find walks the components depth first, so the console must stay the first text pane in
        // that order.
        return find(JTextPane.class, Simulator.getInstance().getContentPane()).get(0).getText();
    }

    /**
     * Runs the call on the Swing event thread after what is queued there, init included.
     */
    static <T> T onEdt(Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<>(call);
        // The task runs after everything already queued, which includes init when it is queued by
        // main.
        SwingUtilities.invokeLater(task);
        // This blocks until the task finishes. Calling it on the event thread would wait forever.
        return task.get();
    }

    /**
     * Depth-first, in component order. Callers rely on the order when they take get(0).
     */
    private static <T> List<T> find(Class<T> type, Container container) {
        List<T> found = new ArrayList<>();
        for (Component c : container.getComponents()) {
            if (type.isInstance(c)) {
                found.add(type.cast(c));
            }
            if (c instanceof Container) {
                found.addAll(find(type, (Container) c));
            }
        }
        return found;
    }
}
