/*
 * Turns a Gregorian date and time into a four-pillar birth chart and a simple strength reading.
 * The constructor does all the work in one pass. It hands the time to the lunar calendar library
 * and copies the zodiac, constellation and the four stem/branch pairs into public fields. It then
 * counts the five elements across the eight characters and splits them into a same-kind group (the
 * day master's element plus the one that produces it) and a different-kind group. Whichever way
 * the count tips decides which group becomes favorable. The getters format the stored date fields
 * and the library's EightChar and Lunar objects, which are set once and not replaced.
 */
package app.config;

import com.nlf.calendar.EightChar;
import com.nlf.calendar.Lunar;
import com.nlf.calendar.Solar;

/**
 * 生辰八字（历法换算交给 cn.6tail:lunar）
 */
public final class BaziChart {
    // 五行名称，与姓名评分的五行同序
    private static final String[] elementNames = {"金", "木", "水", "火", "土"};
    // 生我者：金←土，木←水，水←金，火←木，土←火
    private static final int[] parentIndex = {4, 2, 0, 1, 3};

    // 一柱：天干和地支
    public static final class Pillar {
        /**
         * Each pillar holds the library's stem and branch text, e.g. 戊 and 辰 for the day pillar in
         * the example chart.
         */
        public String stem;
        public String branch;

        Pillar(String stem, String branch) {
            this.stem = stem;
            this.branch = branch;
        }
    }

    /**
     * Kept only for getSolarDate, which prints them as passed, so hour and minute are not
     * zero-padded.
     */
    private final int year, month, day, hour, minute;
    private final Lunar lunar;
    private final EightChar eightChar;

    public String zodiacAnimal;     // 生肖
    public String constellation;    // 星座
    public Pillar[] pillars = new Pillar[4];    // 年、月、日、时柱；pillars[2].stem 为日主
    public int metalCount, woodCount, waterCount, fireCount, earthCount;
    public String sameKind = "";        // 同类：日主五行及生日主者
    public String differentKind = "";   // 异类：其余三行
    public String chartAnalysis;        // 日主强弱
    public String elementBalance;       // 齐全 / 缺某某
    public String favorableElement = "";    // 喜用神
    public String favorableAnalysis;

