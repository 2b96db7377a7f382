/*
 * Scores a name made of a one- or two-character surname and a one- to three-character given name,
 * working from its characters' stroke counts. One constructor looks each character up in tb_char
 * through the shared static database and decodes its strokes and element, plus a note in
 * queryFullChar, with AppConfig.decodeText. The other constructor takes stroke counts directly and
 * fills blank CharInfo objects. Both build five stroke sums, fold them toward 1-81, map their last
 * digits to an element and a table position, and end by calling calculateScore. That method turns
 * the sums into grade digits from one of two code strings and adds weights from four 5×5×5 tables.
 * The result is capped at 100.
 */
package com.pelvodex.zybbname;

import android.database.Cursor;

import app.config.AppConfig;
import app.config.DatabaseHelper;

/**
 * 姓名笔画评分计算
 */
public final class NameScore
{
    /**
     * Static, so the database most recently passed to the first constructor serves every
     * instance's queries. queryFullChar and queryBasicChar need it set before they run; the
     * stroke-count constructor never sets it.
     */
    public static DatabaseHelper database;
    
    // 内部类：字符信息
    public final class CharInfo
    {
        /**
         * Row id reduced modulo 200 so it indexes AppConfig.keyTable when decoding; 0 when the
         * character is not in the table.
         */
        public int charId = 0;           // 字库ID
        public String character = "空";   // 字符
        /**
         * Stroke count used in every index sum; a character missing from the table counts as 1.
         */
        public int baseScore = 1;        // 基础分（笔画数）
        public String element = "空";    // 五行
        /**
         * Position in elementNames, where 1 is 金 and 5 is 土; 0 marks a character not found in the
         * table.
         */
        public int elementIndex = 1;     // 五行索引
        public String annotation = "无"; // 注释
    }
    
    // 1-81 各数对应的等级代码
    public final String[] codes = {
        "151413224414141131441411133433111534132414441411343144341344141414114433443434441",
        "151413224414141131444441133443114514134414441411343144341344141414114433443434441"
    };
    
    // 权重表
    public final int[][][] stemScores = {
        {{3,3,3,3,1},{3,3,3,3,3},{1,3,3,3,3},{3,3,3,3,3},{1,2,3,2,1}},
        {{3,3,3,3,3},{3,1,3,1,1},{3,1,2,3,3},{3,1,3,2,1},{3,3,3,2,3}},
        {{2,3,3,3,1},{3,1,3,2,1},{3,3,3,3,3},{3,3,3,3,3},{3,3,3,3,3}},
        {{3,3,3,3,3},{3,1,3,1,1},{3,3,3,3,3},{3,1,3,2,3},{3,2,3,1,1}},
        {{1,3,3,3,1},{3,2,3,2,3},{3,3,3,3,3},{2,1,3,2,1},{1,3,3,1,1}}
    };
    
    // 权重表
    public final int[][][] branchScores = {
        {{3,3,3,3,1},{3,1,3,1,1},{3,3,3,3,3},{2,1,3,2,1},{1,3,3,1,1}},
        {{3,3,3,3,1},{3,1,3,1,1},{3,3,3,3,3},{2,1,3,2,1},{1,3,3,1,1}},
        {{3,3,3,3,1},{3,1,3,1,1},{3,3,3,3,3},{2,1,3,2,1},{1,3,3,1,1}},
        {{3,3,3,3,1},{3,1,3,1,1},{3,3,3,3,3},{2,1,3,2,1},{1,3,3,1,1}},
        {{3,3,3,3,1},{3,1,3,1,1},{3,3,3,3,3},{2,1,3,2,1},{1,3,3,1,1}}
    };
    
    // 权重表
    public final int[][][] clashScores = {
        {{3,3,3,3,3},{3,3,3,3,3},{3,3,3,3,3},{3,3,3,3,3},{1,1,1,1,1}},
        {{3,3,3,3,3},{1,1,1,1,1},{3,3,3,3,3},{1,1,1,1,1},{3,3,3,3,3}},
        {{1,1,1,1,1},{1,1,1,1,1},{3,3,3,3,3},{3,3,3,3,3},{2,2,2,2,2}},
        {{3,3,3,3,3},{1,1,1,1,1},{3,3,3,3,3},{2,2,2,2,2},{1,1,1,1,1}},
        {{1,1,1,1,1},{3,3,3,3,3},{3,3,3,3,3},{1,1,1,1,1},{1,1,1,1,1}}
    };
    
