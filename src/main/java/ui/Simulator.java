/*
 * Swing desktop tool that checks a plugin package in the working directory, then lets the user try
 * its codec on sample input. On startup, init extracts package.zip into tmp_package and the plugin
 * jar into tmp_plug. It reads devicetype-capability.json, package-info.json, the jar's MANIFEST.MF
 * and its single OSGI-INF xml into the shared deviceCapability, packageInfo, manifest and
 * implement objects, cross-checks them, and scans the jar with DirectMemoryAnalyser. Four static
 * flags record which of those reads succeeded, and startDetect refuses to run until all four are
 * true. All output goes to the console pane through logNaInfoFreeStyle; the print helpers choose
 * the timestamp, level word and colour.
 */
package ui;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.github.shoothzj.javatool.util.EnvUtil;
import com.github.shoothzj.javatool.util.ExceptionUtil;
import com.github.shoothzj.javatool.util.StreamUtil;

import handle.DeviceCapability;
import handle.MsgTypeEnum;
import handle.MyManifest;
import handle.PackageInfo;
import handle.ProtocolImplement;
import handle.base.DecodeAckDTO;
import handle.base.DecodeDTO;
import handle.base.DecodeDataDTO;
import handle.base.DecodeReportDTO;
import handle.base.EncodeAckDTO;
import handle.directMemoryCheck.DependencyResult;
import handle.directMemoryCheck.DirectMemoryAnalyser;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.Manifest;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.WindowConstants;
import javax.swing.text.BadLocationException;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;

import org.apache.commons.lang.StringUtils;

import util.HexParser;
import util.JdkUtil;
import util.JsonUtil;
import util.UnzipAndUnjar;

public class Simulator extends JFrame {
    private static final long serialVersionUID = 1L;
    private final JTextPane console;
    private final JTextPane hexMsgArea;
    private final JTextPane jsonMsgArea;
    private final JButton btnSendMessage;
    private final JButton btnClearLog;
    private final JTabbedPane tabbedPane;


    /**
     * Built once when the class initializes. Every method reaches the frame, its panes and the
     * loaded data through getInstance, so all state lives in this one object.
     */
    private static final Simulator instance = new Simulator();
    /**
     * Each flag is set to true only by its own step: getDataFromPackageJson,
     * getDataFromProfileJson, readManifest and readXML. None is ever reset, and startDetect
     * requires all four.
     */
    private static boolean bInit_pack = false;
    private static boolean bInit_prof = false;
    private static boolean bInit_mf = false;
    private static boolean bInit_xml = false;
    /**
     * Set by readPackageInfoJson. It stays null if that read fails, and getDataFromPackageJson
     * then reports 1007.
     */
    private JsonNode root;
    /**
     * Holds only the first entry of the profile's devices array, not the whole file.
     */
    private JsonNode rootProfile;

    /**
     * Each of these names is searched for by checkPlugin in its own DirectMemoryAnalyser pass.
     */
    private static final String UNSAFE_CLASSES = "java.nio.DirectByteBuffer";
    private static final String UNSAFE_PACKAGES = "com.sun.corba.se";
    private static final String[] UNSAFE_METHODS = new String[]{
        "allocateMemory(",
        "allocateDirect("
    };


    /**
     * Filled by readManifest. Its name and version also build the jar name passed to decode and
     * the fileName that check expects.
     */
    MyManifest manifest = new MyManifest();
    /**
     * Replaced by readManifest with the parsed file; only its main attributes are read.
     */
    Manifest manifest2Read = new Manifest();
    ProtocolImplement implement = new ProtocolImplement();
    DeviceCapability deviceCapability = new DeviceCapability();
    /**
     * Static, unlike the other holders, and filled by getDataFromPackageJson. readXML, check,
     * startDetect and init all read it.
     */
    static PackageInfo packageInfo = new PackageInfo();

    /**
     * Only creates the components. Layout and listeners are added later by addComponents, so the
     * frame is empty until init runs.
     */
    private Simulator() {
        super("pluginDetector");
        console = new MyTextPane();
        hexMsgArea = new MyTextPane();
        jsonMsgArea = new MyTextPane();
        btnSendMessage = new JButton("start detect");
        btnClearLog = new JButton("clear log");
        tabbedPane = new JTabbedPane();
    }

    /**
     * 获取单例
     *
     * @return the singleton instance
     */
    public static Simulator getInstance() {
        // instance is assigned during class initialization, so this normally returns that same
        // object; the branch would build a separate frame that nothing stores.
        if (null == instance) {
            return new Simulator();
        }
        return instance;
    }

