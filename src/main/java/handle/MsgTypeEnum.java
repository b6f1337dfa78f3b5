package handle;

/**
 * 消息类型
 */
public enum MsgTypeEnum {
	
	/**
	 * 数据推送
	 */
	DEVICEREQ,
	
	/**
	 * 命令回复
	 */
	DEVICERSP;
	
}
