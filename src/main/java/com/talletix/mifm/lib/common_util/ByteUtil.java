/*
 * Converts between numbers, text and byte arrays. It handles hex and BCD-style encodings, base-256
 * splitting and summing in either byte order, and signed or unsigned field packing. It also builds
 * small fixed layouts for a frequency, a filter record and a date. parseByte(int) underlies the
 * string parsers, channel2Byte, setFilterValue and reverseSum; it accepts only 0–255 and otherwise
 * prints a stack trace and yields 0. toInt reads a byte as unsigned. parseBytes and reverseSum
 * with high first produce big-endian output, while setValue writes little-endian. The class keeps
 * no mutable state; its fields are constant format codes and lookup tables.
 */
package com.talletix.mifm.lib.common_util;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Arrays;
import java.util.Locale;

/**
 * 字节处理工具
 */
public class ByteUtil {

    /*数据格式：高四位为符号类型（0001无符号，0010有符号），低四位为字节数*/
    public static final int FORMAT_UINT8 = 0b00010001;

    public static final int FORMAT_SINT8 = 0b00100001;

    public static final int FORMAT_UINT16 = 0b00010010;

    public static final int FORMAT_SINT16 = 0b00100010;

    public static final int FORMAT_UINT32 = 0b00010100;

    /**
     * The low nibble of each code is what getTypeLen reads, so setValue sizes its output from it;
     * the high nibble matters only through the switch matching the exact constant.
     */
    public static final int FORMAT_SINT32 = 0b00100100;

    //byte数据类型
    @Retention(RetentionPolicy.SOURCE)
    private @interface ByteSize{}