    public String getCurrentTime() {
        Date date = new Date();
        // A new formatter is made per call. The bracketed stamp ends with a space, so the level
        // word follows it directly.
        SimpleDateFormat format = new SimpleDateFormat("[yyyy-MM-dd HH:mm:ss] ");
        return format.format(date);
    }

    public void printInfoConsole(String message, Object... params) {
        // params are applied only to the timestamp-plus-"INFO " prefix, which holds no format
        // specifiers, so they have no effect. message is appended afterwards, so a '%' in it
        // prints literally instead of being read by String.format.
        String str = String.format(this.getCurrentTime() + "INFO ", params) + message + "\r\n";
        logNaInfoFreeStyle(str, null, Color.black);
    }

    /**
     * print console
     *
     * @param message print message
     * @param params  format parameter
     */
    public void printDataConsole(String message, Object... params) {
        // Same layout as printInfoConsole; only the colour differs, blue instead of black.
        String str = String.format(this.getCurrentTime() + "INFO ", params) + message + "\r\n";
        logNaInfoFreeStyle(str, null, Color.BLUE);
    }

    /**
     * print console
     *
     * @param errorCode error code
     * @param message   print message
     * @param params    format parameters
     */
    public void printErrorConsole(int errorCode, String message, Object... params) {
        // A non-zero code gives two lines: code 2001, for example, prints the stamp with "ERROR
        // CODE = 2001," and then the message on its own line. params are used only in the
        // zero-code branch, whose output matches printInfoConsole with "ERROR " in place of "INFO
        // ".
        String errorMsg = "";
        if (errorCode != 0) {
            String code = this.getCurrentTime() + "ERROR CODE = " + errorCode + ",\r\n";
            String str = message + "\r\n";
            errorMsg = code + str;
        } else {
            errorMsg = String.format(this.getCurrentTime() + "ERROR ", params) + message + "\r\n";
        }
        logNaInfoFreeStyle(errorMsg, null, Color.RED);
    }

    public void logNaInfoFreeStyle(String message, Font font, Color color) {
        // A fresh style named "free" is added on each call and removed at the end, so the font or
        // colour of one message never carries into the next. A null font or colour leaves that
        // attribute at the pane default.
        Style free = this.console.addStyle("free", null);
        if (font != null) {
            StyleConstants.setFontFamily(free, font.getFontName());
            StyleConstants.setFontSize(free, font.getSize());
        }
        if (color != null) {
            StyleConstants.setForeground(free, color);
        }
        try {
            // Appending at the current length keeps earlier messages in place and in order.
            this.console.getDocument().insertString(this.console.getDocument().getLength(), message, free);
        } catch (BadLocationException e1) {
            e1.printStackTrace();
        }
        // Moving the caret to the end makes the enclosing scroll pane follow the newest line.
        this.console.setCaretPosition(this.console.getDocument().getLength());
        this.console.removeStyle("free");
    }

