/*
 * Static string helpers with no state of their own: emptiness checks that also treat the literal
 * text null as empty, version and digit parsing, email and phone pattern checks, URL escaping,
 * duration and size text, HMAC-SHA1 and MD5 hex digests, and a flat key/value JSON builder. Most
 * methods work only on their arguments. A few also read strings through the application instance
 * or a Resources argument, the clock, or a random number. The duration text uses PhoneState to
 * pick a separator by language.
 */
package com.talletix.mifm.lib.common_util;

import android.content.res.Resources;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public class StringUtil {

    /**
     * 判断字符串是否为空
     */
    public static boolean isEmpty(String str) {
        // Trimming is done before the null test, so a blank string, a whitespace-only string and "
        // NULL " all return true; the quoted form "null" is also treated as empty.
        return str == null || str.trim().isEmpty() || "null".equalsIgnoreCase(str.trim()) || str.equalsIgnoreCase("\"null\"");
    }

    /**
     * 取得版本号
     */
    public static int getVersionNum(String version) {
        int versionNum = 0;
        try {
            // Removes the letters V and v, underscores, dots and spaces, so "V1.2.3" becomes 123.
            // Anything left that is not all digits yields 0. A null input or a value too large for
            // int throws inside the try, and the catch also turns it into 0.
            if (version.contains("V")) {
                version = version.replace("V", "");
            }
            if (version.contains("v")) {
                version = version.replace("v", "");
            }
            if (version.contains("_")) {
                version = version.replace("_", "");
            }
            if (version.contains(".")) {
                version = version.replace(".", "");
            }
            if (version.contains(" ")) {
                version = version.replace(" ", "");
            }

            if (!version.isEmpty() && TextUtils.isDigitsOnly(version)) {
                versionNum = Integer.parseInt(version);
            }
        } catch (Exception e) {
        }
        return versionNum;
    }

    /**
     * 是否包含字符串
     */
    public static boolean containsIn(List<String> ids, String id) {
        // Uses a substring match, not equality: it returns true as soon as any entry contains id,
        // so "a12" matches an id of "12". An empty list returns false.
        for (String str : ids) {
            if (str.contains(id)) {
                return true;
            }
        }
        return false;
    }


    /**
     * 判断是否全为数字
     */
    public static boolean isNumeric(String str) {
        // Character.isDigit also accepts non-ASCII digits, and an empty string returns true
        // because the loop never runs.
        for (int i = 0; i < str.length(); i++) {
            if (!Character.isDigit(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Uses the same stripping as getVersionNum except that uppercase V is kept, so "V1.0" becomes
     * "V10" and is not a number here.
     */
    public static boolean isNumber(String val) {
        String version = val;
        if (version.contains("v")) {
            version = version.replace("v", "");
        }
        if (version.contains("_")) {
            version = version.replace("_", "");
        }
        if (version.contains(".")) {
            version = version.replace(".", "");
        }
        if (version.contains(" ")) {
            version = version.replace(" ", "");
        }
        boolean isEndNumericLetters = false;
        try {
            isEndNumericLetters = TextUtils
                    .isDigitsOnly(version);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isEndNumericLetters;
    }

    /**
     * 检查是否符合email格式
     */
    public static boolean checkMail(String mail) {
        // The local part must start and end with a letter or digit, with single separator
        // characters from -, | and . allowed between them. The domain needs at least one dot and a
        // final part of two or more letters.
        String regex = "^[a-z0-9A-Z](?:[-|.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
        return mail.matches(regex);
    }

    /**
     * 检查是否符合手机格式
     */
    public static boolean checkPhoneNum(String val) {
        // Accepts exactly eleven digits where the first is 1 and the second is 3 or any digit from
        // 4 to 9.
        String regex = "^1[34-9][0-9]{9}$";
        return val.matches(regex);
    }

    /**
     * 检验是否只含数字、字母、逗号和横线
     *
     * @return true符合
     */
    public static boolean checkNumAndChar(String password) {
        // An empty or null-like string is rejected first, because the pattern alone would accept
        // an empty string through the * quantifier.
        if (isEmpty(password))
            return false;
        return password.matches("[0-9a-zA-Z,-]*");

    }

    /**
     * 中文字符编码，URLEncoder.encode(s, charset)
     */
    public static String URLEncodeCH(String s, String charset) throws UnsupportedEncodingException {
        // Each pass finds the first run of CJK ideographs, encodes it and recurses on the new
        // string. The encoded run is ASCII, so each pass removes one run and the recursion ends
        // when none is left. Other characters are left as they are, so "a京b" becomes "a%E4%BA%ACb"
        // with UTF-8.
        Pattern p = Pattern.compile("[\u4e00-\u9fa5]+");//中文
        Matcher m = p.matcher(s);
        if (m.find()) {
            String tmp = s.substring(0, m.start()) + URLEncoder.encode(m.group(), charset)
                    + s.substring(m.start() + m.group().length(), s.length());
            return URLEncodeCH(tmp, charset);
        }
        return s;
    }

    public static String URLEncodeCode(String code) {
        if (StringUtil.isEmpty(code)) {
            return "";
        }
        // Only double quotes and curly braces are percent-escaped. Empty or null-like input
        // returns an empty string.
        return code.replace("\"", "%22")
                .replace("{", "%7b").replace("}", "%7d");
    }

    /**
     * 转为UTF-8的URL编码，如"京A"得到"%E4%BA%ACA"；编码失败返回""
     */
    public static String getUTF8XMLString(String xml) {
        try {
            return URLEncoder.encode(xml, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return "";
    }

    //时间传字符串，如：3小时17分钟、17分钟、3小时
    public static String passTimeStr(Resources res, long Second) {
        // Zero or negative input counts as 0 minutes, and anything under 60 seconds rounds up to 1
        // minute. Longer spans are cut down to whole minutes.
        if (Second <= 0) {
            return res.getString(R.string.unit_minute1, 0);
        }
        if (Second < 60) {
            return res.getString(R.string.unit_minute1, 1);
        } else {
            long minute = Second / 60;

            if (minute < 60) {
                return res.getString(R.string.unit_minute1, minute);
            } else {
                // For example, 11820 s is 197 min, which gives 3 h and 17 min. A space separates
                // the two parts except when the language is Chinese. An exact hour such as 10800 s
                // leaves out the minutes.
                long hour = minute / 60;
                long min = minute % 60;

                if (min > 0) {
                    if ("zh".equalsIgnoreCase(PhoneState.getLanguage(res))) {
                        return res.getString(R.string.unit_hour1, hour)
                                + res.getString(R.string.unit_minute1, min);
                    } else {
                        return res.getString(R.string.unit_hour1, hour) + " "
                                + res.getString(R.string.unit_minute1, min);
                    }
                } else {
                    return res.getString(R.string.unit_hour1, hour);
                }
            }
        }
    }

    private static String toHexString(byte[] b) {
        final Formatter formatter = new Formatter();
        // Each byte becomes two lowercase hex digits, so a 20-byte HMAC-SHA1 result gives 40
        // characters.
        for (byte aB : b)
            formatter.format("%02x", aB);

        String result = formatter.toString();
        formatter.close();
        return result;
    }

    /**
     * Key and data are converted to bytes with the platform default charset. Any exception from
     * key creation, Mac lookup or computation is rethrown as a SignatureException that carries the
     * cause's message.
     */
    public static String hmacSHA1(final String data, final String key) throws SignatureException {
        try {
            // get an hmac_sha1 key from the raw key bytes
            final SecretKeySpec signingKey = new SecretKeySpec(key.getBytes(), "HmacSHA1");

            // get an hmac_sha1 Mac instance and initialize with the signing key
            final Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(signingKey);

            // compute the hmac on input data bytes
            final byte[] rawHmac = mac.doFinal(data.getBytes());

            // hex-encode the hmac
            String hexBytes = toHexString(rawHmac);
            return hexBytes;
        } catch (final Exception e) {
            throw new SignatureException("Failed to generate HMAC : " + e.getMessage());
        }
    }

    public static String getDrivingInfo(long second) {
        if (second == 0) {
            return ApplicationInstance.getInstance().getString(R.string.drive_time_0);
        }
        // A span of up to 30 minutes picks one of three messages at random, so repeated calls with
        // the same value can return different text.
        if (second <= 30 * 60) {
            int r = new Random().nextInt(3);
            if (r == 0) {
                return ApplicationInstance.getInstance().getString(R.string.drive_time_30_1);
            } else if (r == 1) {
                return ApplicationInstance.getInstance().getString(R.string.drive_time_30_2);
            } else if (r == 2) {
                return ApplicationInstance.getInstance().getString(R.string.drive_time_30_3);
            }
        } else {
            // Each band includes its upper bound: exactly 3600 s gives the 60-minute text, and
            // 3601 s gives the 120-minute text.
            if (second <= 60 * 60) {
                return ApplicationInstance.getInstance().getString(R.string.drive_time_60);
            } else if (second <= 2 * 60 * 60) {
                return ApplicationInstance.getInstance().getString(R.string.drive_time_120);
            } else if (second <= 5 * 60 * 60) {
                int r = new Random().nextInt(2);
                if (r == 0) {
                    return ApplicationInstance.getInstance().getString(R.string.drive_time_300_1);
                } else if (r == 1) {
                    return ApplicationInstance.getInstance().getString(R.string.drive_time_300_2);
                }
            } else {
                int r = new Random().nextInt(2);
                if (r == 0) {
                    return ApplicationInstance.getInstance().getString(R.string.drive_time_300_more_1);
                } else if (r == 1) {
                    return ApplicationInstance.getInstance().getString(R.string.drive_time_300_more_2);
                }
            }
        }
        return null;
    }

    /**
     * 文件大小
     */
    public static String getFileSize(int length) {
        String showSize = "0KB";
        // Thresholds step by 1024, and the pattern #.0 keeps one decimal place. For example, 1536
        // falls in the second band and prints as 1.5 followed by that band's unit label.
        DecimalFormat df = new DecimalFormat("#.0");
        if (length < 1024) {
            showSize = "" + df.format(Double.valueOf(length)) + "KB";
        } else if (length < 1024 * 1024) {
            showSize = "" + df.format(Double.valueOf(length) / 1024) + "MB";
        } else {
            showSize = "" + df.format(Double.valueOf(length) / (1024 * 1024)) + "GB";
        }

        return showSize;
    }

    public static String textToMD5L32(String plainText) {
        // Null or empty input returns null rather than the digest of an empty string.
        if (TextUtils.isEmpty(plainText)) {
            return null;
        }

        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
            md5.update(plainText.getBytes());
            byte b[] = md5.digest();

            int i;

            StringBuilder buf = new StringBuilder();

            for (byte aB : b) {
                // Adding 256 turns the signed byte into 0 to 255. Values below 16 get a leading
                // zero, so every byte gives two hex digits and the result is 32 lowercase
                // characters.
                i = (int) aB;
                if (i < 0) {
                    i += 256;
                }
                if (i < 16) {
                    buf.append(0);
                }
                buf.append(Integer.toHexString(i));
            }
            return buf.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String textToMD5U32(String plainText) {
        if (TextUtils.isEmpty(plainText)) {
            return null;
        }

        // Reuses the lowercase digest and uppercases it, so the two variants always match apart
        // from letter case.
        String md5 = textToMD5L32(plainText);
        if (md5 != null) {
            return md5.toUpperCase();
        }
        return null;

    }


    public static List<Integer> stringToArray(String group) {
        List<Integer> result = new ArrayList<>();
        if (StringUtil.isEmpty(group)) return result;
        // Brackets and spaces are stripped, so "[1, 2,3]" gives [1, 2, 3], while "[]" or "[ ]"
        // gives an empty list. An element that is not an integer throws NumberFormatException.
        if (group.replace("[", "").replace("]", "").replace(" ", "").isEmpty()) return result;

        String[] array = group.replace("[", "")
                .replace("]", "")
                .split(",");
        for (String val : array) {
            val = val.replace(" ", "");
            result.add(Integer.parseInt(val));
        }
        return result;
    }


    public static String parseString(double value) {
        // Rounds to two decimals, then drops trailing zeros and any dangling dot: 3.50 becomes
        // "3.5", and 2.00 goes "2.0", "2.", "2". The loop only runs while a dot remains, so zeros
        // in the integer part, such as in "10", are kept.
        String valStr = new DecimalFormat("######0.00").format(value);
        while (valStr.contains(".")
                && ((valStr.lastIndexOf("0") == valStr.length() - 1) || (valStr.lastIndexOf(".") == valStr.length() - 1))) {
            valStr = valStr.substring(0, valStr.length() - 1);
        }
        return valStr;
    }

    public static String formatDoubleOne(double value) {
        // Formats with the default locale, so the decimal separator depends on device settings.
        return String.format(Locale.getDefault(), "%.1f", value);
    }

    public static String toJsonS(String... values) {
        JSONObject data = new JSONObject();
        // Every non-empty argument, key and value alike, is checked for the substring type. If any
        // contains it, a time field holding the current Unix seconds is added.
        boolean isFind = false;
        for (String v : values) {
            if (StringUtil.isEmpty(v)) continue;
            if (v.contains("type")) {
                isFind = true;
            }
        }

        try {
            if (isFind) {
                data.put("time", "" + System.currentTimeMillis() / 1000);
            }
            // Arguments are read as key, value pairs, so ("type","a","id","1") gives type, id and
            // time fields. With an odd count, no pairs are written at all. A repeated key keeps
            // its last value.
            if (values.length % 2 == 0) {
                for (int i = 0; i < values.length / 2; i++) {
                    data.put(values[i * 2], values[i * 2 + 1]);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
        return data.toString();
    }
}