    /**
     * 判断数组中是否有非0的值
     */
    public static boolean isZero(long[] origin) {
        // Returns false at the first element greater than zero and true otherwise, including for
        // an empty array.
        for (long anOrigin : origin) {
            if (anOrigin > 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * 判断数组中是否有非0的值
     */
    public static boolean isZero(byte[] origin) {
        for (byte anOrigin : origin) {
            // toInt reads the byte as 0–255, so any nonzero byte, 0x80–0xFF included, ends the
            // scan.
            if (toInt(anOrigin) > 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * 频率转为2字节数据
     * <p>
     * 频率范围为87.5-108，乘10后的四位十进制数字按16进制逐两位解析
     */
    public static byte[] channel2Byte(float f) {
        byte[] bytes = new byte[2];
        // Outside 87.5–108 the result is two zero bytes.
        if (f > 108 || f < 87.5) {
            return bytes;
        }
        // Tenths are truncated, then the four decimal digits are read back as hex pairs: 98.5
        // gives 985, then "0985", then bytes 0x09 and 0x85.
        String channelStr = String.format(Locale.getDefault(), "%04d", (int) (f * 10));
        bytes[0] = parseHexByte(channelStr.substring(0, 2));
        bytes[1] = parseHexByte(channelStr.substring(2));
        return bytes;
    }

    /**
     * bcd码转化为int型数据
     *
     * @param b b
     * @return 转化后的10进制数据
     */
    public static int bcd2int(byte b) {
        int int0 = toInt(b);
        char[] c = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9'};
        // Each nibble becomes one decimal digit: 0x25 yields "2" + "5", which is 25. A nibble
        // above 9 indexes past the ten-entry table and throws.
        return Integer.parseInt(String.valueOf(c[(int0 & 0xF0) >>> 4]) + String.valueOf(c[int0 & 0xF]));
    }

    /**
     * @param timeStr 16进制数据，写入3字节
     * @param type    2为site过滤器，其他为Frequency过滤器
     * @param site    写入最后一字节的值
     * @return 过滤器数据
     */
    public static byte[] setFilterValue(String timeStr, int type, int site) {
        byte[] filterBytes = new byte[5];
        // site must be 0–255; parseByte turns anything else into 0.
        filterBytes[4] = parseByte(site);
        if (type == 2) {
            filterBytes[0] = 0x02;
            // timeStr is read as hex into exactly three big-endian bytes that fill indexes 1–3:
            // "1a2b3c" with site 7 gives 02 1A 2B 3C 07. Bits above the third byte are dropped.
            byte[] bytes = parseBytes(timeStr, 16, 3);
            System.arraycopy(bytes, 0, filterBytes, 1, bytes.length);
            return filterBytes;
        }
        // Any other type writes the 0x03 marker with indexes 1–3 zeroed and ignores timeStr.
        filterBytes[0] = 0x03;
        filterBytes[1] = 0x00;
        filterBytes[2] = 0x00;
        filterBytes[3] = 0x00;
        return filterBytes;
    }

    /**
     * 时间戳转成时间类型数据
     *
     * @param time 时间戳
     * @return 日期按“-”分割后按16进制解析的4字节数据（年占2字节），日期不含“-”时为null
     */
    public static byte[] time2Bytes(long time) {
        String dateStr = TimeUtil.stampToDate(time);
        // A date text without hyphens yields null, so callers must check the result before use.
        if (!dateStr.contains("-")) {
            return null;
        }
        byte[] bytes = new byte[4];
        String[] str = dateStr.split("-");
        // The year's first four characters form two bytes, and each field is read as hex, so the
        // digits "12" become byte 0x12, not 12.
        bytes[0] = parseHexByte(str[0].substring(0, 2));
        bytes[1] = parseHexByte(str[0].substring(2, 4));
        bytes[2] = parseHexByte(str[1]);
        bytes[3] = parseHexByte(str[2]);
        return bytes;
    }

    /**
     * 时间byte数据转成时间
     */
    public static long bytes2Time(byte[] timeResult) {
        StringBuilder builder = new StringBuilder();
        // The first two bytes are written back to back and each later byte follows a hyphen, so
        // four bytes give "HHHH-HH-HH" in uppercase hex, mirroring what time2Bytes produces.
        for (int i = 0; i < timeResult.length; i++) {
            if (i < 2) {
                builder.append(ByteUtil.toHexString(timeResult[i]));
            } else {
                builder.append("-");
                builder.append(ByteUtil.toHexString(timeResult[i]));
            }
        }
        // The assembled text is logged at error level before TimeUtil converts it.
        LogUtil.e("时间", builder.toString());
        return TimeUtil.strToMilliSimple(builder.toString());

    }

    /**
     * 按256进制拆分
     *
     * @param val    被分的整型数据
     * @param number 分成几份
     * @return 分后数据
     */
    public static byte[] reverseSum(long val, int number, boolean isFirstOfHigh) {
        byte[] b = new byte[number];
        // The top base-256 digit comes from floating division truncated to int, and the remainder
        // recurses for the lower digits. For example, 4660 with number 2 gives 18 (0x12), then 52
        // (0x34). number must be at least 1, and a top digit above 255 becomes 0 through
        // parseByte.
        int temp = (int) ((double) val / (Math.pow((double) 256, (double) (number - 1))));
        byte[] f = null;
        if (number > 1) {
            long shouldTemp = (long) (val % Math.pow(256, (number - 1)));
            f = reverseSum(shouldTemp, number - 1, isFirstOfHigh);
        }
        if (isFirstOfHigh) {  //高位在前
            // High-first result for 4660: 12 34.
            b[0] = parseByte(temp);
            if (f != null) {
                System.arraycopy(f, 0, b, 1, f.length);
            }
        } else {
            // Low-first places the top digit last and copies the lower digits, already low-first,
            // in front: 4660 gives 34 12.
            b[number - 1] = parseByte(temp);
            if (f != null) {
                System.arraycopy(f, 0, b, 0, f.length);
            }
        }
        return b;
    }

    /**
     * 正序求和
     *
     * @param data 被求和的数据源
     * @return long类型和
     */
    public static long sumASC(byte[] data) {
        return sumASC(data, 0, data.length);
    }

    /**
     * 正序求和
     *
     * @param data  被求和的数据源
     * @param start 开始位（包含）
     * @param end   终止位（不包含）
     * @return long类型和
     */
    public static long sumASC(byte[] data, int start, int end) {
        return sum(data, start, end, true);
    }

    /**
     * 反序求和
     *
     * @param data 被求和的数据源
     * @return long类型和
     */
    public static long sumDESC(byte[] data) {
        return sumDESC(data, 0, data.length);
    }

    /**
     * 反序求和
     *
     * @param data  被求和的数据源
     * @param start 开始位（包含）
     * @param end   终止位（不包含）
     * @return long类型和
     */
    public static long sumDESC(byte[] data, int start, int end) {
        return sum(data, start, end, false);
    }

    /**
     * 求和
     *
     * @param data  被求和的数据源
     * @param start 开始位（包含）
     * @param end   终止位（不包含）
     * @param asc   是否为正向求和，false为反向
     * @return long类型和
     */
    private static long sum(byte[] data, int start, int end, boolean asc) {
        // The range is copied first, so start and end follow the bounds rules of
        // Arrays.copyOfRange.
        byte[] temp = Arrays.copyOfRange(data, start, end);
        int[] ints = toInts(temp);
        long total = 0;
        for (int i = 0; i < temp.length; i++) {
            if (asc) {
                // Ascending treats the first byte as most significant, so 01 02 gives 258.
                // Descending treats it as least significant, so the same bytes give 513.
                total += (long) (ints[i] * Math.pow(256, temp.length - 1 - i));
            } else {
                total += (long) (ints[i] * Math.pow(256, i));
            }
        }
        return total;
    }

    /**
     * 求和
     *
     * @param data  被求和的数据源
     * @param start 开始位（包含）
     * @param end   终止位（不包含）
     * @return int类型和
     */
    public static int sum(byte[] data, int start, int end) {
        byte[] temp = Arrays.copyOfRange(data, start, end);
        return sum(temp);
    }


    /**
     * 求和
     *
     * @param data 被求和的数据源
     * @return int类型和
     */
    public static int sum(byte[] data) {
        int total = 0;
        for (byte datum : data) {
            // Adds unsigned values, so FF 01 sums to 256; the total is not wrapped to a byte.
            total += toInt(datum);
        }
        return total;
    }

    /**
     * 转成16进制字符串
     *
     * @param origin 被转换的byte数据
     * @return 16进制字符串
     */
    public static String toHexString(byte[] origin) {
        // Null gives the text "null"; otherwise bytes are joined in uppercase with no separator,
        // e.g. 0A FF becomes "0AFF".
        if (origin == null) {
            return "null";
        }
        String[] string = toHexString(origin, true);
        StringBuilder builder;
        if (string.length == 1) {
            builder = new StringBuilder(string[0]);
        } else {
            builder = new StringBuilder();
            for (String str : string) {
                builder.append(str);
            }
        }
        return builder.toString();
    }

    /**
     * 转成16进制字符串带"[]"
     *
     * @param origin 被转换的byte数据
     * @return 16进制字符串
     */
    public static String toHexStringArray(byte[] origin) {
        // Null gives "[]"; otherwise the uppercase pairs are comma-separated inside brackets, e.g.
        // "[0A, FF]".
        if (origin == null) {
            return "[]";
        }
        String[] string = toHexString(origin, true);
        StringBuilder builder;
        if (string.length == 1) {
            builder = new StringBuilder("[" + string[0] + "]");
        } else {
            builder = new StringBuilder("[");
            for (int a = 0; a < string.length; a++) {
                builder.append(string[a]);
                if (a == string.length - 1) {
                    builder.append("]");
                } else {
                    builder.append(", ");
                }
            }
        }
        return builder.toString();
    }

    /**
     * 16进制解析
     *
     * @param origin 原有16进制数
     * @return 解析byte
     */
    public static byte parseHexByte(String origin) {
        // The text is parsed as hex and must fit 0–255: "7f" gives 0x7F, "ff" gives 0xFF (-1 as a
        // Java byte), and "100" gives 0.
        return parseByte(origin, 16);
    }


    /**
     * 16进制解析
     *
     * @param origin 原有16进制数
     * @return 解析byte
     */
    public static byte parseHexByte(@ByteSize int origin) {
        // The int's decimal digits are reread as hex, so 25 becomes 0x25, not 0x19.
        return parseByte(String.valueOf(origin), 16);
    }

    public static byte[] parseHexBytes(@ByteSize int origin, int num) {
        // Uses the same decimal-to-hex rereading, spread big-endian over num bytes.
        return parseBytes(String.valueOf(origin), 16, num);
    }


    /**
     * byte转int型,无符号数据类型
     *
     * @param origin 原数据
     * @return 转化后的int数据
     */
    public static int[] toInts(byte[] origin) {
        if (origin == null) {
            return null;
        }
        int[] result = new int[origin.length];
        for (int a = 0; a < origin.length; a++) {
            result[a] = toInt(origin[a]);
        }
        return result;
    }

    /**
     * 二进制转化byte
     */
    private static final int[] BINARY = {0, 1};

    /**
     * byte转化二进制
     *
     * @param origin 原数据
     * @return 二进制
     */
    public static int[] toBins(byte origin) {
        int[] result = new int[8];
        for (int a = 0; a < 8; a++) {
            // Bits come most significant first: 0x05 gives 0,0,0,0,0,1,0,1. BINARY maps each
            // masked bit to itself.
            result[a] = BINARY[(origin >> 7 - a) & 1];
        }
        return result;
    }

    /**
     * 字节转十六进制
     */
    private static final char[] DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
    /**
     * Both tables are indexed by a nibble 0–15.
     */
    private static final char[] UPPER_CASE_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    /**
     * 将byte转为16进制
     *
     * @param origin         原数据
     * @param toUpperCase 是否为大写字母
     * @return 16进制字符串
     */
    public static String toHexString(byte origin, boolean toUpperCase) {
        char[] tempList = toUpperCase ? UPPER_CASE_DIGITS : DIGITS;
        char[] buf = new char[2];
        // The mask after shifting drops sign-extension bits, so byte -1 gives "FF" instead of an
        // out-of-range index.
        buf[0] = tempList[(origin >> 4) & 0xf];
        buf[1] = tempList[origin & 0xf];
        return new String(buf, 0, 2);
    }

    /**
     * 将byte转为大写16进制
     *
     * @param origin         原数据
     * @return 16进制字符串
     */
    public static String toHexString(byte origin) {
        return toHexString(origin, true);
    }


    /**
     * 将byte转为16进制
     *
     * @param origin         原数据
     * @param toUpperCase 是否为大写字母
     * @return 16进制数组
     */
    public static String[] toHexString(byte[] origin, boolean toUpperCase) {
        if (origin == null) {
            return null;
        }
        String[] result = new String[origin.length];
        for (int a = 0; a < origin.length; a++) {
            result[a] = toHexString(origin[a], toUpperCase);
        }
        return result;
    }

    /**
     * 解析成byte
     *
     * @param origin 原值
     * @return byte
     */
    public static byte parseByte(String origin) {
        return parseByte(origin, 10);
    }

    /**
     * 解析成byte
     *
     * @param origin 原值
     * @return byte
     */
    public static byte parseByte(String origin, int radix) {
        // Integer.parseInt still throws NumberFormatException on text that is not a number; only
        // the range check below is softened.
        return parseByte(Integer.parseInt(origin, radix));
    }

    /**
     * 解析成byte
     *
     * @param origin 原值
     * @return byte
     */
    public static byte parseByte(int origin) {
        // Values 128–255 narrow to negative bytes with the same bits, so 200 becomes 0xC8. Outside
        // 0–255 a NumberFormatException is built and its stack trace printed, but it is not
        // thrown, and 0 is returned.
        if (origin >= 0 && origin <= 255) {
            return (byte) origin;
        } else {
            new NumberFormatException("Value out of range. Value:\"" + origin).printStackTrace();
            return 0;
        }
    }

    /**
     * 解析成byte[]
     *
     * @param origin 原值
     * @return byte
     */
    public static byte[] parseBytes(String origin) {
        return parseBytes(origin, 10);
    }

    /**
     * 解析成byte[]
     *
     * @param origin 原值
     * @return byte
     */
    public static byte[] parseBytes(String origin, int radix) {
        return parseBytes(origin, radix, 0);
    }

    /**
     * 解析成byte[]
     *
     * @param origin 原值
     * @return byte
     */
    public static byte[] parseBytes(String origin, int radix, int byteNum) {
        try {
            // Text beyond int range, such as hex "FFFFFFFF", fails Integer.parseInt and is retried
            // as a long. Text that is not a number fails both, and the long parser's exception
            // propagates.
            return parseBytes(Integer.parseInt(origin, radix), byteNum);
        } catch (Exception e) {
            return parseBytes(Long.parseLong(origin, radix), byteNum);
        }
    }

    /**
     * 解析成byte[]
     *
     * @param origin 原值
     * @return byte
     */
    public static byte[] parseBytes(int origin) {
        return parseBytes(origin, 0);
    }

    /**
     * 解析成byte[]，高位在前
     *
     * @param origin 原值
     * @return byte
     */
    public static byte[] parseBytes(int origin, int byteNum) {
        // A count above 4 gives that many zero bytes; a negative count fails in the array
        // allocation.
        if (byteNum > 4 || byteNum < 0) {
            return new byte[byteNum];
        }
        if (byteNum == 0) {
            // Count 0 sizes the array from the hex digit count, rounded up. 0x123 has three digits
            // and takes 2 bytes, 0 takes 1, and any negative int takes 4.
            byteNum = (int) Math.ceil(Integer.toHexString(origin).length() / 2.0);
        }
        byte[] bytes = new byte[byteNum];
        if (byteNum >= 1) {
            // Bytes fill from the end, so the lowest byte is last, and bits above the chosen width
            // are dropped.
            bytes[bytes.length - 1] = (byte) (origin & 0xFF);
        }
        if (byteNum >= 2) {
            bytes[bytes.length - 2] = (byte) (origin >> 8 & 0xFF);
        }
        if (byteNum >= 3) {
            bytes[bytes.length - 3] = (byte) (origin >> 16 & 0xFF);
        }
        if (byteNum >= 4) {
            bytes[bytes.length - 4] = (byte) (origin >> 24 & 0xFF);
        }
        return bytes;
    }

    /**
     * 解析成byte[]，高位在前
     *
     * @param origin 原值
     * @return byte
     */
    public static byte[] parseBytes(long origin, int byteNum) {
        if (byteNum > 4 || byteNum < 0) {
            return new byte[byteNum];
        }
        if (byteNum == 0) {
            // With count 0, a long above 32 bits sizes the array at 5–8 bytes, but only the last
            // four are filled and the leading ones stay zero.
            byteNum = (int) Math.ceil(Long.toHexString(origin).length() / 2.0);
        }
        byte[] bytes = new byte[byteNum];
        if (byteNum >= 1) {
            bytes[bytes.length - 1] = (byte) (origin & 0xFF);
        }
        if (byteNum >= 2) {
            bytes[bytes.length - 2] = (byte) (origin >> 8 & 0xFF);
        }
        if (byteNum >= 3) {
            bytes[bytes.length - 3] = (byte) (origin >> 16 & 0xFF);
        }
        if (byteNum >= 4) {
            bytes[bytes.length - 4] = (byte) (origin >> 24 & 0xFF);
        }
        return bytes;
    }


    /**
     * 根据数据类型设置数据源
     *
     * @param value 设置数据
     * @param type  设置类型UINT8
     * @param start 数据起始点
     * @return byte[]
     */
    public static byte[] setValue(int value, int type, int start) {
        //总数据长度
        int len = getTypeLen(type) + start;
        // The array covers start leading bytes, left zero, plus the field size from the format's
        // low nibble. An unknown type matches no case and returns the zeroed array.
        byte[] res = new byte[len];
        switch (type) {
            case FORMAT_SINT8:
                value = intToSignedBits(value, 8);
                res[start] = (byte) (value & 0xff);
                break;
            case FORMAT_SINT16:
                // Signed cases convert the value, then fall through to the matching unsigned case,
                // which writes little-endian: -2 as SINT16 at start 1 gives 00 FE FF.
                value = intToSignedBits(value, 16);
            case FORMAT_UINT16:
                res[start] = (byte) (value & 0xff);
                res[start + 1] = (byte) ((value >> 8) & 0xff);
                break;
            case FORMAT_SINT32:
                value = intToSignedBits(value, 32);
            case FORMAT_UINT32:
                res[start] = (byte) (value & 0xff);
                res[start + 1] = (byte) ((value >> 8) & 0xff);
                res[start + 2] = (byte) ((value >> 16) & 0xff);
                res[start + 3] = (byte) ((value >> 24) & 0xff);
                break;
            case FORMAT_UINT8:
                res[start] = (byte) (value & 0xff);
                break;
        }
        return res;
    }

    /**
     * 得到数据大小，低四位
     */
    private static int getTypeLen(int type) {
        // FORMAT_UINT32 (0x14) gives 4.
        return type & 0x0F;
    }

    // 将有符号整型转换为 无符号位数的整型
    private static int intToSignedBits(int i, int size) {
        if (i < 0) {
            // Keeps the low size-1 bits and sets the sign bit, giving the two's-complement pattern
            // for in-range values: -2 with size 8 gives 128 + 126 = 254 (0xFE).
            i = (1 << size - 1) + (i & ((1 << size - 1) - 1));
        }
        return i;
    }

    public static int toInt(byte b) {
        // Masking reads the byte as unsigned 0–255, so -1 becomes 255.
        return b & 0xff;
    }

}