    // 权重表
    public final int[][][] harmonyScores = {
        {{1,3,2,3,1},{1,2,2,1,1},{2,2,2,1,2},{1,1,1,2,3},{2,1,2,1,1}},
        {{1,1,3,2,3},{3,1,3,1,3},{3,3,2,3,2},{2,3,2,1,3},{1,2,1,3,1}},
        {{2,3,3,3,1},{2,3,3,1,1},{1,3,2,3,3},{1,3,1,3,1},{1,1,1,2,3}},
        {{3,2,1,3,3},{3,1,1,1,2},{1,2,2,3,2},{2,3,3,3,3},{1,2,2,1,1}},
        {{1,1,1,2,3},{1,2,1,3,1},{3,2,2,2,1},{3,1,1,3,2},{1,2,2,1,1}}
    };
    
    // 等级代码对应的分值
    public final int[] elementWeights = {0, 20, 18, 16, 8, 0};
    // 权重表取值对应的分值
    public final int[] seasonWeights = {0, 18, 14, 8};
    
    // 五行名称
    public final String[] elementNames = {"","金","木","水","火","土"};
    
    // 计算结果
    public int codeIndex;
    /**
     * Number of surname characters; the index sums are only assigned for 1 or 2.
     */
    public int firstLength;
    /**
     * Number of given-name characters; the index sums are only assigned for 1 to 3.
     */
    public int secondLength;
    /**
     * firstChar and secondChar hold the surname, and thirdChar to fifthChar hold the given name.
     * In the database constructor, slots beyond the name's length stay null.
     */
    public CharInfo firstChar;
    public CharInfo secondChar;
    public CharInfo thirdChar;
    public CharInfo fourthChar;
    public CharInfo fifthChar;
    public int totalScore;
    /**
     * first is the surname strokes (+1 for a single character) and third is the given-name strokes
     * (+1 for a single character). second is the last surname character plus the first given
     * character, and fifth is all strokes. fourth is fifth minus second, plus 1 for each
     * single-character part. Each must end within 1-81, because calculateScore reads position
     * index-1 of an 81-character string.
     */
    public int firstIndex, secondIndex, thirdIndex, fourthIndex, fifthIndex;
    public String firstElement, secondElement, thirdElement, fourthElement, fifthElement;
    /**
     * Last digits of the first, second and third indexes, 0-9.
     */
    public int firstDigit, secondDigit, thirdDigit;
    public String firstSymbol, thirdSymbol, secondSymbol;
    /**
     * Position of the element in elementNames: digit 1 or 2 gives 2 (木), 3 or 4 gives 4 (火), 5 or
     * 6 gives 5 (土), 7 or 8 gives 1 (金), and 9 or 0 gives 3 (水). calculateScore uses each value
     * minus 1 as a table coordinate.
     */
    public int tableIndex1, tableIndex3, tableIndex2;

