package util;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

/**
 * JSON 工具类
 */
public class JsonUtil {

    /**
     * One mapper is shared. ObjectMapper is thread-safe once configured, and this one is never
     * reconfigured.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();

    /**
     * 将JSON文本解析为JsonNode
     *
     * @param json JSON文本
     * @return 解析得到的节点
     * @throws IOException 文本不是合法的JSON
     */
    public static JsonNode convertJsonStringToNode(String json) throws IOException {
        return MAPPER.readTree(json);
    }
}
