/*
 * Plain holder for what is read about the profile's first device: its type, maker, model, protocol
 * and the serviceIds it lists, each stored by a setter and handed back unchanged.
 */
package handle;

import java.util.List;

/**
 * devicetype-capability.json（profile）中第一个设备的信息
 */
public class DeviceCapability {

    /**
     * Device type as written in the profile; it stays null until its setter runs.
     */
    private String deviceType;

    /**
     * 生产厂商唯一ID，编解码组件的 getManufacturerId() 应返回相同的值
     */
    private String manufacturerId;

    private String manufacturerName;

    /**
     * 产品模型，编解码组件的 getModel() 应返回相同的值
     */
    private String model;

    /**
     * Protocol type of the device, kept only through its setter.
     */
    private String protocolType;

    /**
     * serviceTypeCapabilities 中所有的 serviceId
     */
    private List<String> serviceIdList;

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getManufacturerId() {
        return manufacturerId;
    }

    public void setManufacturerId(String manufacturerId) {
        this.manufacturerId = manufacturerId;
    }

    public String getManufacturerName() {
        return manufacturerName;
    }

    public void setManufacturerName(String manufacturerName) {
        this.manufacturerName = manufacturerName;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setProtocolType(String protocolType) {
        this.protocolType = protocolType;
    }

    /**
     * Returns the stored list itself, so a caller that changes it also changes this object's list.
     */
    public List<String> getServiceIdList() {
        return serviceIdList;
    }

    public void setServiceIdList(List<String> serviceIdList) {
        this.serviceIdList = serviceIdList;
    }
}
