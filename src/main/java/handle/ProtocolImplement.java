/*
 * Drives an external codec jar through reflection: each call builds a fresh class loader on a jar
 * under the working directory's tmp_package/preload folder, loads className, instantiates it and
 * invokes its methods by name. decode and encodeCmd first require getManufacturerId() and
 * getModel() to equal the values passed in, then call decode(byte[]) or encode(ObjectNode).
 * encodeAck builds a cloudRsp node itself and encodes it without that check. decode also turns the
 * component's JSON into a DecodeReportDTO or DecodeAckDTO after checking its shape. Failures are
 * printed to the Simulator error console with a numeric code, and the method returns null.
 */
package handle;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.github.shoothzj.javatool.service.JacksonService;
import com.github.shoothzj.javatool.util.EnvUtil;
import com.github.shoothzj.javatool.util.StreamUtil;

import handle.base.DecodeAckDTO;
import handle.base.DecodeDTO;
import handle.base.DecodeDataDTO;
import handle.base.DecodeReportDTO;
import handle.base.EncodeAckDTO;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import ui.Simulator;

import util.HexParser;

public class ProtocolImplement {

    /**
     * 编解码组件的类名
     */
    private String className;

    /**
     * 编解码的类型
     */
    private String interfaceName;

    /**
     * 编解码组件的文件名称
     */
    private String srcName;

    public String getSrcName() {
        return srcName;
    }

    public void setSrcName(String srcName) {
        this.srcName = srcName;
    }

    /**
     * 用来标识设备侧发送指令携带的指令Id字段以区分设备针对不同发送命令的响应消息
     */
    private String identifier = "test";

    /**
     * 用来标识设备侧上报的消息是否携带了全部的key-value
     * 如果为全量推送，则hasMore为0
     * 如果为增量推送，则hasMore为1
     */
    private int hasMore = 0;

    /**
     * 用来标识设备侧应答命令的执行结果
     * errcode为0，默认情况下为执行成功
     * 可以通过指定errcode来标识执行失败
     */
    private int errcode = 0;

    /**
     * 编解码组件提供的接口
     */
    private final String METHOD_NAME_DECODE = "decode";
    /**
     * These names are looked up as plain strings and match the method names of IProtocolAdapter;
     * if a name does not match, getDeclaredMethod throws NoSuchMethodException, which the callers
     * report as 4001, 4002 or 4003.
     */
    private final String METHOD_NAME_ENCODE = "encode";
    private final String GETMANUFACTURERID = "getManufacturerId";
    private final String GETMODEL = "getModel";

    public String getClassName() {
        return className;
    }

    public String getInterfaceName() {
        return interfaceName;
    }

    public void setInterfaceName(String interfaceName) {
        this.interfaceName = interfaceName;
    }

    /**
     * identifier, hasMore and errcode are only stored and read through these accessors; decode,
     * encodeCmd and encodeAck take their values from their arguments instead.
     */
    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public int getHasMore() {
        return hasMore;
    }

