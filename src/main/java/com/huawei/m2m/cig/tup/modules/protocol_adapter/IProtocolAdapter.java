/*
 * Contract for a codec component that turns device binary messages into JSON and JSON commands or
 * replies into binary, and names the manufacturer and model it serves.
 */
package com.huawei.m2m.cig.tup.modules.protocol_adapter;

import com.fasterxml.jackson.databind.node.ObjectNode;

public interface IProtocolAdapter {
    /**
     * 将设备侧上报的二进制消息解码为JSON
     */
    ObjectNode decode (byte[] deviceMessage) throws Exception;

    /**
     * 将JSON格式的命令或应答编码为二进制消息
     */
    byte[] encode (ObjectNode cmdObj) throws Exception;

    /**
     * 获取生产厂商唯一ID
     */
    String getManufacturerId();

    /**
     * 获取产品模型ID
     */
    String getModel();

    String VERSION = "2";

    /**
     * 获取版本号
     */
    default String getVersion () {
        return VERSION;
    }
}
