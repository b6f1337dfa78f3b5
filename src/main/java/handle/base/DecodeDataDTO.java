/*
 * Carries one service entry of a decoded report: its serviceId, its data as a Jackson tree and an
 * optional event time string.
 */
package handle.base;

import com.fasterxml.jackson.databind.JsonNode;

/**
 * 数据上报中一个服务的数据
 */
public class DecodeDataDTO {

    private String serviceId;

    /**
     * Kept as a Jackson tree, so any service's fields fit without typed properties.
     */
    private JsonNode serviceData;

    /**
     * 格式为 yyyyMMdd'T'HHmmss'Z'
     */
    private String eventTime;

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public void setServiceData(JsonNode serviceData) {
        this.serviceData = serviceData;
    }

    public void setEventTime(String eventTime) {
        this.eventTime = eventTime;
    }
}
