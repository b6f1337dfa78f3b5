/*
 * Converts hex text to bytes and bytes back to uppercase hex text.
 */
package util;

/**
 * 十六进制文本与二进制的转换
 */
public class HexParser {

    /**
     * 将十六进制文本转换为二进制，每两位为一个字节，字节之间的空白被忽略
     *
     * @param hexStr 十六进制文本
     * @return 二进制数据，文本为空时为 null
     */
    public static byte[] parseHexStr2Byte(String hexStr) {
        // Removing whitespace first lets "01 19 50" parse as the bytes 01, 19, 50.
        String hex = hexStr.replaceAll("\\s", "");
        if (hex.isEmpty()) {
            return null;
        }
        // An odd digit count drops the last digit, because length / 2 rounds down: "ABC" gives the
        // one byte AB.
        byte[] result = new byte[hex.length() / 2];
        for (int i = 0; i < result.length; i++) {
            result[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return result;
    }

    /**
     * 将二进制转换为大写的十六进制文本
     *
     * @param buf 二进制数据
     * @return 十六进制文本，数据为 null 时为 null
     */
    public static String parseBcd2HexStr(byte[] buf) {
        if (buf == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : buf) {
            // %02X pads to two digits, so byte 5 becomes 05 and byte -1 becomes FF.
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }
}
