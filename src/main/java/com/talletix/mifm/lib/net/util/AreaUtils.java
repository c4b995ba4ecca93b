/*
 * Keeps the user's chosen area as an integer id, persisted through NetInfoUtil, and turns it into
 * display names and a server type. Names come from a per-language JSON asset whose "areaList"
 * array is parsed into sorted AreaBean objects, and the stored id is matched against that list.
 * setSelectIdByCountry maps a country name or two-letter code to an id, and getNetWorkServerType
 * maps the stored id to a server type. A stored 0 means no area has been chosen.
 */
package com.talletix.mifm.lib.net.util;

import android.content.res.Resources;

import com.talletix.mifm.lib.common_util.BeanUtil;
import com.talletix.mifm.lib.common_util.FileUtil;
import com.talletix.mifm.lib.common_util.PhoneState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class AreaUtils {

    /**
     * A stored value of 0 counts as no selection; getArea also yields 0 when preferences are
     * unavailable or the key was never written.
     */
    public static boolean isEmpty() {
        return NetInfoUtil.getArea() == 0;
    }

    public static int getSelectId() {
        return NetInfoUtil.getArea();
    }

    public static void setSelectId(int id) {
        NetInfoUtil.setArea(id);
    }

    public static String getSelectName(Resources resources) {
        List<AreaBean> areaBeanList = getAreaList(resources);
        for (AreaBean bean : areaBeanList) {
            // getSelectId rereads preferences on each iteration, and the stored id must equal an
            // AreaBean id from the asset to match.
            if (bean.getId() == getSelectId()) {
                return bean.getName();
            }
        }
        // When nothing matches, for example when no area is stored yet, the first entry of the
        // sorted list is used; an empty list makes get(0) throw IndexOutOfBoundsException.
        return areaBeanList.get(0).getName();
    }

    public static List<AreaBean> getAreaList(Resources resources) {
        String areaListStr = getAreaJson(resources);
        // Reads the "areaList" field of the JSON as an AreaBean array; a null result leaves the
        // list empty.
        AreaBean[] array = BeanUtil.toBean(areaListStr, "areaList", AreaBean[].class);
        List<AreaBean> areaList = new ArrayList<>();
        if (array != null) {
            areaList.addAll(Arrays.asList(array));
        }
        // Collections.sort uses AreaBean's natural ordering, so its compareTo decides which entry
        // getSelectName falls back to.
        Collections.sort(areaList);
        return areaList;
    }

    /**
     * 按系统语言读取地区列表的json，不支持的语言使用默认语言（English）
     */
    private static String getAreaJson(Resources resources) {
        String language = PhoneState.getLanguage(resources);
        String languageFileStr;
        switch (language) {
            case "zh":
                // Chinese reads list_zh.json only when the country is CN; any other zh country,
                // such as TW or HK, gets list_zh_TW.json.
                languageFileStr = "CN".equalsIgnoreCase(PhoneState.getCountry(resources)) ? "area/list_zh.json" : "area/list_zh_TW.json";
                break;
            case "de":
            case "es":
            case "fr":
            case "it":
            case "nl":
            case "pl":
            case "pt":
            case "ru":
            case "uk":
                // The language code becomes the file name, so "de" reads area/list_de.json.
                languageFileStr = "area/list_" + PhoneState.getLanguage(resources) + ".json";
                break;
            default:
                languageFileStr = "area/list_en.json";
                break;
        }
        return FileUtil.getStringFromAssets(resources, languageFileStr);
    }

    public static void setSelectIdByCountry(String country) {
        // Each area accepts either a Chinese name or a two-letter code. For example, "FR" or "法国"
        // stores 9, and an unmatched value such as "JP" falls through to 10. A null country makes
        // the string switch throw NullPointerException.
        switch (country) {
            case "中国":
            case "CN":
                setSelectId(1);
                break;
            case "台湾":
            case "TW":
                setSelectId(2);
                break;
            case "香港":
            case "HK":
                setSelectId(3);
                break;
            case "澳门":
            case "MO":
                setSelectId(4);
                break;
            case "印度":
            case "IN":
                setSelectId(5);
                break;
            case "新加坡":
            case "SG":
                setSelectId(6);
                break;
            case "美国":
            case "US":
                setSelectId(7);
                break;
            case "俄罗斯":
            case "RU":
                setSelectId(8);
                break;
            case "冰岛":
            case "西班牙":
            case "葡萄牙":
            case "丹麦":
            case "卢森堡":
            case "列支敦士登":
            case "比利时":
            case "法国":
            case "英国":
            case "爱尔兰":
            case "德国":
            case "奥地利":
            case "瑞士":
            case "意大利":
            case "马其顿":
            case "挪威":
            case "芬兰":
            case "保加利亚":
            case "罗马尼亚":
            case "瑞典":
            case "克罗地亚":
            case "波兰":
            case "捷克":
            case "斯洛伐克":
            case "乌克兰":
            case "匈牙利":
            case "塞尔维亚":
            case "\u65af\u6d1b\u95ee\u6587\u5c3c\u4e9a":
            case "阿尔巴尼亚":
            case "白俄罗斯":
            case "希腊":
            case "荷兰":
            case "波斯":
            case "立陶宛":
            case "拉脱维亚":
            case "爱沙尼亚":
            case "BE":
            case "LU":
            case "CH":
            case "FR":
            case "GB":
            case "DE":
            case "AT":
            case "IT":
            case "LI":
            case "RS":
            case "IS":
            case "ES":
            case "FI":
            case "DK":
            case "LT":
            case "NO":
            case "UA":
            case "HR":
            case "AL":
            case "BY":
            case "IR":
            case "LV":
            case "SK":
            case "NL":
            case "SE":
            case "PL":
            case "MK":
            case "CZ":
            case "IE":
            case "PT":
            case "GR":
            case "BG":
            case "HU":
            case "PA":
            case "SI":
            case "RO":
            case "EE":
                setSelectId(9);
                break;
            case "韩国":
            case "KR":
                setSelectId(11);
                break;
            default:
                setSelectId(10);
                break;
        }
    }

    public static boolean isChinaServer() {
        // True only for area id 1, the one id mapped to server type 0.
        return getNetWorkServerType() == 0;
    }

    public static int getNetWorkServerType() {
        // With no area stored, this returns -2 directly without going through the id mapping.
        if (isEmpty()) {
            return -2;
        }
        return getNetWorkServerType(getSelectId());
    }

    public static boolean isChangeServer(int selectId) {
        return false;
    }

    /**
     * 1：中国	        CN
     * 2：台湾	        TW
     * 3：香港	        HK
     * 4：澳门	        MO
     * 5：印度	        IN
     * 6：新加坡	        SG
     * 7：美国	        US
     * 8：俄罗斯	    RU
     * 9：欧洲各国
     * 10：其它
     * 11：韩国	        KR

     服务器类型：大陆为0，美国为1，欧洲为2，其它为3，未选择地区为-1
     */
    private static int getNetWorkServerType(int areaSelectId) {
        // Id 1 gives 0, id 7 gives 1, id 9 gives 2, and ids -1 and -2 give -1. Every other id,
        // including 2, 3, 4, 5, 6, 8, 10, 11 and unknown values, gives 3.
        switch (areaSelectId) {
            case 1:
                return 0;
            case 2:
                //中国台湾
                return 3;
            case 9:
                //欧洲
                return 2;
            case -1:
            case -2:
                return -1;
            case 3:
                //中国香港
                return 3;
            case 4:
                //中国澳门
                return 3;
            case 7:
                return 1;
            case 11:
            case 10:
            case 8:
            case 6:
            case 5:
            default:
                return 3;
        }
    }

    public static boolean usePhoneLogin() {
        return false;
    }

}