    /**
     * 构造函数 - 输入姓氏和名字（数据库查询）
     */
    public NameScore(String familyName, String givenName, int codeVariant, boolean skipDbQuery, DatabaseHelper db)
    {
        this.totalScore = 0;
        
        // Must be assigned before the queries below, which read the static field.
        database = db;
        this.codeIndex = codeVariant;
        
        // 处理姓氏第一个字
        if(familyName.length() == 1)
        {
            // skipDbQuery selects queryBasicChar, which leaves the annotation at 无.
            firstChar = !skipDbQuery ? queryFullChar(familyName) : queryBasicChar(familyName);
            this.firstLength = 1;
            // A single surname character adds 1, e.g. 7 strokes gives firstIndex 8.
            firstIndex = firstChar.baseScore + 1;
        }
        
        // 处理姓氏两个字
        if(familyName.length() == 2)
        {
            firstChar = !skipDbQuery ? queryFullChar(familyName.substring(0, 1)) : queryBasicChar(familyName.substring(0, 1));
            secondChar = !skipDbQuery ? queryFullChar(familyName.substring(1, 2)) : queryBasicChar(familyName.substring(1, 2));
            this.firstLength = 2;
            firstIndex = firstChar.baseScore + secondChar.baseScore;
        }
        
        // 处理名字第一个字
        if(givenName.length() == 1)
        {
            thirdChar = !skipDbQuery ? queryFullChar(givenName) : queryBasicChar(givenName);
            this.secondLength = 1;
            thirdIndex = thirdChar.baseScore + 1;
            if(this.firstLength == 1)
            {
                secondIndex = firstChar.baseScore + thirdChar.baseScore;
                // Evaluates to 2 for any strokes, a 1 for each single-character side. With strokes
                // 7 and 9 the indexes are first 8, third 10, second 16, fourth 2 and fifth 16.
                fourthIndex = secondIndex + 2 - secondIndex;
                fifthIndex = secondIndex;
            }
            if(this.firstLength == 2)
            {
                secondIndex = secondChar.baseScore + thirdChar.baseScore;
                // Works out to firstChar's strokes + 1.
                fourthIndex = firstChar.baseScore + secondChar.baseScore + thirdChar.baseScore + 1 - secondIndex;
                fifthIndex = firstChar.baseScore + secondChar.baseScore + thirdChar.baseScore;
            }
        }
        
        // 处理名字两个字
        if(givenName.length() == 2)
        {
            thirdChar = !skipDbQuery ? queryFullChar(givenName.substring(0, 1)) : queryBasicChar(givenName.substring(0, 1));
            fourthChar = !skipDbQuery ? queryFullChar(givenName.substring(1, 2)) : queryBasicChar(givenName.substring(1, 2));
            this.secondLength = 2;
            thirdIndex = thirdChar.baseScore + fourthChar.baseScore;
            if(this.firstLength == 1)
            {
                secondIndex = firstChar.baseScore + thirdChar.baseScore;
                // Works out to fourthChar's strokes + 1.
                fourthIndex = secondIndex + fourthChar.baseScore + 1 - secondIndex;
                fifthIndex = secondIndex + fourthChar.baseScore;
            }
            if(this.firstLength == 2)
            {
                secondIndex = secondChar.baseScore + thirdChar.baseScore;
                fifthIndex = firstChar.baseScore + secondChar.baseScore + thirdChar.baseScore + fourthChar.baseScore;
                // Works out to firstChar's plus fourthChar's strokes.
                fourthIndex = fifthIndex - secondIndex;
            }
        }
        
        // 处理名字三个字
        if(givenName.length() == 3)
        {
            thirdChar = !skipDbQuery ? queryFullChar(givenName.substring(0, 1)) : queryBasicChar(givenName.substring(0, 1));
            fourthChar = !skipDbQuery ? queryFullChar(givenName.substring(1, 2)) : queryBasicChar(givenName.substring(1, 2));
            fifthChar = !skipDbQuery ? queryFullChar(givenName.substring(2, 3)) : queryBasicChar(givenName.substring(2, 3));
            this.secondLength = 3;
            thirdIndex = thirdChar.baseScore + fourthChar.baseScore + fifthChar.baseScore;
            if(this.firstLength == 1)
            {
                secondIndex = firstChar.baseScore + thirdChar.baseScore;
                fifthIndex = firstChar.baseScore + thirdChar.baseScore + fourthChar.baseScore + fifthChar.baseScore;
                // Works out to fourthChar's plus fifthChar's strokes + 1.
                fourthIndex = fifthIndex + 1 - secondIndex;
            }
            if(this.firstLength == 2)
            {
                secondIndex = secondChar.baseScore + thirdChar.baseScore;
                fifthIndex = firstChar.baseScore + secondChar.baseScore + thirdChar.baseScore + fourthChar.baseScore + fifthChar.baseScore;
                // Works out to the strokes of firstChar, fourthChar and fifthChar.
                fourthIndex = fifthIndex - secondIndex;
            }
        }
        
        // 索引 > 81 减去 80
        if(firstIndex > 81) firstIndex -= 80;
        // Subtracts only once, so 95 becomes 15 but 170 would become 90, still past the last code
        // position.
        if(thirdIndex > 81) thirdIndex -= 80;
        if(secondIndex > 81) secondIndex -= 80;
        if(fourthIndex > 81) fourthIndex -= 80;
        if(fifthIndex > 81) fifthIndex -= 80;
        
        // 计算五行
        firstElement = new String[] {
            "水", "木", "木", "火", "火", "土", "土", "金", "金", "水"
        }[firstIndex % 10];
        
        // Chosen by last digit: 1 and 2 give 木, 3 and 4 火, 5 and 6 土, 7 and 8 金, 9 and 0 水. The
        // sample indexes 8, 16 and 10 give 金 for first, 土 for second and 水 for third.
        thirdElement = new String[] {
            "水", "木", "木", "火", "火", "土", "土", "金", "金", "水"
        }[thirdIndex % 10];
        
        secondElement = new String[] {
            "水", "木", "木", "火", "火", "土", "土", "金", "金", "水"
        }[secondIndex % 10];
        
        fourthElement = new String[] {
            "水", "木", "木", "火", "火", "土", "土", "金", "金", "水"
        }[fourthIndex % 10];
        
        fifthElement = new String[] {
            "水", "木", "木", "火", "火", "土", "土", "金", "金", "水"
        }[fifthIndex % 10];
        
        // 计算数字串
        firstDigit = firstIndex % 10;
        // These digits feed the table positions below and getDigitText.
        thirdDigit = thirdIndex % 10;
        secondDigit = secondIndex % 10;
        
        // 计算符号串
        firstSymbol = firstElement;
        thirdSymbol = thirdElement;
        secondSymbol = secondElement;
        
        // 计算表格索引
        tableIndex1 = new int[] { 3, 2, 2, 4, 4, 5, 5, 1, 1, 3 }[firstDigit];
        // Same digit grouping as the element strings, so each value equals that element's position
        // in elementNames.
        tableIndex3 = new int[] { 3, 2, 2, 4, 4, 5, 5, 1, 1, 3 }[thirdDigit];
        tableIndex2 = new int[] { 3, 2, 2, 4, 4, 5, 5, 1, 1, 3 }[secondDigit];
        
        // Runs last because it reads every index and table position set above.
        calculateScore();
    }

