/*
 * Sample codec used as test data. decode returns a command reply tree when the first byte is 02
 * and a data report tree otherwise. encode turns either a report ack or a command tree into bytes.
 * Its maker id and model are fixed strings.
 */
package com.acme.m1.watermeter;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.huawei.m2m.cig.tup.modules.protocol_adapter.IProtocolAdapter;

import java.nio.charset.StandardCharsets;

/**
 * Test data: the sample codec. Reports: 01 temperature battery [eventTime in ASCII] (services
 * Temperature and Battery), 03 code (service Alarm), 02 mid(2 bytes) errcode (a command result).
 * Commands: A1 mid(2 bytes) interval; acks: AA first byte of the request, errcode.
 */
public class ProtocolAdapterImpl implements IProtocolAdapter {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    @Override
    public ObjectNode decode(byte[] message) {
        ObjectNode root = MAPPER.createObjectNode();
        if (message[0] == 0x02) {
            root.put("msgType", "deviceRsp");
            // mid is read big-endian and masked to unsigned, so the bytes 00 07 give 7.
            root.put("mid", ((message[1] & 0xFF) << 8) | (message[2] & 0xFF));
            // errcode keeps the signed byte, so 01 gives 1 and FF would give -1.
            root.put("errcode", message[3]);
            root.putObject("body").put("result", message[3] == 0 ? "ok" : "failed");
            return root;
        }
        root.put("msgType", "deviceReq");
        root.put("hasMore", 0);
        if (message[0] == 0x03) {
            // A first byte of 03 reports only the Alarm service, with the code taken from the
            // second byte.
            addService(root, "Alarm", "code", message[1]);
        } else {
            ObjectNode temperature = addService(root, "Temperature", "value", message[1]);
            ObjectNode battery = addService(root, "Battery", "level", message[2]);
            // Bytes after the third are read as an ASCII event time and put on both services; a
            // three-byte message sets no eventTime.
            if (message.length > 3) {
                String eventTime = new String(message, 3, message.length - 3, StandardCharsets.US_ASCII);
                temperature.put("eventTime", eventTime);
                battery.put("eventTime", eventTime);
            }
        }
        return root;
    }

    private static ObjectNode addService(ObjectNode root, String serviceId, String field, int value) {
        ObjectNode service = root.withArray("data").addObject();
        service.put("serviceId", serviceId);
        service.putObject("serviceData").put(field, value);
        return service;
    }

    @Override
    public byte[] encode(ObjectNode input) throws Exception {
        if ("cloudRsp".equals(input.get("msgType").asText())) {
            // The ack echoes the report's first byte, so a report starting 01 with errcode 0
            // encodes to AA 01 00.
            return new byte[] {(byte) 0xAA, input.get("request").binaryValue()[0], (byte) input.get("errcode").asInt()};
        }
        int mid = input.get("mid").asInt();
        int interval = input.get("paras").get("interval").asInt();
        // mid 7 and interval 30 give A1 00 07 1E; only the low byte of the interval is kept.
        return new byte[] {(byte) 0xA1, (byte) (mid >> 8), (byte) mid, (byte) interval};
    }

    @Override
    public String getManufacturerId() {
        return "acme01";
    }

    @Override
    public String getModel() {
        return "M1";
    }
}
