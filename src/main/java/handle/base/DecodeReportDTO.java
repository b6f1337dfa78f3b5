/*
 * Carries a decoded data report: the shared type and identifier, plus the hasMore flag and one
 * entry for each reported service.
 */
package handle.base;

import java.util.List;

/**
 * 数据上报（deviceReq）的解码结果
 */
public class DecodeReportDTO extends DecodeDTO {

    /**
     * 0 为全量推送，1 为增量推送
     */
    private int hasMore;

    /**
     * 上报的各个服务的数据
     */
    private List<DecodeDataDTO> data;

    public void setHasMore(int hasMore) {
        this.hasMore = hasMore;
    }

    public List<DecodeDataDTO> getData() {
        return data;
    }

    public void setData(List<DecodeDataDTO> data) {
        this.data = data;
    }
}