    /**
     * 构造函数 - 输入笔画数（不查询数据库）
     */
    public NameScore(int familyLength, int givenLength, int codeVariant, int firstStrokes, int secondStrokes, int thirdStrokes, int fourthStrokes, int fifthStrokes)
    {
        totalScore = 0;
        
        // Selects which of the two code strings calculateScore reads, so it must be 0 or 1.
        codeIndex = codeVariant;
        firstLength = familyLength;
        secondLength = givenLength;
        
        // All five CharInfos are created up front so the getters never meet null. Their characters
        // stay 空 and their elements stay 空.
        firstChar = new CharInfo();
        secondChar = new CharInfo();
        thirdChar = new CharInfo();
        fourthChar = new CharInfo();
        fifthChar = new CharInfo();
        
        if(familyLength == 1)
        {
            // The stroke counts replace the default of 1; unused parameters are ignored for
            // shorter names.
            firstChar.baseScore = firstStrokes;
            firstIndex = firstChar.baseScore + 1;
        }
        
        if(familyLength == 2)
        {
            firstChar.baseScore = firstStrokes;
            secondChar.baseScore = secondStrokes;
            firstIndex = firstChar.baseScore + secondChar.baseScore;
        }
        
        if(givenLength == 1)
        {
            thirdChar.baseScore = thirdStrokes;
            thirdIndex = thirdChar.baseScore + 1;
            if(firstLength == 1)
            {
                secondIndex = firstChar.baseScore + thirdChar.baseScore;
                fourthIndex = secondIndex + 2 - secondIndex;
                fifthIndex = secondIndex;
            }
            if(firstLength == 2)
            {
                secondIndex = secondChar.baseScore + thirdChar.baseScore;
                fourthIndex = firstChar.baseScore + secondChar.baseScore + thirdChar.baseScore + 1 - secondIndex;
                fifthIndex = firstChar.baseScore + secondChar.baseScore + thirdChar.baseScore;
            }
        }
        
        if(givenLength == 2)
        {
            thirdChar.baseScore = thirdStrokes;
            fourthChar.baseScore = fourthStrokes;
            thirdIndex = thirdChar.baseScore + fourthChar.baseScore;
            if(firstLength == 1)
            {
                secondIndex = firstChar.baseScore + thirdChar.baseScore;
                fourthIndex = secondIndex + fourthChar.baseScore + 1 - secondIndex;
                fifthIndex = secondIndex + fourthChar.baseScore;
            }
            if(firstLength == 2)
            {
                secondIndex = secondChar.baseScore + thirdChar.baseScore;
                fifthIndex = firstChar.baseScore + secondChar.baseScore + thirdChar.baseScore + fourthChar.baseScore;
                fourthIndex = fifthIndex - secondIndex;
            }
        }
        
        if(givenLength == 3)
        {
            thirdChar.baseScore = thirdStrokes;
            fourthChar.baseScore = fourthStrokes;
            fifthChar.baseScore = fifthStrokes;
            thirdIndex = thirdChar.baseScore + fourthChar.baseScore + fifthChar.baseScore;
            if(firstLength == 1)
            {
                secondIndex = firstChar.baseScore + thirdChar.baseScore;
                fifthIndex = firstChar.baseScore + thirdChar.baseScore + fourthChar.baseScore + fifthChar.baseScore;
                fourthIndex = fifthIndex + 1 - secondIndex;
            }
            if(firstLength == 2)
            {
                secondIndex = secondChar.baseScore + thirdChar.baseScore;
                fifthIndex = firstChar.baseScore + secondChar.baseScore + thirdChar.baseScore + fourthChar.baseScore + fifthChar.baseScore;
                fourthIndex = fifthIndex - secondIndex;
            }
        }
        
        if(firstIndex > 81) firstIndex -= 80;
        if(thirdIndex > 81) thirdIndex -= 80;
        if(secondIndex > 81) secondIndex -= 80;
        if(fourthIndex > 81) fourthIndex -= 80;
        if(fifthIndex > 81) fifthIndex -= 80;
        
        firstElement = new String[] {
            "水", "木", "木", "火", "火", "土", "土", "金", "金", "水"
        }[firstIndex % 10];
        
        thirdElement = new String[] {
            "水", "木", "木", "火", "火", "土", "土", "金", "金", "水"
        }[thirdIndex % 10];
        
        secondElement = new String[] {
            "水", "木", "木", "火", "火", "土", "土", "金", "金", "水"
        }[secondIndex % 10];
        
        fourthElement = new String[] {
            "水", "木", "木", "火", "火", "土", "土", "金", "金", "水"
        }[fourthIndex % 10];
        
        fifthElement = new String[] {
            "水", "木", "木", "火", "火", "土", "土", "金", "金", "水"
        }[fifthIndex % 10];
        
        firstDigit = firstIndex % 10;
        thirdDigit = thirdIndex % 10;
        secondDigit = secondIndex % 10;
        
        firstSymbol = firstElement;
        thirdSymbol = thirdElement;
        secondSymbol = secondElement;
        
        // Indexes by index % 10 directly, the same values the digit fields hold.
        tableIndex1 = new int[] { 3, 2, 2, 4, 4, 5, 5, 1, 1, 3 }[firstIndex % 10];
        tableIndex3 = new int[] { 3, 2, 2, 4, 4, 5, 5, 1, 1, 3 }[thirdIndex % 10];
        tableIndex2 = new int[] { 3, 2, 2, 4, 4, 5, 5, 1, 1, 3 }[secondIndex % 10];
        
        // Called only after all indexes and table positions are set, as in the other constructor.
        calculateScore();
    }
    
