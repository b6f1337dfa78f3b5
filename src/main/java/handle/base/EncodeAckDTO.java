/*
 * Gathers what a codec's encode needs to answer a report: the report's identifier, its raw bytes,
 * a result code and the hasMore flag, all read back unchanged.
 */
package handle.base;

/**
 * 对数据上报的应答（cloudRsp），交给编解码组件的 encode
 */
public class EncodeAckDTO {

    private String identifier;

    /**
     * 设备上报的原始二进制消息
     */
    private byte[] request;

    private int errcode;

    private int hasMore;

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    /**
     * Returns the array itself, so changes made to it show through this object.
     */
    public byte[] getRequest() {
        return request;
    }

    public void setRequest(byte[] request) {
        this.request = request;
    }

    public int getErrcode() {
        return errcode;
    }

    public void setErrcode(int errcode) {
        this.errcode = errcode;
    }

    public int getHasMore() {
        return hasMore;
    }

    public void setHasMore(int hasMore) {
        this.hasMore = hasMore;
    }
}