    /**
     * format json cmd
     */
    public void initCommandJson() {
        // With str empty, the insert below leaves the text unchanged. It only registers a 14-point
        // "free" style on jsonMsgArea, which is not removed afterwards.
        String str = "";
        Style free = jsonMsgArea.addStyle("free", null);
        StyleConstants.setFontSize(free, 14);

        try {
            jsonMsgArea.getDocument().insertString(jsonMsgArea.getDocument().getLength(), str, free);
        } catch (BadLocationException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * add console components
     *
     * @param pane the container to fill
     */
    public void addComponents(Container pane) {
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // The size is set before the centring math so that getWidth and getHeight return 520 and
        // 650. On a 1920x1080 screen, for example, the frame's corner lands at (700, 215).
        pane.setSize(520, 650);
        pane.setPreferredSize(new Dimension(520, 650));
        setLocation(screenSize.width / 2 - pane.getWidth() / 2, screenSize.height / 2 - pane.getHeight() / 2);
        BorderLayout mainLayout = new BorderLayout();
        pane.setLayout(mainLayout);
        JPanel center = new JPanel();
        center.setPreferredSize(new Dimension(500, 400));

        console.setPreferredSize(new Dimension(500, 350));
        console.setSize(500, 350);
        // Only vertical scrolling is offered for the log.
        JScrollPane scrollPane = new JScrollPane(console, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        scrollPane.setPreferredSize(new Dimension(500, 350));
        center.add(scrollPane);
        pane.add(center, BorderLayout.CENTER);

        JPanel bottom = new JPanel();
        bottom.setPreferredSize(new Dimension(500, 300));
        tabbedPane.setPreferredSize(new Dimension(500, 230));
        // Tab order matters: startDetect treats index 0 as this hex report tab and index 1 as the
        // JSON command tab.
        JPanel hexMsgPanel = new MyOutMessagePane("Please enter hexadecimal stream:", hexMsgArea, 490, 200);
        tabbedPane.add("data report", hexMsgPanel);
        JPanel jsonMsgPanel = new MyOutMessagePane("Please enter Json message format:", jsonMsgArea, 490, 200);
        tabbedPane.add("send command", jsonMsgPanel);
        bottom.add(tabbedPane);
        initCommandJson();
        btnSendMessage.setPreferredSize(new Dimension(110, 24));
        // Listeners run on the event thread, so the window does not respond until a detect run
        // returns.
        btnSendMessage.addActionListener(e -> startDetect());
        btnClearLog.setPreferredSize(new Dimension(95, 24));
        // Clears only the log; the hex and JSON input panes keep their text.
        btnClearLog.addActionListener(e -> Simulator.this.console.setText(""));

        bottom.add(btnSendMessage);
        bottom.add(btnClearLog);
        pane.add(bottom, BorderLayout.SOUTH);
        pane.setVisible(true);
    }

    public void startDetect() {
        try {
            // Each flag is set only at the end of a successful init step, and nothing re-runs
            // init. Any failed read during startup therefore disables detection for the whole
            // session.
            if (!bInit_pack || !bInit_prof || !bInit_mf || !bInit_xml) {
                getInstance().printErrorConsole(2001, "init failed, please check with log");
                return;
            }

            // The selected tab alone decides which input is used. An index other than 0 or 1
            // matches no case, and nothing more happens after the begin line.
            int tabIndex = tabbedPane.getSelectedIndex();
            getInstance().printInfoConsole("--- begin detecting ---");
            switch (tabIndex) {
                case 0:
                    String inputStr = hexMsgArea.getText();
                    // Any exception from parsing the hex text falls to the outer catch and is
                    // printed with code 0.
                    byte[] binary = HexParser.parseHexStr2Byte(inputStr);
                    // The jar name comes from the manifest: Bundle-Name demo and Bundle-Version
                    // 1.0.0 give "demo-1.0.0.jar". decode receives a copy of the bytes, so binary
                    // stays intact for the ack request below.
                    DecodeDTO decodeDTO = implement.decode(binary.clone(),
                        manifest.getName() + "-" + manifest.getVersion() + ".jar",
                        deviceCapability.getManufacturerId(), deviceCapability.getModel());
                    if (decodeDTO == null) {
                        getInstance().printErrorConsole(0, "decode result is null!");
                        return;
                    }

                    String serviceId = "";
                    // A DEVICEREQ is a data report. Its identifier is stored on implement, and
                    // every reported serviceId must appear in the profile's service list.
                    if (decodeDTO.getMsgType().equals(MsgTypeEnum.DEVICEREQ)) {
                        implement.setIdentifier(decodeDTO.getIdentifier());
                        DecodeReportDTO decodeReportDTO = (DecodeReportDTO) decodeDTO;
                        List<DecodeDataDTO> data = decodeReportDTO.getData();
                        // Stops at the first unknown serviceId with 2002. An empty data list goes
                        // straight on to the ack.
                        for (DecodeDataDTO body : data) {
                            serviceId = body.getServiceId();

                            if (!deviceCapability.getServiceIdList().contains(serviceId)) {
                                getInstance().printErrorConsole(2002,
                                    "decode data failed: serviceId is not exist! serviceId is " + serviceId);
                                return;
                            }
                        }

                        getInstance().printInfoConsole("report data is success!");
                        // The ack echoes the report's identifier and original bytes, and takes
                        // errcode and hasMore from implement's current state. encodeAck gets
                        // package-info's fileName rather than the manifest-built name used for
                        // decode; check reports 1028 when the two differ.
                        EncodeAckDTO ackDTO = new EncodeAckDTO();
                        ackDTO.setIdentifier(decodeReportDTO.getIdentifier());
                        ackDTO.setRequest(binary.clone());
                        ackDTO.setErrcode(implement.getErrcode());
                        ackDTO.setHasMore(implement.getHasMore());
                        byte[] encodeResult = implement.encodeAck(ackDTO, packageInfo.getFileName());
                        if (encodeResult == null) {
                            getInstance().printInfoConsole("WARN encode ack result is null");
                            return;
                        }
                        getInstance().printInfoConsole("encode ack result success!");
                        return;
                    } else if (decodeDTO.getMsgType().equals(MsgTypeEnum.DEVICERSP)) {
                        DecodeAckDTO ackDTO = (DecodeAckDTO) decodeDTO;
                        getInstance().printInfoConsole("report command result success,errcode = " + ackDTO.getErrcode());
                        return;
                    }
                    return;
                case 1:
                    String inputCommand = jsonMsgArea.getText();
                    try {
                        // A null node ends the run with no message. A missing msgType makes get
                        // return null, so asText throws and the catch reports 2003 instead of a
                        // field-specific code.
                        JsonNode jsonNode = JsonUtil.convertJsonStringToNode(inputCommand);
                        if (jsonNode == null) {
                            return;
                        } else if (!"cloudReq".equals(jsonNode.get("msgType").asText())) {
                            getInstance().printErrorConsole(4004, "encode data failed: msgType is not equal to cloudReq");
                            return;
                        } else if (jsonNode.get("serviceId") == null) {
                            getInstance().printErrorConsole(4005, "encode data failed: serviceId is not exist");
                            return;
                        } else if (jsonNode.get("cmd") == null) {
                            getInstance().printErrorConsole(4006, "encode data failed: cmd is not exist");
                            return;
                        } else if (jsonNode.get("hasMore") == null) {
                            getInstance().printErrorConsole(4007, "encode data failed: hasMore is not exist");
                            return;
                        } else if (jsonNode.get("mid") == null) {
                            getInstance().printErrorConsole(4008, "encode data failed: mid is not exist");
                            return;
                        }

                    } catch (Exception e1) {
                        getInstance().printErrorConsole(2003,
                            "encode command failed : input paras convert to json failed!", e1.toString());
                        return;
                    }

                    // The text is parsed again with Jackson to get an ObjectNode for encodeCmd. A
                    // parse error or failed cast here reaches the outer catch with code 0.
                    ObjectNode node = (ObjectNode) new ObjectMapper().readTree(inputCommand);
                    byte[] encodeCmd = implement.encodeCmd(node, packageInfo.getFileName(),
                        deviceCapability.getManufacturerId(), deviceCapability.getModel());
                    if (encodeCmd == null) {
                        getInstance().printErrorConsole(2004, "encode command failed : encode result is null");
                        return;
                    }
                    getInstance().printInfoConsole("encode cmd result success!");
            }
        } catch (Exception exception) {
            // Catches everything not handled above, including failed casts of the decode result,
            // and prints the exception's toString with code 0.
            getInstance().printErrorConsole(0, "detect data failed : " + exception.toString());
        }
    }

    /**
     * read json
     */
    public void getDataFromPackageJson() {

        // Each field has its own try so that a failure gets its own code, 1007 to 1016 in this
        // order. A missing key makes get return null and asText throw. The first failure returns,
        // leaving later fields unset and bInit_pack false.
        try {
            packageInfo.setSpecVersion(root.get("specVersion").asText());
        } catch (Exception e) {
            getInstance().printErrorConsole(1007, "cann't find specVersion in package-info.json ");
            return;
        }

        try {
            packageInfo.setVersion(root.get("version").asText());
        } catch (Exception e) {
            getInstance().printErrorConsole(1008, "cann't find version in package-info.json ");
            return;
        }

        try {
            packageInfo.setManufacturerName(root.get("manufacturerName").asText());
        } catch (Exception e) {
            getInstance().printErrorConsole(1009, "cann't find manufacturerName in package-info.json ");
            return;
        }

        try {
            packageInfo.setPackageType(root.get("packageType").asText());
        } catch (Exception e) {
            getInstance().printErrorConsole(1010, "cann't find packageType in package-info.json ");
            return;
        }

        try {
            // fileName, bundleName and bundleVersion come only from the first element of bundles.
            // An empty or absent bundles array fails like a missing field.
            packageInfo.setFileName(root.get("bundles").get(0).get("fileName").asText());
        } catch (Exception e) {
            getInstance().printErrorConsole(1011, "cann't find fileName in package-info.json ");
            return;
        }

        try {
            packageInfo.setBundleName(root.get("bundles").get(0).get("bundleName").asText());
        } catch (Exception e) {
            getInstance().printErrorConsole(1012, "cann't find bundleName in package-info.json ");
            return;
        }

        try {
            packageInfo.setDeviceType(root.get("deviceType").asText());
        } catch (Exception e) {
            getInstance().printErrorConsole(1013, "cann't find deviceType in package-info.json ");
            return;
        }

        try {
            packageInfo.setModel(root.get("model").asText());
        } catch (Exception e) {
            getInstance().printErrorConsole(1014, "cann't find model in package-info.json ");
            return;
        }

        try {
            packageInfo.setBundleVersion(root.get("bundles").get(0).get("bundleVersion").asText());
        } catch (Exception e) {
            getInstance().printErrorConsole(1015, "cann't find bundleVersion in package-info.json ");
            return;
        }

        try {
            packageInfo.setPlatform(root.get("platform").asText());
        } catch (Exception e) {
            getInstance().printErrorConsole(1016, "cann't find platform in package-info.json ");
            return;
        }

        // Reached only when all ten fields were read.
        bInit_pack = true;
    }

    public void getDataFromProfileJson() {

        try {
            // One try covers every field, so any missing key or a null rootProfile yields the
            // single code 1003 with the exception message. Fields set before the failure keep
            // their values.
            deviceCapability.setDeviceType(rootProfile.get("deviceType").asText());
            deviceCapability.setManufacturerId(rootProfile.get("manufacturerId").asText());
            deviceCapability.setManufacturerName(rootProfile.get("manufacturerName").asText());
            deviceCapability.setModel(rootProfile.get("model").asText());
            deviceCapability.setProtocolType(rootProfile.get("protocolType").asText());
            JsonNode serviceJson = rootProfile.get("serviceTypeCapabilities");
            List<String> list = new ArrayList<String>();
            // Walks the array by index until has(i) is false. If serviceTypeCapabilities is an
            // object, has(i) is false at once and the list stays empty; a missing key, or an entry
            // without serviceId, throws and ends the whole read.
            for (int i = 0; serviceJson.has(i); i++) {
                list.add(serviceJson.get(i).get("serviceId").asText());
            }
            deviceCapability.setServiceIdList(list);
            // Set only after the service list is stored, so a partial profile never enables
            // detection.
            bInit_prof = true;
            getInstance().printInfoConsole("read profile complete!");
        } catch (Exception e) {
            getInstance().printErrorConsole(1003,
                "check your profile fields" + e.getMessage());
        }
    }

    private void readPackageInfoJson() {
        getInstance().printInfoConsole("--- begin read package-info.json ----");
        BufferedReader br = null;
        try {
            // The file is expected in tmp_package, which init fills from package.zip just before
            // calling this.
            br = new BufferedReader(
                new FileReader(
                    EnvUtil.getUserDir() + File.separator + "tmp_package" + File.separator + "package-info.json"));
            String data;
            StringBuilder s = new StringBuilder();
            // readLine drops the line breaks, so the JSON is parsed as a single line.
            while ((data = br.readLine()) != null) {
                s.append(data);
            }
            // A failure leaves root unchanged (null on the first run) and sets no flag. The error
            // shows up again in getDataFromPackageJson.
            this.root = JsonUtil.convertJsonStringToNode(s.toString());
            getInstance().printInfoConsole("read package-info.json complete!");
        } catch (FileNotFoundException e) {
            getInstance().printErrorConsole(1005, "package-info.json is not exits! Check it's path");
            return;
        } catch (Exception e) {
            getInstance().printErrorConsole(1006, "read package-info failed" + e.getMessage());
            return;
        } finally {
            StreamUtil.close(br);
        }
    }

    /**
     * Reads Bundle-Name, Bundle-Version and Bundle-SymbolicName into manifest. bInit_mf needs all
     * three, a valid version and no Export-Package.
     */
    private void readManifest() {
        getInstance().printInfoConsole("--- begin read MANIFEST.MF ----");
        FileInputStream fileInputStream = null;
        try {
            // The manifest comes from the plugin jar that init extracted into tmp_plug.
            String manifestPath = EnvUtil.getUserDir() + File.separator
                + "tmp_plug" + File.separator + "META-INF" + File.separator + "MANIFEST.MF";
            fileInputStream = new FileInputStream(manifestPath);
            manifest2Read = new Manifest(fileInputStream);
            Attributes attributes = manifest2Read.getMainAttributes();
            // Export-Package is rejected outright: the method returns before reading the other
            // attributes, so bInit_mf stays false.
            if (attributes.getValue("Export-Package") != null) {
                getInstance().printErrorConsole(1030, "MANIFEST.MF include Export-Package");
                return;
            }

            if (attributes.getValue("Bundle-Name") != null) {
                manifest.setName(attributes.getValue("Bundle-Name"));
            }
            if (attributes.getValue("Bundle-Version") != null) {
                String reg = "^(\\+?[0-9][0-9]*\\.){2}\\+?[0-9][0-9]*(\\.+[1-9A-Za-z]+)?$";
                String bundleVersion = attributes.getValue("Bundle-Version");
                if (Pattern.matches(reg, bundleVersion)) {
                    manifest.setVersion(attributes.getValue("Bundle-Version"));
                } else {
                    getInstance().printErrorConsole(1037, "Bundle-Version in MANIFEST.MF is wrong format");
                }
            }
            if (attributes.getValue("Bundle-SymbolicName") != null) {
                manifest.setSymbolicName(attributes.getValue("Bundle-SymbolicName"));
            }
            // A missing attribute has no code of its own; it is reported only through this
            // combined 1017 message.
            if (manifest.getName() != null &&
                manifest.getVersion() != null &&
                manifest.getSymbolicName() != null) {
                bInit_mf = true;
                getInstance().printInfoConsole("read init.json complete!");
            } else {
                getInstance().printErrorConsole(1017,
                    "can't find Bundle-Name/Bundle-Version/Bundle-SymbolicName  or Invalid format in MANIFEST.MF");
            }
        } catch (FileNotFoundException e) {
            getInstance().printErrorConsole(1018, "MANIFEST.MF is not exits! Check it's path");
            return;
        } catch (Exception e) {
            getInstance().printErrorConsole(1019, "read MANIFEST.MF failed" + e.getMessage());
            return;
        } finally {
            StreamUtil.close(fileInputStream);
        }
    }

    /**
     * Reads the class, interface and name attributes from the plugin's single OSGI-INF descriptor
     * into implement. It then checks that the class lies in the package derived from package-info.
     */
    private void readXML() {
        getInstance().printInfoConsole("--- begin read OSGI-INF\\**.XML ----");
        BufferedReader br = null;
        try {
            File file = new File(EnvUtil.getUserDir() + File.separator + "tmp_plug" + File.separator + "OSGI-INF");
            // listFiles returns null when OSGI-INF is missing, so the length check throws and the
            // generic catch reports 1013.
            File[] tempFile = file.listFiles();

            // Exactly one entry is allowed, and its name must end in "xml". The test is
            // case-sensitive and does not require a dot.
            if (tempFile.length != 1 || !tempFile[0].getName().endsWith("xml")) {
                getInstance().printErrorConsole(1020,
                    "The **.xml under OSGI-INF is not only 1. /check it's OSGI-INF\\**.xml");
                return;
            }
            br = new BufferedReader(new FileReader(tempFile[0]));
            StringBuilder xml = new StringBuilder();

            String data;
            while ((data = br.readLine()) != null) {
                xml.append(data);
            }
            String xmlTrim = xml.toString().trim();
            // take the first quoted value after each attribute name
            int nameIndex = xmlTrim.indexOf("name=");
            // indexOf matches the text anywhere, so "name=" also hits the end of any longer
            // attribute name ending in name, or text inside a value, whichever comes first.
            int classIndex = xmlTrim.indexOf("class=");
            int interfaceIndex = xmlTrim.indexOf("interface=");

            // Each value is taken between the first double quote after the attribute name and the
            // next quote. An absent attribute (indexOf returns -1) gives null.
            int classStart = xmlTrim.indexOf("\"", classIndex) + 1;
            int classEnd = xmlTrim.indexOf("\"", classStart);
            int interfaceStart = xmlTrim.indexOf("\"", interfaceIndex) + 1;
            // The end search starts one character past the opening quote, so an empty value such
            // as interface="" runs on to the following quote; class= uses classStart itself and
            // yields an empty string in that case.
            int interfaceEnd = xmlTrim.indexOf("\"", interfaceStart + 1);
            int nameStart = xmlTrim.indexOf("\"", nameIndex) + 1;
            int nameEnd = xmlTrim.indexOf("\"", nameStart + 1);

            // A missing attribute gives null. A value whose closing quote cannot be found makes
            // substring throw, which the generic catch reports as 1013.
            implement.setClassName(classIndex < 0 ? null : xmlTrim.substring(classStart, classEnd));
            implement.setInterfaceName(interfaceIndex < 0 ? null : xmlTrim.substring(interfaceStart, interfaceEnd));
            implement.setSrcName(nameIndex < 0 ? null : xmlTrim.substring(nameStart, nameEnd));
            if (implement.getClassName() == null ||
                implement.getInterfaceName() == null ||
                implement.getSrcName() == null) {
                getInstance().printErrorConsole(1021,
                    "can't find class/interface/packagePath in **.xml under OSGI-INF");
                return;
            } else {
                // Builds the package the implementation class must live in. Manufacturer Abc,
                // model 2000X and device type Meter give "com.abc._2000x.meter"; a leading digit
                // gets an underscore. An empty value makes charAt throw, reported as 1013.
                StringBuilder sb = new StringBuilder("com.");
                if (Character.isDigit(packageInfo.getManufacturerName().charAt(0))) {
                    sb.append("_").append(packageInfo.getManufacturerName());
                } else {
                    sb.append(packageInfo.getManufacturerName());
                }
                sb.append(".");
                if (Character.isDigit(packageInfo.getModel().charAt(0))) {
                    sb.append("_").append(packageInfo.getModel());
                } else {
                    sb.append(packageInfo.getModel());
                }
                sb.append(".");
                if (Character.isDigit(packageInfo.getDeviceType().charAt(0))) {
                    sb.append("_").append(packageInfo.getDeviceType());
                } else {
                    sb.append(packageInfo.getDeviceType());
                }
                String expectedPackage = sb.toString().toLowerCase();

                // Set before the class and package comparisons, so 1031 and 1032 are reported but
                // do not block startDetect.
                bInit_xml = true;
                // Names are compared ignoring case. The package test uses contains, so the
                // expected package may appear anywhere in the class name.
                if (implement.getClassName().toLowerCase().equals(implement.getSrcName().toLowerCase())) {
                    if (implement.getClassName().toLowerCase().contains(expectedPackage)) {
                        getInstance().printInfoConsole("read **.xml under OSGI-INF complete!");
                    } else {
                        getInstance().printErrorConsole(1032, "The directory for storing ProtocolAdapterImpl.java must " +
                            "be com/manufactureName/model/deviceType. The values of manufactureName, model, and deviceType must " +
                            "be the same as those defined in the profile file.");
                    }
                } else {
                    getInstance().printErrorConsole(1031,
                        "className and srcName are not the same");
                }
            }
        } catch (FileNotFoundException e) {
            getInstance().printErrorConsole(1005,
                "**.xml under OSGI-INF is not exits! Check it's path");
            return;
        } catch (Exception e) {
            // Also reached when packageInfo fields are null because package-info.json failed to
            // load.
            getInstance().printErrorConsole(1013,
                "read **.xml under OSGI-INF failed" + e.getMessage());
        } finally {
            StreamUtil.close(br);
        }
    }

    private void readProfileJson() {
        getInstance().printInfoConsole("--- begin read devicetype-capability.json ----");
        BufferedReader br = null;
        try {
            // Unlike the other inputs, the profile is read straight from the working directory,
            // not from an extracted folder.
            br = new BufferedReader(
                new FileReader(EnvUtil.getUserDir() + File.separator + "devicetype-capability.json"));
            String data;
            StringBuilder s = new StringBuilder();
            while ((data = br.readLine()) != null) {
                s.append(data);
            }
            // A missing devices key throws here and is reported as 1002, like a syntax error. An
            // empty array leaves rootProfile null, which getDataFromProfileJson then reports as
            // 1003.
            this.rootProfile = JsonUtil.convertJsonStringToNode(s.toString()).get("devices").get(0);
            getInstance().printInfoConsole("read devicetype-capability.json complete!");
        } catch (FileNotFoundException e) {
            getInstance().printErrorConsole(1001, "devicetype-capability.json is not exits!");
            return;
        } catch (Exception e) {
            getInstance().printErrorConsole(1002, "devicetype-capability.json is not json format!" + e.getMessage());
            return;
        } finally {
            StreamUtil.close(br);
        }
    }

    /**
     * Called after check, so the jar is scanned even when consistency rules fail, provided check
     * itself did not throw.
     */
    private void checkPlugin(String jarFile) throws IOException {
        getInstance().printInfoConsole("--- begin check class \"java.nio.DirectByteBuffer\"---");
        // One result object is shared by all three passes and is not read again here. An
        // IOException from any pass propagates to init's catch.
        DependencyResult result = new DependencyResult();
        DirectMemoryAnalyser.analyseUnsafeClass(jarFile, UNSAFE_CLASSES, result);
        getInstance().printInfoConsole("--- begin check package \"com.sun.corba.se\"---");
        DirectMemoryAnalyser.analyseUnsafePackage(jarFile, UNSAFE_PACKAGES, result);
        getInstance().printInfoConsole("--- begin check method \"allocateMemory()\" , \"allocateDirect()\"---");
        DirectMemoryAnalyser.analyseUnsafeMethod(jarFile, UNSAFE_METHODS, result);
    }

    public static void init() {
        // The window is built and shown first so that every later step can write to the console.
        getInstance().setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        getInstance().addComponents(getInstance().getContentPane());
        getInstance().pack();
        getInstance().setVisible(true);
        try {
            UnzipAndUnjar.deleteFile("tmp_package");
            UnzipAndUnjar.deleteFile("tmp_plug");

            if (StringUtils.isEmpty(JdkUtil.PATH_JAVA_HOME)) {
                getInstance().printErrorConsole(100, "please set \"JAVA_HOME\"");
                // throws ArithmeticException to abort init
                System.out.println(1 / 0);
            }

            File jdepsFile = new File(JdkUtil.PATH_JDEPS);
            if (!jdepsFile.exists()) {
                getInstance().printErrorConsole(101, "please set JDK1.8 or updated");
                // As with JAVA_HOME, the division throws, so the catch prints the init failure and
                // all remaining steps are skipped.
                System.out.println(1 / 0);
            }

            // Order matters: profile, then package-info, then the plugin jar. check compares all
            // three, and the plugin jar's name comes from package-info's fileName.
            getInstance().readProfileJson();
            getInstance().getDataFromProfileJson();
            String jarFileName = EnvUtil.getUserDir() + File.separator + "package.zip";
            String outputPath = EnvUtil.getUserDir() + File.separator + "tmp_package";
            // A false result ends init with no further message here.
            if (!UnzipAndUnjar.unJar(jarFileName, outputPath)) {
                return;
            }
            getInstance().readPackageInfoJson();
            getInstance().getDataFromPackageJson();

            // Without a file name there is no plugin jar to extract, so init stops. Any failure
            // from getDataFromPackageJson has already been printed.
            String jarStr = packageInfo.getFileName();
            if (jarStr == null) {
                return;
            }

            // The return value is ignored. A failed extraction shows up as readManifest reporting
            // 1018.
            UnzipAndUnjar.unJar(
                EnvUtil.getUserDir() + File.separator + "tmp_package" + File.separator + "preload" + File.separator +
                    jarStr,
                EnvUtil.getUserDir() + File.separator + "tmp_plug");
            getInstance().readManifest();
            getInstance().readXML();
            // check calls equals on the loaded values directly. A null left by an earlier failed
            // read throws, lands in the catch below, and checkPlugin is skipped.
            getInstance().check();
            getInstance().checkPlugin(
                EnvUtil.getUserDir() + File.separator + "tmp_package" + File.separator + "preload" + File.separator +
                    jarStr);
        } catch (Exception e) {
            getInstance().printErrorConsole(0, "--- init failed! ---" + ExceptionUtil.getException(e));
        }
    }

    private void check() {
        // Every rule is checked and reported on its own. check sets no flag, so these mismatches
        // never block startDetect.
        if (!packageInfo.getModel().equals(deviceCapability.getModel())) {
            getInstance().printErrorConsole(1022, "check model in package-info and devicetype-capability.json");
        }
        if (!packageInfo.getDeviceType().equals(deviceCapability.getDeviceType())) {
            getInstance().printErrorConsole(1023, "check deviceType in package-info and devicetype-capability.json");
        }
        if (!packageInfo.getManufacturerName().equals(deviceCapability.getManufacturerName())) {
            getInstance()
                .printErrorConsole(1024, "check manufacturerName in package-info and devicetype-capability.json");
        }
        if (!packageInfo.getPackageType().equals("CIGPlugin")) {
            getInstance().printErrorConsole(1025, "packageType should be \"CIGPlugin\" in package-info");
        }
        if (!packageInfo.getBundleName().equals(manifest.getName())) {
            getInstance().printErrorConsole(1026, "The bundleName in package-info should be same as in MANEFEST");
        }
        if (!packageInfo.getBundleVersion().equals(manifest.getVersion())) {
            getInstance().printErrorConsole(1027, "The bundleVersion in package-info should be same as in MANEFEST");
        }
        // Bundle-Name demo and Bundle-Version 1.0.0, for example, require fileName
        // "demo-1.0.0.jar", the same name startDetect passes to decode.
        if (!packageInfo.getFileName().equals(manifest.getName() + "-" + manifest.getVersion() + ".jar")) {
            getInstance()
                .printErrorConsole(1028, "The fileName in package-info should be kept consistent with MANEFEST");
        }
        if (!manifest.getSymbolicName().equals(manifest.getName())) {
            getInstance()
                .printErrorConsole(1029, "The bundleName and SymbolicName should be the same in MANEFEST");
        }
        // Fixed values, compared case-sensitively: platform must be "linux", specVersion "1.0",
        // and packageType (checked above) "CIGPlugin".
        if (!packageInfo.getPlatform().equals("linux")) {
            getInstance().printErrorConsole(1033, "platform should be \"linux\" in package-info");
        }
        if (!packageInfo.getSpecVersion().equals("1.0")) {
            getInstance().printErrorConsole(1034, "specVersion should be \"1.0\" in package-info");
        }

        // Together with 1027, this keeps package-info's version, its bundleVersion and the
        // manifest's Bundle-Version all equal.
        if (!packageInfo.getVersion().equals(packageInfo.getBundleVersion())) {
            getInstance().printErrorConsole(1035, "The version and bundleVersion should be the same in package-info");
        }

    }

    public static void main(String args[]) {
        try {
            // A failure to set Metal is only printed, and the default look and feel stays.
            UIManager.setLookAndFeel(
                "javax.swing.plaf.metal.MetalLookAndFeel");
        } catch (UnsupportedLookAndFeelException | IllegalAccessException | InstantiationException |
            ClassNotFoundException ex) {
            ex.printStackTrace();
        }

        // Turns off bold fonts in the Metal theme.
        UIManager.put("swing.boldMetal", Boolean.FALSE);
        // init runs later on the event dispatch thread, so both the window setup and all the file
        // checks happen there.
        SwingUtilities.invokeLater(Simulator::init
        );
    }

}