    /**
     * 计算总分
     */
    public void calculateScore()
    {
        totalScore = 0;
        
        // 按各索引从代码表取等级代码
        int code1 = Integer.parseInt(codes[codeIndex].substring(firstIndex - 1, firstIndex));
        // substring(i-1, i) reads the single digit at position i of the chosen string, so each
        // index must be 1-81.
        int code2 = Integer.parseInt(codes[codeIndex].substring(secondIndex - 1, secondIndex));
        int code3 = Integer.parseInt(codes[codeIndex].substring(thirdIndex - 1, thirdIndex));
        int code4 = Integer.parseInt(codes[codeIndex].substring(fourthIndex - 1, fourthIndex));
        int code5 = Integer.parseInt(codes[codeIndex].substring(fifthIndex - 1, fifthIndex));
        
        // 等级代码分值
        double weight1 = elementWeights[code1];
        // Code digits 1-5 map through elementWeights to 20, 18, 16, 8 and 0.
        double weight2 = elementWeights[code2];
        double weight3 = elementWeights[code3];
        double weight4 = elementWeights[code4];
        double weight5 = elementWeights[code5];
        
        // 按三个五行索引查权重表
        int stem = stemScores[tableIndex1-1][tableIndex2-1][tableIndex3-1];
        // All four tables are indexed as [first][second][third] by the three table positions
        // shifted to 0-4.
        int branch = branchScores[tableIndex1-1][tableIndex2-1][tableIndex3-1];
        int clash = clashScores[tableIndex1-1][tableIndex2-1][tableIndex3-1];
        int harmony = harmonyScores[tableIndex1-1][tableIndex2-1][tableIndex3-1];
        
        // Table values 1-3 map through seasonWeights to 18, 14 and 8.
        double stemWeight = seasonWeights[stem];
        double branchWeight = seasonWeights[branch];
        double clashWeight = seasonWeights[clash];
        double harmonyWeight = seasonWeights[harmony];
        
        // 计算总分
        totalScore = (int)Math.round((weight1/8) + weight2 + weight3 + weight4 + weight5 
                     + stemWeight + (branchWeight/8) + (clashWeight/8) + (harmonyWeight/8));
        
        // Worked case: all five codes 1 and all four table values 1 give 20/8 + 4×20 + 18 + 3×18/8
        // = 2.5 + 80 + 18 + 6.75 = 107.25. That rounds to 107 and is capped here at 100. Only the
        // first code and the branch, clash and harmony values are divided by 8.
        if(totalScore > 100) totalScore = 100;
    }

