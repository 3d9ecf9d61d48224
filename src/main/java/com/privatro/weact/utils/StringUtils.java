/*
 * Stateless static helpers for strings used across the app: checks for empty or "null" text,
 * comma-separated id lists to and from sets, flat JSON objects to and from string maps, file path
 * and thumbnail name handling, phone and email checks, emoji detection and money formatting from
 * cents. Two nested InputFilter classes reject typed text containing characters outside their
 * allowed ranges. Thumbnail naming pairs genThumbnailFileName with getOriginalFileName, and
 * genMD5FilePath builds on getFileName.
 */
package com.privatro.weact.utils;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;

import com.privatro.weact.R;
import com.privatro.weact.framework.utils.WEAEncryptUtils;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {





    /**
     * null, "" and the literal four-character text "null" all count as empty.
     */
    public static boolean isNull(String str) {
        return (TextUtils.isEmpty(str)
                || "null".equals(str));
    }

    /**
     * Exact negation of isNull: true only for a non-empty string other than "null".
     */
    public static boolean isNotNull(String str) {
        return (str != null && str.length() > 0
                && !"null".equals(str));
    }

    /**
     * Utility method that removes tabs, new lines, and spaces from the passed string.
     * @param original Original string
     * @return New string without tabs, new lines, and spaces
     */
    public static String replaceBlankAndNewLine(String original) {
        String dest = "";
        if (original!=null) {
            // \s* also matches the empty string at every position, and replacing those zero-length
            // matches with "" changes nothing. Every whitespace run is removed, so " a\tb\n" gives
            // "ab"; null input gives "".
            Pattern p = Pattern.compile("\t|\r|\n|\\s*");
            Matcher m = p.matcher(original);
            dest = m.replaceAll("");
        }
        return dest;
    }


    public static Set<String> listStringToSet(String idsStr) {
        Set<String> ids = null;

        // Returns null, not an empty set, for null or empty input. TextUtils.split keeps empty
        // pieces between commas, so "a,,b" yields "a", "" and "b", and duplicate ids collapse into
        // one entry.
        if (idsStr != null && idsStr.length() > 0) {
            String[] arr = TextUtils.split(idsStr, ",");
            if (arr != null && arr.length > 0) {
                ids = new HashSet<>(Arrays.asList(arr));
            }

        }

        return ids;
    }

    /*
     * 将Json字符串解析为Map。
     */
    public static Map<String,String> jsonStringToMap(String jsonStr) {
        Map<String,String> map = null;

        // Null, empty or "null" input yields null rather than an empty map.
        if (StringUtils.isNull(jsonStr)) return null;

        map = new HashMap<>();
        // The root must be a JSON object: getAsJsonObject throws for an array or a primitive, and
        // malformed text throws from the parser.
        JsonObject root = new JsonParser().parse(jsonStr).getAsJsonObject();      //获取JSONObject
        Set<Map.Entry<String, JsonElement>> entrySet = root.entrySet();        //遍历JSONObject


        for (Map.Entry<String, JsonElement> entry : entrySet) {
            String entryKey = entry.getKey();
            // Each value must be a JSON primitive. getAsString turns numbers and booleans into
            // text, so {"n":1} gives "1", while a nested object or a JSON null value makes it
            // throw.
            String entryValue = root.get(entryKey).getAsString();    //Returns the value as a String.
            map.put(entryKey, entryValue);

        }


        return map;
    }

    /*
     * 将Map序列化为Json字符串。
     */
    public static String mapToJsonString(Map<String,String> map) {
        String jsonString = null;

        if (map == null)
            return null;
        // Gson writes the map as one flat JSON object, so an empty map gives "{}".
        Gson gson = new Gson();
        jsonString = gson.toJson(map);

        return jsonString;
    }

    /*
     * 将Set中的非空值以逗号连接成字符串输出。
     */
    public static String outFormatStringFromSet(Set<String> ids) {
        String outputStr = null;
        // Returns null for a null or empty set. Null or empty members are skipped and the trailing
        // comma is cut, so "a", "" and "b" give "a,b" in the set's iteration order. A set holding
        // only empty values gives "".
        if (ids != null && ids.isEmpty() == false) {
            StringBuilder sb = new StringBuilder();
            for (String val : ids) {
                if (TextUtils.isEmpty(val) == false) {
                    sb.append(val).append(",");
                }
            }

            outputStr = sb.toString();
            if (outputStr.length() > 0) {
                outputStr = outputStr.substring(0, outputStr.length() - 1);
            }
        }

        return outputStr;
    }

    /**
     * 判断字符串是否为数字
     * @param input
     * @return
     */
    public static boolean isNumberic(String input) {
        // Matches digits with an optional fractional part: "12" and "3.5" match, while "-1", ".5"
        // and "1e3" do not. Calling it on null throws.
        return input.matches("\\d+(?:\\.\\d+)?");
    }

    /**
     * 获取去掉路径外的文件名,例如：/dir1/dir2/1.jpg,结果为1.jpg
     */
    public static String getFileName(String filePath) {
        // lastIndexOf returns -1 when there is no separator, so the substring starts at 0 and the
        // whole string is returned.
        return TextUtils.isEmpty(filePath) ? null
                : filePath.substring(filePath.lastIndexOf(File.separator)+1, filePath.length());
    }

    /**
     * 获取文件名的扩展名,例如：1.jpg,结果jpg
     */
    public static String getFileExtension(String fileName) {
        // Takes the text after the last dot, so "a.tar.gz" gives "gz". A name without a dot has
        // lastIndexOf -1, so the whole name comes back, e.g. "README" gives "README".
        return TextUtils.isEmpty(fileName) ? null
                : fileName.substring(fileName.lastIndexOf(".")+1, fileName.length());
    }


    /**
     * The filePath is obtained by traversing the directory.
     * The filePath contains selective path information, so the file name or extension cannot be spliced directly.
     * The correct logic is： get the file name by filePath, and then replace the file name in the filePath
     * @param filePath
     * @return
     */
    public static String genMD5FilePath(String filePath) {
        // Keeps the directory prefix, including its trailing separator, and replaces only the last
        // segment with the MD5 from WEAEncryptUtils. For /dir1/dir2/1.jpg the result is
        // /dir1/dir2/ followed by the hash of "1.jpg", so the extension is hashed into the name
        // and not kept after it.
        String fileName = getFileName(filePath);
        String md5Name = WEAEncryptUtils.md5(fileName);

        String newFilePath = filePath.substring(0, filePath.length() - fileName.length()) + md5Name;

        return newFilePath;
    }



    /**
     * 从文件路径中获取去后缀的文件路径,例如：/dir1/dir2/1.jpg, 结果为/dir1/dir2/1
     */
    public static String stringByDeletingPathExtension(String filePath) {
        // Cuts at the last dot, so /dir/1.tar.gz gives /dir/1.tar. A path with no dot is returned
        // unchanged.
        return TextUtils.isEmpty(filePath) ? null
                : (filePath.lastIndexOf(".") >= 0 ? filePath.substring(0,filePath.lastIndexOf(".")) : filePath);
    }

    /**
     * 为文件路径添加文件扩展名,例如：/dir1/dir2/1, 结果为/dir1/dir2/1.jpg
     */
    public static String stringByAppendingPathExtension(String filePath, String ext) {
        // The dot is added here, so ext must be passed without one.
        return TextUtils.isEmpty(filePath) ? null
                : (filePath + "." + ext);
    }

    /**
     * 生成缩略图的文件名
     */
    public static String genThumbnailFileName(String originalFileName, boolean deleteExtension) {
        String thumbnailFileName = null;
        String suffix = "_thumbnail.png";

        // With deleteExtension, 1.jpg becomes 1_thumbnail.png; without it, 1.jpg_thumbnail.png.
        // Empty input returns null.
        if (TextUtils.isEmpty(originalFileName) == false) {

            String tempName = originalFileName;
            if (deleteExtension == true) {
                tempName = stringByDeletingPathExtension(originalFileName);
            }

            thumbnailFileName = tempName + suffix;
        }
        return thumbnailFileName;
    }

    /**
     * 获取缩略图对应的原始文件名
     */
    public static String getOriginalFileName(String thumbnailFileName, String defaultExt) {
        String originalFileName = null;
        String suffix = "_thumbnail";
        String dstExt = defaultExt;

        if (TextUtils.isEmpty(thumbnailFileName) == false) {
            String tempName = thumbnailFileName;
            // Only when "_thumbnail" is present is everything from its last occurrence cut and a
            // new extension put in its place. "1_thumbnail.png" with "jpg" gives "1.jpg", and with
            // an empty defaultExt gives "1.JPG". Without the suffix, the name is kept and
            // defaultExt is appended exactly as passed.
            int location = thumbnailFileName.lastIndexOf(suffix);
            if (location >= 0) {
                tempName = thumbnailFileName.substring(0,thumbnailFileName.lastIndexOf(suffix));
                if (TextUtils.isEmpty(defaultExt) == true) {
                    dstExt = ".JPG";
                } else {
                    dstExt = "." + defaultExt;
                }
            }

            originalFileName = tempName + dstExt;
        }

        return originalFileName;
    }

    /*
     * 判断列表是否为空
     */
    public static boolean isNullOrEmpty(List list) {
        // True for a null list as well as an empty one.
        return (list == null || list.isEmpty() == true ? true : false);
    }



    /**
     * 验证手机号
     *
     * @param mobiles
     * @return
     */
    public static boolean isMobileNO(String mobiles) {
        if (TextUtils.isEmpty(mobiles)) return false;
        // Exactly eleven digits starting with 1, e.g. 13812345678; spaces, a plus sign or a
        // country code make it fail.
        Pattern p = Pattern.compile("^(1[0-9])\\d{9}$");
        Matcher m = p.matcher(mobiles);
        return m.matches();
    }


    /**
     * 提取出纯净的手机号码（去掉国家代码如中国：+86）
     * praram mobiles 手机号码
     * return
     */
    public static String getPureMobileNO(String mobiles) {
        // Length is checked before spaces are removed, so any input shorter than 11 characters
        // returns null.
        if (TextUtils.isEmpty(mobiles) || mobiles.length() < 11) return null;
        String mobileStr = mobiles.replace(" ", "");
        // matches() needs the whole space-free string to be an optional plus sign, up to two zeros
        // and 86, then 1 and ten more digits. For example, "+86 138 1234 5678" passes and becomes
        // "13812345678" below.
        Pattern p = Pattern.compile("^((\\+{0,1}0{0,2}86){0,1})1[0-9]{10}");
        Matcher m = p.matcher(mobileStr);
        if (m.matches()) {
            // Strips a leading "+86", "86" or "0086"; a number that fails the first pattern is returned
            // with only its spaces removed.
            p = Pattern.compile("^((\\+{0,1}0{0,2}86){0,1})");
            m = p.matcher(mobileStr);
            StringBuffer sb = new StringBuffer();
            // The pattern is anchored with ^, so at most one match is replaced, at the start. A
            // number with no prefix produces an empty match and comes through unchanged.
            while(m.find()){
                m.appendReplacement(sb, "");
            }
            m.appendTail(sb);
            mobileStr = sb.toString();
        }
        return mobileStr;
    }


    /**
     * 验证邮箱
     * @param email
     * @return boolean
     */
    public static boolean isEmail(String email){
        if(email == null || "".equals(email)) return false;
        // Needs word characters before the @ and at least one dot-separated part after it, so a
        // bare host with no dot after the @ is rejected. The pattern allows single -, + or .
        // separators between word runs.
        Pattern p = Pattern.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");//复杂匹配
        Matcher m = p.matcher(email);
        return m.matches();
    }


    /**
     * 检测是否有emoji表情
     *
     * @param source
     * @return
     */
    public static boolean containsEmoji(String source) {
        // Returns true as soon as one char fails isEmojiCharacter's ranges. Each half of a UTF-16
        // surrogate pair lies in 0xD800–0xDFFF, which those ranges leave out, so any character
        // above 0xFFFF counts, and so do control chars other than NUL, tab, LF and CR. Calling it
        // on null throws.
        int len = source.length();

        for (int i = 0; i < len; i++) {
            char codePoint = source.charAt(i);

            if (!isEmojiCharacter(codePoint)) { //如果不能匹配,则该字符是Emoji表情
                return true;
            }
        }

        return false;
    }

    /**
     * 判断是否是Emoji
     *
     * @param codePoint 比较的单个字符
     * @return
     */
    private static boolean isEmojiCharacter(char codePoint) {
        // True for NUL, tab, LF, CR and the BMP ranges outside the surrogates and 0xFFFE–0xFFFF;
        // containsEmoji reads false as an emoji.
        return (codePoint == 0x0) ||
                (codePoint == 0x9) ||
                (codePoint == 0xA) ||
                (codePoint == 0xD) ||
                ((codePoint >= 0x20) && (codePoint <= 0xD7FF)) ||
                ((codePoint >= 0xE000) && (codePoint <= 0xFFFD)) ||
                ((codePoint >= 0x10000) && (codePoint <= 0x10FFFF));
    }


    /**
     * 对输入的ASCII字符和数字进行过滤
     *
     */
    public static class PrintableASCIIAndNumericFilter implements InputFilter {

        @Override
        public CharSequence filter(CharSequence source, int start, int end,Spanned dest, int dstart, int dend) {
            // Letters and digits in any script pass, as do Unicode space chars and ASCII 32–126.
            // Returning "" drops the whole inserted text once one char fails, while returning null
            // keeps the input as typed.
            for (int i = start; i < end; i++) {
                char c = source.charAt(i);

                int value = (int)c;
                if (Character.isLetterOrDigit(c) == false) {
                    if (Character.isSpaceChar(c) || (value >= 32 && value <= 126)) {

                    } else {
                        return "";
                    }
                }
            }

            return null;
        }

    }

    /**
     * 对输入的ASCII字符和数字进行过滤
     *
     */
    public static class PasswdASCIIAndNumericFilter implements InputFilter {

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Unlike the filter above, spaces outside ASCII, such as a no-break space, are
            // rejected. Letters and digits in any script still pass.
            for (int i = start; i < end; i++) {
                char c = source.charAt(i);

                int value = (int)c;
                if (Character.isLetterOrDigit(c) == false) {

                    if (value >= 32 && value <= 126) {

                    } else {
                        return "";
                    }
                }
            }

            return null;
        }

    }

    /**
     * 将分为单位的数字格式化为元
     * @param cent  分(形如123456)
     * @return  123456==1234.56
     */
    public static String centToYuanStr(long cent) {
        // Divides by 100.0 and formats to two places in the default locale, so 123456 gives
        // "1234.56" and 5 gives "0.05". Zero gives "0" with no decimals.
        return cent == 0 ? "0" : String.format("%.2f", cent/100.0);
    }

    /**
     * 将分为单位的数字字符串格式为元
     * @param cent 分(形如：123456,格式为1234.56)
     * @return 1234.56 = ￥1234.56
     */
    public static String centToYuanStrWithCNY(Context context, long cent) {
        // Same rule as centToYuanStr, with the pay_cny_tag string resource put in front.
        return cent == 0 ? context.getString(R.string.pay_cny_tag) + "0" : context.getString(R.string.pay_cny_tag)+String.format("%.2f", cent/100.0);
    }


}
