/*
 * Holds the two fields that every decode result shares, the message type and an identifier;
 * DecodeReportDTO and DecodeAckDTO extend it with their own payload.
 */
package handle.base;

import handle.MsgTypeEnum;

/**
 * 编解码组件 decode 输出的公共部分
 */
public class DecodeDTO {

    /**
     * 消息类型：数据上报或命令回复
     */
    private MsgTypeEnum msgType;

    /**
     * 设备侧消息携带的标识
     */
    private String identifier;

    public MsgTypeEnum getMsgType() {
        return msgType;
    }

    public void setMsgType(MsgTypeEnum msgType) {
        this.msgType = msgType;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }
}
