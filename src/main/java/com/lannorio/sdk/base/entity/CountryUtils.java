/*
 * Maps two-letter country keys to international dialing-code strings, stored as public static
 * String fields and read back through reflection. getCode resolves one key to its field's current
 * value. getAll walks the declared fields and calls getCode for each one, building a key-to-code
 * map. main times repeated getAll calls. The fields are not final, so any reassignment changes
 * what both lookup methods return, and several codes repeat under different keys.
 */
package com.lannorio.sdk.base.entity;

import android.text.TextUtils;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Every constant's field name is the lookup key, so a field's name must stay exactly the key
 * callers pass in, uppercased. Renaming a field silently changes getCode results for that key to
 * "". Keys are not unique by value: US and CA both hold "+1", RU and KZ both hold "+7", and GB and
 * JE both hold "+44", so the codes cannot be reversed to a single key.
 */
public class CountryUtils {
    // 阿尔巴尼亚
    public static String AL = "+355";
    // 阿尔及利亚
    public static String DZ = "+213";
    // 阿富汗
    public static String AF = "+93";
    // 阿根廷
    public static String AR = "+54";
    // 阿联酋
    public static String AE = "+971";
    // 阿鲁巴岛
    public static String AW = "+297";
    // 阿曼
    public static String OM = "+968";
    // 阿塞拜疆
    public static String AZ = "+994";
    // 埃及
    public static String EG = "+20";
    // 埃塞俄比亚
    public static String ET = "+251";
    // 爱尔兰
    public static String IE = "+353";
    // 爱沙尼亚
    public static String EE = "+372";
    // 安道尔共和国
    public static String AD = "+376";
    // 安哥拉
    public static String AO = "+244";
    // 安圭拉岛
    public static String AI = "+1264";
    // 安提瓜和巴布达
    public static String AG = "+1268";
    // 奥地利
    public static String AT = "+43";
    // 澳大利亚
    public static String AU = "+61";
    // 巴巴多斯
    public static String BB = "+1246";
    // 巴布亚新几内亚
    public static String PG = "+675";
    // 巴哈马
    public static String BS = "+1242";
    // 巴基斯坦
    public static String PK = "+92";
    // 巴拉圭
    public static String PY = "+595";
    // 巴勒斯坦
    public static String PS = "+970";
    // 巴林
    public static String BH = "+973";
    // 巴拿马
    public static String PA = "+507";
    // 巴西
    public static String BR = "+55";
    // 白俄罗斯
    public static String BY = "+375";
    // 百慕大群岛
    public static String BM = "+1441";
    // 保加利亚
    public static String BG = "+359";
    // 贝宁
    public static String BJ = "+229";
    // 比利时
    public static String BE = "+32";
    // 冰岛
    public static String IS = "+354";
    // 波多黎各
    public static String PR = "+1787";
    // 波兰
    public static String PL = "+48";
    // 波斯尼亚和黑塞哥维那
    public static String BA = "+387";
    // 玻利维亚
    public static String BO = "+591";
    // 伯利兹
    public static String BZ = "+501";
    // 博茨瓦纳
    public static String BW = "+267";
    // 不丹
    public static String BT = "+975";
    // 布基纳法索
    public static String BF = "+226";
    // 布隆迪
    public static String BI = "+257";
    // 朝鲜
    public static String KP = "+850";
    // 赤道几内亚
    public static String GQ = "+240";
    // 丹麦
    public static String DK = "+45";
    // 德国
    public static String DE = "+49";
    // 东帝汶
    public static String TL = "+670";
    // 多哥
    public static String TG = "+228";
    // 多米尼加联邦
    public static String DM = "+1767";
    // 多米尼加共和国
    public static String DO = "+1809";
    // 俄罗斯
    public static String RU = "+7";
    // 厄瓜多尔
    public static String EC = "+593";
    // 厄立特里亚
    public static String ER = "+291";
    // 法国
    public static String FR = "+33";
    // 法罗群岛
    public static String FO = "+298";
    // 法属玻利尼西亚
    public static String PF = "+689";
    // 法属圭亚那
    public static String GF = "+594";
    // 菲律宾
    public static String PH = "+63";
    // 菲济
    public static String FJ = "+679";
    // 芬兰
    public static String FI = "+358";
    // 佛德角
    public static String CV = "+238";
    // 冈比亚
    public static String GM = "+220";
    // 刚果
    public static String CG = "+242";
    // 刚果民主共和国
    public static String CD = "+243";
    // 哥伦比亚
    public static String CO = "+57";
    // 哥斯达黎加
    public static String CR = "+506";
    // 格林纳达
    public static String GD = "+1473";
    // 格陵兰岛
    public static String GL = "+299";
    // 格鲁吉亚
    public static String GE = "+995";
    // 古巴
    public static String CU = "+53";
    // 瓜德罗普岛
    public static String GP = "+590";
    // 关岛
    public static String GU = "+1671";
    // 圭亚那
    public static String GY = "+592";
    // 哈萨克
    public static String KZ = "+7";
    // 海地
    public static String HT = "+509";
    // 韩国
    public static String KR = "+82";
    // 荷兰
    public static String NL = "+31";
    // 荷属安的列斯
    public static String AN = "+599";
    // 黑山
    public static String ME = "+382";
    // 洪都拉斯
    public static String HN = "+504";
    // 吉布提
    public static String DJ = "+253";
    // 吉尔吉斯坦
    public static String KG = "+996";
    // 几内亚
    public static String GN = "+224";
    // 几内亚比绍
    public static String GW = "+245";
    // 加拿大
    public static String CA = "+1";
    // 加纳
    public static String GH = "+233";
    // 加蓬
    public static String GA = "+241";
    // 柬埔寨
    public static String KH = "+855";
    // 捷克
    public static String CZ = "+420";
    // 津巴布韦
    public static String ZW = "+263";
    // 喀麦隆
    public static String CM = "+237";
    // 卡塔尔
    public static String QA = "+974";
    // 开曼群岛
    public static String KY = "+1345";
    // 科摩罗
    public static String KM = "+269";
    // 科特迪瓦
    public static String CI = "+225";
    // 科威特
    public static String KW = "+965";
    // 克罗地亚
    public static String HR = "+385";
    // 肯尼亚
    public static String KE = "+254";
    // 库克群岛
    public static String CK = "+682";
    // 拉脱维亚
    public static String LV = "+371";
    // 莱索托
    public static String LS = "+266";
    // 老挝
    public static String LA = "+856";
    // 黎巴嫩
    public static String LB = "+961";
    // 立陶宛
    public static String LT = "+370";
    // 利比里亚
    public static String LR = "+231";
    // 利比亚
    public static String LY = "+218";
    // 列支敦上登士
    public static String LI = "+423";
    // 留尼汪
    public static String RE = "+262";
    // 卢森堡
    public static String LU = "+352";
    // 卢旺达
    public static String RW = "+250";
    // 罗马尼亚
    public static String RO = "+40";
    // 马达加斯加
    public static String MG = "+261";
    // 马尔代夫
    public static String MV = "+960";
    // 马耳他
    public static String MT = "+356";
    // 马拉维
    public static String MW = "+265";
    // 马来西亚
    public static String MY = "+60";
    // 马里
    public static String ML = "+223";
    // 马其顿
    public static String MK = "+389";
    // 马提尼克岛（法）
    public static String MQ = "+596";
    // 毛里求斯
    public static String MU = "+230";
    // 毛利塔尼亚
    public static String MR = "+222";
    // 美国
    public static String US = "+1";
    // 蒙古
    public static String MN = "+976";
    // 蒙特塞瑞特岛
    public static String MS = "+1664";
    // 孟加拉国
    public static String BD = "+880";
    // 秘鲁
    public static String PE = "+51";
    // 摩尔多瓦
    public static String MD = "+373";
    // 摩洛哥
    public static String MA = "+212";
    // 摩纳哥
    public static String MC = "+377";
    // 莫桑比克
    public static String MZ = "+258";
    // 墨西哥
    public static String MX = "+52";
    // 纳米比亚
    public static String NA = "+264";
    // 南非
    public static String ZA = "+27";
    // 南苏丹
    public static String SS = "+211";
    // 尼泊尔
    public static String NP = "+977";
    // 尼加拉瓜
    public static String NI = "+505";
    // 尼日尔
    public static String NE = "+227";
    // 尼日利亚
    public static String NG = "+234";
    // 挪威
    public static String NO = "+47";
    // 葡萄牙
    public static String PT = "+351";
    // 日本
    public static String JP = "+81";
    // 瑞典
    public static String SE = "+46";
    // 瑞士
    public static String CH = "+41";
    // 萨尔瓦多
    public static String SV = "+503";
    // 萨摩亚群岛
    public static String WS = "+685";
    // 塞尔维亚
    public static String RS = "+381";
    // 塞拉利昂
    public static String SL = "+232";
    // 塞内加尔
    public static String SN = "+221";
    // 塞普路斯
    public static String CY = "+357";
    // 塞舌尔
    public static String SC = "+248";
    // 沙特阿拉伯
    public static String SA = "+966";
    // 圣多美和普林西比
    public static String ST = "+239";
    // 圣基茨和尼维斯
    public static String KN = "+1869";
    // 圣卢西亚
    public static String LC = "+1758";
    // 圣马力诺
    public static String SM = "+378";
    // 圣皮埃尔和密克隆
    public static String PM = "+508";
    // 圣文森特和格林纳丁斯
    public static String VC = "+1784";
    // 斯里兰卡
    public static String LK = "+94";
    // 斯洛伐克
    public static String SK = "+421";
    // 斯洛文尼亚
    public static String SI = "+386";
    // 斯威士兰
    public static String SZ = "+268";
    // 苏丹
    public static String SD = "+249";
    // 苏里南
    public static String SR = "+597";
    // 索马里
    public static String SO = "+252";
    // 塔吉克斯坦
    public static String TJ = "+992";
    // 泰国
    public static String TH = "+66";
    // 台湾
    public static String TW = "+886";
    // 坦桑尼亚
    public static String TZ = "+255";
    // 汤加
    public static String TO = "+676";
    // 特克斯和凯克特斯群岛
    public static String TC = "+1649";
    // 特立尼达和多巴哥
    public static String TT = "+1868";
    // 突尼斯
    public static String TN = "+216";
    // 土耳其
    public static String TR = "+90";
    // 土库曼斯坦
    public static String TM = "+993";
    // 瓦努阿图
    public static String VU = "+678";
    // 危地马拉
    public static String GT = "+502";
    // 委内瑞拉
    public static String VE = "+58";
    // 文莱
    public static String BN = "+673";
    // 乌干达
    public static String UG = "+256";
    // 乌克兰
    public static String UA = "+380";
    // 乌拉圭
    public static String UY = "+598";
    // 乌兹别克
    public static String UZ = "+998";
    // 西班牙
    public static String ES = "+34";
    // 希腊
    public static String GR = "+30";
    // 新加坡
    public static String SG = "+65";
    // 新考利多尼亚
    public static String NC = "+687";
    // 新西兰
    public static String NZ = "+64";
    // 匈牙利
    public static String HU = "+36";
    // 叙利亚
    public static String SY = "+963";
    // 牙买加
    public static String JM = "+1876";
    // 亚美尼亚
    public static String AM = "+374";
    // 也门
    public static String YE = "+967";
    // 伊拉克
    public static String IQ = "+964";
    // 伊朗
    public static String IR = "+98";
    // 以色列
    public static String IL = "+972";
    // 意大利
    public static String IT = "+39";
    // 印度
    public static String IN = "+91";
    // 印度尼西亚
    public static String ID = "+62";
    // 英国
    public static String GB = "+44";
    // 英属维尔京群岛
    public static String VG = "+1284";
    // 约旦
    public static String JO = "+962";
    // 越南
    public static String VN = "+84";
    // 赞比亚
    public static String ZM = "+260";
    // 泽西岛
    public static String JE = "+44";
    // 乍得
    public static String TD = "+235";
    // 直布罗陀
    public static String GI = "+350";
    // 智利
    public static String CL = "+56";
    // 中非
    public static String CF = "+236";
    // 中国
    public static String CN = "+86";
    // 中国澳门特别行政区
    public static String MO = "+853";
    // 中国香港特别行政区
    public static String HK = "+852";