    public int getErrcode() {
        return errcode;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public void setHasMore(int hasMore) {
        this.hasMore = hasMore;
    }

    public void setErrcode(int errcode) {
        this.errcode = errcode;
    }

    /**
     * 调用二进制转换为JSON接口
     */
    public DecodeDTO decode(byte[] binaryData, String fileName, String manufacturerId, String model) {

        // Stays null on every rejection path, so null means the input was rejected; only a null
        // binaryData returns null without printing an error.
        DecodeDTO decodeDTO = null;
        if (null == binaryData) {
            return decodeDTO;
        }

        // The jar is found by fileName under <user dir>/tmp_package/preload; a missing jar
        // surfaces as ClassNotFoundException from loadClass, reported as 4001, unless the parent
        // loader already has className.
        String packagePath = EnvUtil.getUserDir() + File.separator + "tmp_package" + File.separator + "preload"
                + File.separator + fileName;


        URLClassLoader myClassLoader = null;
        try {
            URL url = new URL("file:" + packagePath);

            // Delegation to the context loader comes first, so when that loader has Jackson the
            // component's ObjectNode is the same class as this tool's, which lets the cast of
            // decode's result succeed.
            myClassLoader = new URLClassLoader(new URL[]{url},
                    Thread.currentThread().getContextClassLoader());

            Class<?> myClass = myClassLoader.loadClass(className);
            Object obj = null;
            try {
                // If construction fails, obj stays null and the first instance invoke below throws
                // NullPointerException, so this code-0 message is followed by 4001 from the outer
                // catch.
                obj = myClass.newInstance();
            } catch (Throwable e) {
                //output ui info
                Simulator.getInstance().printErrorConsole(0, "newInstance component failed: " + e.toString());
            }
            Class<?>[] parameterTypes = new Class<?>[1];
            parameterTypes[0] = byte[].class;

            // getDeclaredMethod sees only methods declared on className itself, so a
            // getManufacturerId inherited from a superclass is not found and the call ends in
            // 4001.
            Method manufacturerIdMethod = myClass.getDeclaredMethod(GETMANUFACTURERID);
            String actualManufacturerId = (String) manufacturerIdMethod.invoke(obj);
            // Exact, case-sensitive comparison: component "abc" against profile "ABC" fails with
            // 3000, and so does a null from the component.
            if (null == actualManufacturerId || !actualManufacturerId.equals(manufacturerId)) {
                Simulator.getInstance().printErrorConsole(3000, "decode data failed: output of getManufacturerId() is different from profile!");
                return decodeDTO;
            }

            Method modelMethod = myClass.getDeclaredMethod(GETMODEL);
            String actualModel = (String) modelMethod.invoke(obj);
            if (null == actualModel || !actualModel.equals(model)) {
                Simulator.getInstance().printErrorConsole(3001, "decode data failed: output of getModel() is different from profile!");
                return decodeDTO;
            }

            Method method = myClass.getDeclaredMethod(METHOD_NAME_DECODE, parameterTypes);
            // Exceptions thrown inside the component arrive wrapped in InvocationTargetException,
            // so the 4001 message shows the wrapper rather than the component's own message; a
            // return value that is not an ObjectNode fails the cast, also as 4001.
            ObjectNode node = (ObjectNode) method.invoke(obj, binaryData);
            if (null == node) {
                Simulator.getInstance().printErrorConsole(3002, "decode data failed: output of decode is null!");
                return decodeDTO;
            }

            // The decoded JSON is printed before its shape is checked, so the console shows it
            // even when a check below rejects it.
            String output = node.toPrettyString();
            Simulator.getInstance().printDataConsole("encode report result is:\r\n" + output);

            if (!node.has("msgType")) {
                Simulator.getInstance().printErrorConsole(3003, "decode data failed: msgType is null!");
                return decodeDTO;
            }

            // textValue() is null when msgType is not a JSON string, so {"msgType": 1} matches
            // neither branch and is reported as 3008.
            String type = node.get("msgType").textValue();
            if ("deviceReq".equals(type)) {
                DecodeReportDTO decodeReportDTO = new DecodeReportDTO();

                decodeReportDTO.setMsgType(MsgTypeEnum.DEVICEREQ);
                if (node.get("identifier") != null) {
                    decodeReportDTO.setIdentifier(node.get("identifier").textValue());
                }
                // A missing hasMore means full data (0); a present but non-integer hasMore, such
                // as the string "1", sets nothing and leaves the DTO's own default.
                if (null == node.get("hasMore")) {
                    decodeReportDTO.setHasMore(0);
                } else if (node.get("hasMore").isInt()) {
                    decodeReportDTO.setHasMore(node.get("hasMore").intValue());
                }

                List<DecodeDataDTO> dataDTOs = new ArrayList<DecodeDataDTO>();
                ObjectMapper mapper = new ObjectMapper();
                if (node.get("data") == null) {
                    Simulator.getInstance().printErrorConsole(3005, "No data in input");
                    return decodeDTO;
                }
                // Only a JSON array under data passes; an object or string stops with 3006, while
                // an empty array passes and yields a report with no entries.
                JsonNode data = mapper.readTree(node.get("data").toString());
                if (!data.isArray()) {
                    Simulator.getInstance().printErrorConsole(3006, "decode data failed: data is not arrayList!");
                    return decodeDTO;
                }
                Iterator<JsonNode> dataList = data.iterator();

                SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'");
                while (dataList.hasNext()) {
                    DecodeDataDTO dataDTO = new DecodeDataDTO();
                    JsonNode curData = dataList.next();

                    // One bad entry rejects the whole report: entries already collected are
                    // discarded and null is returned.
                    if (null == curData.get("serviceId") ||
                            null == curData.get("serviceData")) {
                        Simulator.getInstance().printErrorConsole(4009, "decode data failed:value returned is wrong!");
                        return decodeDTO;
                    }
                    dataDTO.setServiceId(curData.get("serviceId").textValue());
                    dataDTO.setServiceData(curData.get("serviceData"));

                    if (null != curData.get("eventTime")) {
                        String eventTime = curData.get("eventTime").textValue();
                        try {
                            // Only a parse failure rejects the value; the original text, not a
                            // reformatted date, is what gets stored.
                            format.parse(eventTime);
                        } catch (ParseException e) {
                            Simulator.getInstance().printErrorConsole(4010, "decode data failed:date format is wrong! you should use yyyyMMdd'T'HHmmss'Z'! Exception is" + e.getMessage());
                            return decodeDTO;
                        }
                        dataDTO.setEventTime(eventTime);
                    }

                    dataDTOs.add(dataDTO);
                }
                decodeReportDTO.setData(dataDTOs);
                decodeDTO = decodeReportDTO;

            } else if ("deviceRsp".equals(type)) {

                DecodeAckDTO ackDTO = new DecodeAckDTO();
                ackDTO.setMsgType(MsgTypeEnum.DEVICERSP);
                // intValue() gives 0 for a non-numeric errcode, while a missing errcode or body
                // makes these calls throw NullPointerException, reported as 4001.
                ackDTO.setErrcode(node.get("errcode").intValue());
                JsonNode body = node.get("body");

                // body must be a JSON object; an array or a plain value stops with 3007.
                if (!body.isObject()) {
                    Simulator.getInstance().printErrorConsole(3007, "decode data failed: body is not object!");
                    return decodeDTO;
                }

                ackDTO.setBody(body);
                decodeDTO = ackDTO;
            } else {
                Simulator.getInstance().printErrorConsole(3008, "decode data failed: msgType is not deviceReq/deviceRsp!");
            }

        } catch (Exception e) {
            Simulator.getInstance().printErrorConsole(4001, "decode data is invalid,exception is " + e.toString());
            return decodeDTO;
        } finally {
            // The loader is closed on every path, including the early returns, which releases the
            // jar so the next call loads the component afresh from disk.
            StreamUtil.close(myClassLoader);
        }

        return decodeDTO;
    }

    /**
     * 调用编码接口，下发命令
     */
    public byte[] encodeCmd(ObjectNode node, String fileName, String manufacturerId, String model) {

        byte[] binaryCmd = null;

        String packagePath = EnvUtil.getUserDir() + File.separator + "tmp_package" + File.separator + "preload"
                + File.separator + fileName;


        URLClassLoader myClassLoader = null;
        try {
            URL url = new URL("file:" + packagePath);

            myClassLoader = new URLClassLoader(new URL[]{url},
                    Thread.currentThread().getContextClassLoader());

            Class<?> myClass = myClassLoader.loadClass(className);
            Object obj = null;
            try {
                obj = myClass.newInstance();
            } catch (Throwable e) {
                //output ui info
                Simulator.getInstance().printErrorConsole(0, "newInstance component failed: " + e.toString());
            }
            Class<?>[] parameterTypes = new Class<?>[1];
            // Unlike decode, encode is looked up with an ObjectNode parameter, so the component
            // must declare encode(ObjectNode) exactly.
            parameterTypes[0] = ObjectNode.class;

            Method manufacturerIdMethod = myClass.getDeclaredMethod(GETMANUFACTURERID);
            String actualManufacturerId = (String) manufacturerIdMethod.invoke(obj);
            // Same identity check and codes as in decode, so a command is not encoded by a
            // component whose manufacturer or model differs from the profile.
            if (null == actualManufacturerId || !actualManufacturerId.equals(manufacturerId)) {
                Simulator.getInstance().printErrorConsole(3000, "decode data failed: output of getManufacturerId() is different from profile!");
                return binaryCmd;
            }

            Method modelMethod = myClass.getDeclaredMethod(GETMODEL);
            String actualModel = (String) modelMethod.invoke(obj);
            if (null == actualModel || !actualModel.equals(model)) {
                Simulator.getInstance().printErrorConsole(3001, "decode data failed: output of getModel() is different from profile!");
                return binaryCmd;
            }

            Method method = myClass.getDeclaredMethod(METHOD_NAME_ENCODE, parameterTypes);
            // The input is printed before encoding, so it stays visible even when encode throws.
            Simulator.getInstance().printInfoConsole("input encode command paras is:\r\n" + node.toPrettyString());
            binaryCmd = (byte[]) method.invoke(obj, node);

            Simulator.getInstance().printDataConsole("encode command result is " + HexParser.parseBcd2HexStr(binaryCmd));
        } catch (Exception e) {
            Simulator.getInstance().printErrorConsole(4002, "encode command data is invalid,exception is " + e.toString());
            return null;
        } finally {
            StreamUtil.close(myClassLoader);
        }

        return binaryCmd;
    }

    /**
     * 调用编码接口，封装cloudRsp
     */
    public byte[] encodeAck(EncodeAckDTO ackDTO, String fileName) {
        // Builds the cloudRsp node from ackDTO here and does not compare manufacturer or model
        // before encoding, unlike decode and encodeCmd.
        byte[] binaryAck = null;

        String packagePath = EnvUtil.getUserDir() + File.separator + "tmp_package" + File.separator + "preload"
                + File.separator + fileName;


        URLClassLoader myClassLoader = null;
        try {
            URL url = new URL("file:" + packagePath);

            myClassLoader = new URLClassLoader(new URL[]{url},
                    Thread.currentThread().getContextClassLoader());

            Class<?> myClass = myClassLoader.loadClass(className);
            Object obj = null;
            try {
                obj = myClass.newInstance();
            } catch (Throwable e) {
                //output ui info
                Simulator.getInstance().printErrorConsole(0, "newInstance component failed: " + e.toString());
            }
            Class<?>[] parameterTypes = new Class<?>[1];
            parameterTypes[0] = ObjectNode.class;

            Method method = myClass.getDeclaredMethod(METHOD_NAME_ENCODE, parameterTypes);

            ObjectNode node = JacksonService.createObjectNode();
            // request goes in as a byte array, which Jackson holds as a binary node, so the
            // component must read it with binaryValue(); textValue() on it gives null.
            node.put("identifier", ackDTO.getIdentifier());
            node.put("msgType", "cloudRsp");
            node.put("request", ackDTO.getRequest());
            node.put("errcode", ackDTO.getErrcode());
            node.put("hasMore", ackDTO.getHasMore());
            binaryAck = (byte[]) method.invoke(obj, node);
            // After encoding, request in the same node is swapped from binary to a hex string so
            // the console shows readable input.
            node.put("request", HexParser.parseBcd2HexStr(ackDTO.getRequest()));
            Simulator.getInstance().printInfoConsole("input encode ack paras is:\r\n" + node.toPrettyString());
            if (null != binaryAck) {
                Simulator.getInstance().printDataConsole("encode ack result is " + HexParser.parseBcd2HexStr(binaryAck));
            } else {
                // The retry passes request as hex text: if encode succeeds only in that form, the
                // component reads request as text, and 4011 points the user to binaryValue(). The
                // retry's bytes are not returned; the result stays null.
                node.put("request", HexParser.parseBcd2HexStr(ackDTO.getRequest()));
                byte[] reEncodeData = (byte[]) method.invoke(obj, node);
                if (null != reEncodeData) {
                    Simulator.getInstance()
                            .printErrorConsole(4011, "the data type of \"request\" is byte[], please obtain the value with binaryValue()");
                }
            }

        } catch (Exception e) {
            Simulator.getInstance().printErrorConsole(4003, "encode ack data is invalid,exception is " + e.toString());
            return null;
        } finally {
            StreamUtil.close(myClassLoader);
        }

        return binaryAck;
    }


}