    /**
     * 查询完整信息的字符（包含注释）
     */
    public CharInfo queryFullChar(String s)
    {
        CharInfo c = new CharInfo();
        
        // Embedded double quotes are doubled so the character stays inside the quoted literal;
        // only the first returned row is read.
        Cursor rs = database.query("select * from tb_char where myChar=\"" + String.valueOf(s).replace("\"", "\"\"") + "\"");
        rs.moveToFirst();
        
        // After moveToFirst, isAfterLast is true only for an empty result.
        if(!rs.isAfterLast())
        {
            c.character = s;
            // For non-negative ids, % 200 keeps the key index within 0-199.
            c.charId = rs.getInt(rs.getColumnIndex("myCharID")) % 200;
            // hb decodes to the stroke count and hw to the elementNames index; both must decode to
            // integer text, or parseInt throws.
            c.baseScore = Integer.parseInt(AppConfig.decodeText(rs.getString(rs.getColumnIndex("hb")), AppConfig.keyTable[c.charId]));
            int kkk = Integer.parseInt(AppConfig.decodeText(rs.getString(rs.getColumnIndex("hw")), AppConfig.keyTable[c.charId]));
            c.element = elementNames[kkk];
            c.elementIndex = kkk;
            c.annotation = AppConfig.decodeText(rs.getString(rs.getColumnIndex("sm")), AppConfig.keyTable[c.charId]);
            // A blank decoded note is shown as 无.
            if (c.annotation.trim().equals("")) c.annotation = "无";
        }
        else
        {
            // A character that is not found still feeds the sums with 1 stroke, and its element
            // reads 无.
            c.charId = 0;
            c.character = s;
            c.baseScore = 1;
            c.element = "无";
            c.elementIndex = 0;
            c.annotation = "无";
        }
        
        // The cursor is closed on both branches before returning.
        rs.close();
        return c;
    }

    /**
     * 查询基础信息的字符（不包含注释）
     */
    public CharInfo queryBasicChar(String s)
    {
        CharInfo c = new CharInfo();
        
        // Same lookup as queryFullChar but reads only the three columns needed for strokes and
        // element.
        Cursor rs = database.query("select hb,hw,myCharID from tb_char where myChar=\"" + String.valueOf(s).replace("\"", "\"\"") + "\"");
        rs.moveToFirst();
        
        if(!rs.isAfterLast())
        {
            c.character = s;
            c.charId = rs.getInt(rs.getColumnIndex("myCharID")) % 200;
            c.baseScore = Integer.parseInt(AppConfig.decodeText(rs.getString(rs.getColumnIndex("hb")), AppConfig.keyTable[c.charId]));
            int kkk = Integer.parseInt(AppConfig.decodeText(rs.getString(rs.getColumnIndex("hw")), AppConfig.keyTable[c.charId]));
            c.element = elementNames[kkk];
            c.elementIndex = kkk;
            c.annotation = "无";
        }
        else
        {
            c.charId = 0;
            c.character = s;
            c.baseScore = 1;
            c.element = "无";
            c.elementIndex = 0;
            c.annotation = "无";
        }
        
        rs.close();
        return c;
    }

