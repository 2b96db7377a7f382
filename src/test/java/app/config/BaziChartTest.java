/*
 * Checks BaziChart output for two fixed birth times, one leaning strong with missing elements and
 * one leaning weak with all five present. It also checks both NameFormatter outputs.
 */
package app.config;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BaziChartTest {

    @Test
    public void strongChartMissingElements() {
        // Month and day are plain calendar numbers, as the solar text 1990年5月3日 14时30分 shows.
        BaziChart b = new BaziChart(1990, 5, 3, 14, 30);
        assertEquals("1990年5月3日 14时30分", b.getSolarDate());
        assertEquals("一九九〇年四月初九 未时", b.getLunarDate());
        assertEquals("马", b.zodiacAnimal);
        assertEquals("金牛", b.constellation);
        assertEquals("庚午 庚辰 戊辰 己未", b.getEightChars());
        assertEquals("庚午年 庚辰月 戊辰日 己未时", b.getFourPillars());
        assertEquals("金火 金土 土土 土土", b.getFiveElements());
        assertEquals("路旁土 白蜡金 大林木 天上火", b.getNayin());
        assertEquals("戊", b.pillars[2].stem);
        assertEquals("辰", b.pillars[2].branch);
        // Counts are joined as metal, wood, water, fire, earth. With an earth day stem, fire plus
        // earth is 1+5=6 same kind and the rest 2, matching chartAnalysis.
        assertEquals("2 0 0 1 5", b.metalCount + " " + b.woodCount + " " + b.waterCount + " " + b.fireCount + " " + b.earthCount);
        assertEquals("火土", b.sameKind);
        assertEquals("金木水", b.differentKind);
        assertEquals("同类6个，异类2个，日主偏强", b.chartAnalysis);
        assertEquals("缺木水", b.elementBalance);
        assertEquals("金木水", b.favorableElement);
        assertEquals("日主戊土偏强，宜用异类『金木水』克泄耗身，以求平衡。", b.favorableAnalysis);
    }

    @Test
    public void weakChartAllElements() {
        BaziChart b = new BaziChart(2000, 1, 3, 12, 0);
        assertEquals("己卯 丙子 庚申 壬午", b.getEightChars());
        // For a metal day stem, same kind is metal plus earth, 2+1=3, against 5 others. The chart
        // therefore reads weak, and the favorable elements are the same kind.
        assertEquals("2 1 2 2 1", b.metalCount + " " + b.woodCount + " " + b.waterCount + " " + b.fireCount + " " + b.earthCount);
        assertEquals("庚", b.pillars[2].stem);
        assertEquals("同类3个，异类5个，日主偏弱", b.chartAnalysis);
        assertEquals("齐全", b.elementBalance);
        assertEquals("金土", b.favorableElement);
        assertEquals("木水火", b.differentKind);
        assertEquals("日主庚金偏弱，宜用同类『金土』生扶帮身，以求平衡。", b.favorableAnalysis);
    }

    @Test
    public void nameFormatter() {
        NameFormatter f = new NameFormatter();
        // ǐ checks that format swaps pinyin4j's breve for the third-tone caron.
        assertEquals("lǐ míng", f.format("李明"));
        assertEquals("li ming", f.toPinyin("李明"));
    }
}
