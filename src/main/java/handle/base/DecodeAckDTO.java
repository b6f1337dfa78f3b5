/*
 * Carries a decoded command reply: the message type and identifier from DecodeDTO, plus the result
 * code and the reply body as a Jackson tree.
 */
package handle.base;

import com.fasterxml.jackson.databind.JsonNode;

/**
 * 命令回复（deviceRsp）的解码结果
 */
public class DecodeAckDTO extends DecodeDTO {

    /**
     * 命令执行结果，0 为成功
     */
    private int errcode;

    /**
     * 命令回复的内容
     */
    private JsonNode body;

    public int getErrcode() {
        return errcode;
    }

    public void setErrcode(int errcode) {
        this.errcode = errcode;
    }

    public void setBody(JsonNode body) {
        this.body = body;
    }
}