    /**
     * hour 为小时下拉框位置 0-23，minute 为 0-59
     */
    public BaziChart(int year, int month, int day, int hour, int minute) {
        this.year = year;
        this.month = month;
        this.day = day;
        this.hour = hour;
        this.minute = minute;
        // Seconds are fixed at 0, so the chart is resolved to the minute; the hour feeds the
        // library's time pillar.
        Solar solar = Solar.fromYmdHms(year, month, day, hour, minute, 0);
        lunar = solar.getLunar();
        eightChar = lunar.getEightChar();

        // 生肖按立春换年，与年柱一致
        zodiacAnimal = lunar.getYearShengXiaoByLiChun();
        constellation = solar.getXingZuo();
        pillars[0] = new Pillar(eightChar.getYearGan(), eightChar.getYearZhi());
        pillars[1] = new Pillar(eightChar.getMonthGan(), eightChar.getMonthZhi());
        pillars[2] = new Pillar(eightChar.getDayGan(), eightChar.getDayZhi());
        pillars[3] = new Pillar(eightChar.getTimeGan(), eightChar.getTimeZhi());

        // 八字各字五行计数
        int[] counts = new int[5];
        // Spaces are stripped so that each remaining character is one element name. For 金火 金土 土土
        // 土土 this leaves 金火金土土土土土, which counts 金2, 火1, 土5 and 0 for 木 and 水.
        String elements = getFiveElements().replace(" ", "");
        // indexOf returns -1 for text outside elementNames, so every character here must be one of
        // the five names for the count to land in range.
        for (int i = 0; i < elements.length(); i++)
            counts[indexOf(elements.substring(i, i + 1))]++;
        metalCount = counts[0];
        woodCount = counts[1];
        waterCount = counts[2];
        fireCount = counts[3];
        earthCount = counts[4];

        // 同类、异类
        int master = indexOf(eightChar.getDayWuXing().substring(0, 1));
        // The day master is the first character of the day pillar's elements, which is the stem's
        // element. parentIndex then gives the element that produces it, e.g. master 土 (4) has
        // parent 3 (火).
        int parent = parentIndex[master];
        int sameCount = 0, differentCount = 0;
        String missing = "";
        // Walks the elements in elementNames order, so both kind strings come out in 金木水火土 order.
        // For master 土, sameKind is 火土 and differentKind is 金木水. The same pass collects every
        // element whose count is 0.
        for (int i = 0; i < 5; i++) {
            if (i == master || i == parent) {
                sameKind += elementNames[i];
                sameCount += counts[i];
            } else {
                differentKind += elementNames[i];
                differentCount += counts[i];
            }
            if (counts[i] == 0)
                missing += elementNames[i];
        }
        // With the counts above, missing is 木水, giving 缺木水; only a chart that contains all five
        // elements gets 齐全.
        elementBalance = missing.length() == 0 ? "齐全" : "缺" + missing;

        // 同类多于异类为强，否则为弱
        String masterText = "日主" + pillars[2].stem + elementNames[master];
        // A tie goes to the weak branch. In the example, 火1 + 土5 = 6 against 金2 = 2, so the chart
        // is strong and favorableElement becomes 金木水.
        if (sameCount > differentCount) {
            chartAnalysis = "同类" + sameCount + "个，异类" + differentCount + "个，日主偏强";
            favorableElement = differentKind;
            favorableAnalysis = masterText + "偏强，宜用异类『" + differentKind + "』克泄耗身，以求平衡。";
        } else {
            chartAnalysis = "同类" + sameCount + "个，异类" + differentCount + "个，日主偏弱";
            favorableElement = sameKind;
            favorableAnalysis = masterText + "偏弱，宜用同类『" + sameKind + "』生扶帮身，以求平衡。";
        }
    }

    /**
     * Linear search over the five names; returns -1 when the text is not exactly one of them.
     */
    private static int indexOf(String element) {
        for (int i = 0; i < elementNames.length; i++)
            if (elementNames[i].equals(element))
                return i;
        return -1;
    }

    // 公历，如 1990年5月3日 14时30分
    public String getSolarDate() {
        // For example, 1990, 5, 3, 14, 5 gives 1990年5月3日 14时5分.
        return year + "年" + month + "月" + day + "日 " + hour + "时" + minute + "分";
    }

    // 农历，如 一九九〇年四月初九 未时
    public String getLunarDate() {
        // Appends the hour's earthly branch from the library, so only the two-hour period is shown
        // and the minute is not.
        return lunar.toString() + " " + lunar.getTimeZhi() + "时";
    }

    // 四柱，如 庚午年 庚辰月 戊辰日 己未时
    public String getFourPillars() {
        return eightChar.getYear() + "年 " + eightChar.getMonth() + "月 " + eightChar.getDay() + "日 " + eightChar.getTime() + "时";
    }

    // 八字，如 庚午 庚辰 戊辰 己未
    public String getEightChars() {
        return eightChar.getYear() + " " + eightChar.getMonth() + " " + eightChar.getDay() + " " + eightChar.getTime();
    }

    // 八字五行，如 金火 金土 土土 土土
    public String getFiveElements() {
        return eightChar.getYearWuXing() + " " + eightChar.getMonthWuXing() + " " + eightChar.getDayWuXing() + " " + eightChar.getTimeWuXing();
    }

    // 纳音，如 路旁土 白蜡金 大林木 天上火
    public String getNayin() {
        return eightChar.getYearNaYin() + " " + eightChar.getMonthNaYin() + " " + eightChar.getDayNaYin() + " " + eightChar.getTimeNaYin();
    }
}