    /**
     * 获取姓氏字符串
     */
    public String getFirstPart()
    {
        // Returns an empty string when the surname length was neither 1 nor 2.
        if(firstLength == 1) return firstChar.character;
        if(firstLength == 2) return firstChar.character + secondChar.character;
        return "";
    }

    /**
     * 获取调整后的总分
     */
    public int getAdjustedScore()
    {
        // threshold = 20 + 18 + 16 + 8 + 14 + 8 = 84.
        int threshold = elementWeights[1] + elementWeights[2] + elementWeights[3] + elementWeights[4] + seasonWeights[2] + seasonWeights[3];
        
        if(totalScore > threshold)
        {
            // Scores above 84 come back negative: 90 gives -(90 - 84 + 60) = -66, and the cap of
            // 100 gives -76.
            return -(totalScore - threshold + 60);
        }
        
        return totalScore;
    }

    /**
     * 获取3个数字字
     */
    public String getDigitText()
    {
        // Index 0 is 十, so a last digit of 0 reads as ten: digits 8, 6 and 0 give 八六十.
        String[] digits = {"十", "一", "二", "三", "四", "五", "六", "七", "八", "九"};
        return digits[firstDigit] + digits[secondDigit] + digits[thirdDigit];
    }

    /**
     * 获取总笔画数
     */
    public int getTotalStrokes()
    {
        // Needs firstChar and thirdChar set. The other three are added only when the lengths show
        // they exist, since the database constructor leaves unused slots null.
        int total = firstChar.baseScore;
        
        if(firstLength > 1) total += secondChar.baseScore;
        total += thirdChar.baseScore;
        if(secondLength > 1) total += fourthChar.baseScore;
        if(secondLength > 2) total += fifthChar.baseScore;
        
        return total;
    }

    /**
     * 获取名字字符串
     */
    public String getCharacters()
    {
        // Characters from the stroke-count constructor are all 空.
        if(secondLength == 1) return thirdChar.character;
        if(secondLength == 2) return thirdChar.character + fourthChar.character;
        if(secondLength == 3) return thirdChar.character + fourthChar.character + fifthChar.character;
        return "";
    }

    /**
     * 获取字符解释注释
     */
    public String getRemark(int index)
    {
        // Index 0 is the first given-name character. Indexes beyond the name length return that
        // CharInfo's default or a null CharInfo's field.
        if(index == 0) return thirdChar.annotation;
        if(index == 1) return fourthChar.annotation;
        if(index == 2) return fifthChar.annotation;
        return "";
    }

    /**
     * 获取五行串
     */
    public String getElements()
    {
        // For the stroke-count constructor every element is 空, so this yields 空, 空空 or 空空空.
        String s = thirdChar.element;
        if(secondLength > 1) s += fourthChar.element;
        if(secondLength > 2) s += fifthChar.element;
        return s;
    }

    /**
     * 获取笔画数串
     */
    public String getStrokeFormula()
    {
        // Builds the given-name sum as text, e.g. strokes 8 and 12 give 8+12=20.
        int total = thirdChar.baseScore;
        String s = thirdChar.baseScore + "";
        
        if(secondLength > 1)
        {
            total += fourthChar.baseScore;
            s += "+" + fourthChar.baseScore;
        }
        
        if(secondLength > 2)
        {
            total += fifthChar.baseScore;
            s += "+" + fifthChar.baseScore;
        }
        
        return s + "=" + total;
    }

    /**
     * 检查文本是否包含名字中任一字的五行，或文本为“无”
     */
    public boolean containsAnyElement(String text)
    {
        // Only the characters within secondLength are checked; text such as 金木水 matches a name
        // whose elements include 水. A character not found in tb_char has element 无, which matches
        // only text containing 无.
        if(secondLength == 1 && text.indexOf(thirdChar.element) >= 0) return true;
        if(secondLength == 2 && (text.indexOf(thirdChar.element) >= 0 || text.indexOf(fourthChar.element) >= 0)) return true;
        if(secondLength == 3 && (text.indexOf(thirdChar.element) >= 0 || text.indexOf(fourthChar.element) >= 0 || text.indexOf(fifthChar.element) >= 0)) return true;
        return text.equals("无");
    }

}