    /**
     * Looks up a key by case-insensitive field name. For example, "cn" becomes "CN", which reads
     * the CN field and returns "+86". It returns "" when the input is null or empty, or when no
     * public field has that name, such as "xx". A lookup failure is logged as a stack trace rather
     * than thrown.
     */
    public static String getCode(String country) {
        // TextUtils.isEmpty covers both null and "", so neither reaches the reflective lookup.
        // That matters because toUpperCase on null would throw a NullPointerException.
        if (TextUtils.isEmpty(country))
            return "";
        // This default is what callers get whenever the lookup throws, so failure and "no such
        // key" look the same to them.
        String code = "";
        try {
            code = CountryUtils.class.getField(country.toUpperCase(Locale.US)).get(null).toString();
        } catch (IllegalAccessException e) {
            // IllegalAccessException should not arise for these public fields. Even so, it falls
            // through to returning "" rather than propagating.
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            // This is the usual path for an unknown key: the stack trace is printed and the method
            // returns "". Callers cannot tell a misspelled key from a country that has no entry.
            e.printStackTrace();
        }
        return code;
    }

    /**
     * Builds a new HashMap on every call, from field name to dialing code. Callers may modify the
     * returned map without affecting the fields. Iteration order follows HashMap hashing, not
     * declaration order, so callers needing a sorted list must sort it themselves.
     */
    public static Map<String, String> getAll() {
        Map<String, String> map = new HashMap<>();
        // getDeclaredFields returns every field declared here, including non-public ones, but not
        // inherited ones. Today that is only the country constants. A private or non-String field
        // added later would also be walked.
        Field[] fields = CountryUtils.class.getDeclaredFields();
        for (int i = 0; i < fields.length; i++) {
            // Each name is resolved again through getCode, so every entry costs a second
            // reflective lookup. A private field added later would map to "", because getField
            // cannot see it. A public field of another type would map to its toString. Field names
            // are unique, so no entry overwrites another, even where two countries share a code.
            map.put(fields[i].getName(), getCode(fields[i].getName()));
        }
        // The map holds one entry per declared field. With the current constants, "US" and "CA"
        // both map to "+1".
        return map;
    }

    /**
     * A standalone timing harness that runs getAll repeatedly and prints elapsed milliseconds. It
     * does not use its arguments and returns nothing.
     */
    public static void main(String args[]) {
        long startAll = System.currentTimeMillis();
        // Runs 100 rounds, numbered from 1, so the printed round labels read 1 to 100. Early
        // rounds usually include one-time reflection and class-loading cost, so they tend to be
        // slower than later ones.
        for (int i = 1; i <= 100; i++) {
            long start = System.currentTimeMillis();
            getAll();
            // Prints the round number and that round's wall-clock duration in milliseconds. The
            // duration comes from currentTimeMillis, so very fast rounds may show 0.
            System.out.println("####耗时" + (i) + "=" + (System.currentTimeMillis() - start));
        }

        // Prints the total across all 100 rounds, measured from startAll. This total also includes
        // the time spent printing the per-round lines.
        System.out.println("####耗时2=" + (System.currentTimeMillis() - startAll));

    }

}
