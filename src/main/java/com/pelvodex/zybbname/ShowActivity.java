/*
 * Builds a detailed name-analysis page: it gathers a family name, given name, birth time and sex,
 * loads an HTML asset into a WebView and, once that page has loaded, fills it field by field
 * through a JavaScript setHtml call. The page callback builds a BaziChart and a NameScore, then
 * adds database text from a DatabaseHelper opened in onCreate: poems, idioms, number meanings and
 * a three-talent reading, much of it run through AppConfig.decodeText with a key chosen by row id
 * modulo 200. The fields set in onCreate are shared by the page callback and the favourite button,
 * so they must be filled before the WebView load starts. The favourite button stores the current
 * values in tb_s, and finish closes the helper.
 */
package com.pelvodex.zybbname;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import app.config.AlertHelper;

import app.config.AppConfig;
import app.config.BaziChart;
import app.config.DatabaseHelper;
import app.config.NameFormatter;

/**
 * 详细评分界面
 */
public class ShowActivity extends BaseActivity {

	/**
	 * Views looked up in onCreate; webView must be assigned before setPageField runs, since every
	 * field is pushed through it.
	 */
	public WebView webView;
	public Button favButton;
	public Button closeButton;
	public TextView titleView;
	// 传递参数
	public String familyName;	
	public String givenName;
	/**
	 * Birth parts and sex come either from intent extras or from AppConfig; sex is used as an
	 * index into sexLabels, so only 0 or 1 avoid an ArrayIndexOutOfBoundsException.
	 */
	public int    year;		
	public int    month;		
	public int    day;
	public int    hour;		
	public int    minute;		
	public int    sex;	
	/**
	 * Set from NameScore.totalScore in onPageFinished; until then it stays 0, and a favourite
	 * saved before the page finishes stores 0.
	 */
	public int    points = 0;	
	
	// 数据库辅助类
	public DatabaseHelper dbHelper = null;

	// 点评语
	public final String[] scoreComments = {
		"",
		"你的名字可能不是很好。强烈建议你换个名字试试，也许人生会因此而改变的。",
		"你的名字可能不太好，如果可能的话，不妨尝试改变一下，也许会有事半功倍之效。",
		"你的名字可能不太理想，要想赢得成功，必须比别人付出更多的艰辛和汗水。如果有条件，改个名字也未尝不可。",
		"你的名字一般。虽然人生路途中会遇到一些困难，但只要努力，还是会有很多收获的。如果有条件，改个名字也未尝不可。",
		"你的名字取得不错，如果与命理搭配得当，相信它会助你一生顺利的，祝你好运！",
		"你的名字取得非常棒，如果与命理搭配得当，成功与惊喜将会伴随你的一生。但千万注意不要失去上进心。"
	};
	
	// 性别定义
	public final String[] sexLabels = {"男", "女"};

	/**
	 * 页面填值
	 * @param fieldName 字段名称
	 * @param fieldVal  字段值
	 */
	public void setPageField(String fieldName, String fieldVal){
		fieldVal = fieldVal.replace("\\", "\\\\").replace("'", "’").replace("\r", "").replace("\n", "<br/>").replace("%", "\\u0025");
		// Runs setHtml inside the loaded page, so it only has an effect after the asset has loaded
		// and defined that function; for that reason every call sits in onPageFinished.
		webView.loadUrl("javascript:setHtml('" + fieldName + "','" + fieldVal + "')");
	}
	
	/**
	 * 初始化界面
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show);
		
		favButton = findViewById(R.id.btn_shc);
		closeButton = findViewById(R.id.btn_cha_back);
		titleView = findViewById(R.id.txt_cha_title);
		webView = findViewById(R.id.web_cha_show);
		
		
		// 取传递的参数
		givenName = this.getIntent().getExtras().getString("sn");
		// The launching intent must carry extras. If the bundle holds at most one entry (only
		// "sn"), the family name, birth data and sex come from the profile stored in AppConfig.
		// Otherwise all of them are read from the extras.
		if(this.getIntent().getExtras().size() <= 1){
			familyName = AppConfig.userName;
			year = AppConfig.birthYear;
			month = AppConfig.birthMonth;
			day = AppConfig.birthDay;
			hour = AppConfig.hourIndex;
			minute = AppConfig.minuteIndex;
			sex = AppConfig.gender;
		} else{
			// Bundle.getInt returns 0 for a missing key, so an absent date part becomes 0 rather
			// than failing.
			familyName = this.getIntent().getExtras().getString("fn");
			year = this.getIntent().getExtras().getInt("year"); 
			month = this.getIntent().getExtras().getInt("month");
			day = this.getIntent().getExtras().getInt("day");
			hour = this.getIntent().getExtras().getInt("hour");
			minute = this.getIntent().getExtras().getInt("minute");
			sex = this.getIntent().getExtras().getInt("sex");
		}		
		
		// 设置标题
		titleView.setText("『" + familyName + givenName + "』" + "详细解析");
		
		// 初始化数据库操作
		dbHelper = new DatabaseHelper();
		// The open helper is shared by the page callback and the favourite button, and finish
		// closes it.
		dbHelper.open();
	
		// 设置背景透明
		webView.setBackgroundColor(0);   
		// A colour of 0 plus a zero-alpha background make the WebView transparent, so the layout
		// behind it shows through.
		webView.getBackground().setAlpha(0);
		// JavaScript must be enabled, or the javascript: URLs sent by setPageField would not run.
		webView.getSettings().setJavaScriptEnabled(true);
		// 页面加载完成后填值
		webView.setWebViewClient(new WebViewClient(){
			// Everything below runs on the UI thread after the asset finishes loading, so setHtml
			// exists when the first field is sent.
			public void onPageFinished(WebView webView, String url){
				// 初始化八字命理
				BaziChart baziChart = new BaziChart(year, month, day, hour, minute);
				// 计算姓名命理组合评分
				NameScore nameNumber = new NameScore(familyName, givenName, sex, false, dbHelper);
				// points also selects the closing comment below: ≥95 uses scoreComments[6], ≥85
				// [5], ≥80 [4], ≥70 [3], ≥60 [2], else [1]; e.g. 88 yields [5]. Index 0 is never
				// chosen.
				points = nameNumber.totalScore;

				String bz = "";
	    		// The same retryCount test also picks the asset at the bottom of onCreate. Both
	    		// branches test containsAnyElement with the favourable element; only the wording
	    		// differs, and only this branch names the element.
	    		if (AppConfig.retryCount == 189) {
	    			if(nameNumber.containsAnyElement(baziChart.favorableElement))
	    				bz = "生辰喜用神为『" + baziChart.favorableElement + "』，名含有『" + baziChart.favorableElement + "』，<b>适宜使用！</b>";
	    			else
	    				bz = "生辰喜用神为『" + baziChart.favorableElement + "』，名未含『" + baziChart.favorableElement + "』，<i>不宜使用！</i>";
	    		} else {
	    			if(nameNumber.containsAnyElement(baziChart.favorableElement))
	    				bz = "经过分析该姓名字形，<b>符合字形建议！</b>";
	    			else
	    				bz = "经过分析该姓名字形，<i>不符合字形建议！</i>";
				}	    		

				// 拼音转换
				NameFormatter nf = new NameFormatter();
				// 姓名
				setPageField("TopName", TextUtils.htmlEncode(familyName + givenName));
				// 评分
				setPageField("TopPoints", points + "分");
				// 备注
				setPageField("TopBz", bz);
				// 姓名拼音
				setPageField("Fy", TextUtils.htmlEncode(familyName + "(" + nf.toPinyin(familyName).toLowerCase() + ") " +
									   givenName + "(" + nf.toPinyin(givenName).toLowerCase() + ")"));
				// 生辰八字
				setPageField("Gl", baziChart.getSolarDate());
				// Date and chart strings go to the page as they are, while the name fields above
				// are HTML-encoded first.
				setPageField("Cl", baziChart.getLunarDate());
				// 0 shows 男 and 1 shows 女.
				setPageField("Xb", sexLabels[sex]);
				setPageField("Sx", baziChart.zodiacAnimal);
				setPageField("Xz", baziChart.constellation);
				setPageField("Sz", baziChart.getFourPillars());
				setPageField("Bz", baziChart.getEightChars());
				setPageField("Wh", baziChart.getFiveElements());
				setPageField("Nayin", baziChart.getNayin());
				// Builds a line such as "2金，1木，3水，1火，1土 (同类为：…；异类为：…)" from the chart's five
				// element counts.
				setPageField("WhTj", baziChart.metalCount + "金，" + baziChart.woodCount + "木，" + baziChart.waterCount + "水，" + baziChart.fireCount + "火，" + baziChart.earthCount + "土 (" + "同类为：" + baziChart.sameKind + "；异类为：" + baziChart.differentKind + ")");
				// The stem of pillars[2] is the one the text labels as the day master.
				setPageField("BzFx", baziChart.chartAnalysis + "，五行" + baziChart.elementBalance + "；日主天干为 [" + baziChart.pillars[2].stem + "]");
				setPageField("BzJy", "建议名字中最好包含 [" + baziChart.favorableElement + "]，以形成平衡命局。");
				setPageField("Xs", baziChart.favorableElement);
				setPageField("XsFx", baziChart.favorableAnalysis);
				
				// 五格数理
				setPageField("Wgx", "天格" + nameNumber.firstIndex + "("+ nameNumber.firstElement + ")  人格" + nameNumber.secondIndex + "("+ nameNumber.secondElement + ")  地格" + nameNumber.thirdIndex + "("+ nameNumber.thirdElement + ")  外格" + nameNumber.fourthIndex + "("+ nameNumber.fourthElement + ")  总格" + nameNumber.fifthIndex + "("+ nameNumber.fifthElement + ")");
				// 三才
				setPageField("Sc", "天才" + nameNumber.firstDigit + "("+ nameNumber.firstSymbol + ") -> 人才" + nameNumber.secondDigit + "("+ nameNumber.secondSymbol + ") -> 地才" + nameNumber.thirdDigit + "("+ nameNumber.thirdSymbol + ")");
				// 各字属性
				String cmDigit = "";
				// Lists each character with its element: the first family and first given
				// characters always, the second family character only when firstLength > 1, and
				// the second and third given characters when secondLength exceeds 1 and 2. For
				// example, 欧阳明 gives firstLength 2 and secondLength 1, so three entries.
				cmDigit += nameNumber.firstChar.character + "(" + nameNumber.firstChar.element + ") ";
				if(nameNumber.firstLength > 1)
					cmDigit += nameNumber.secondChar.character + "(" + nameNumber.secondChar.element + ") ";
				cmDigit += nameNumber.thirdChar.character + "(" + nameNumber.thirdChar.element + ") ";
				if(nameNumber.secondLength > 1)
					cmDigit += nameNumber.fourthChar.character + "(" + nameNumber.fourthChar.element + ") ";
				if(nameNumber.secondLength > 2)
					cmDigit += nameNumber.fifthChar.character + "(" + nameNumber.fifthChar.element + ") ";
				setPageField("Whsx", cmDigit);
				
				// 含名字用字的诗词
				String sstr = "";
				// Runs one query per given-name character taken from getCharacters(). Single
				// quotes are doubled so the character stays inside the LIKE literal, and order by
				// random() picks a different poem on each visit. A two-character given name runs
				// two queries.
				for (int i = 0; i < nameNumber.secondLength; i++) {
					String strSql = "select poetryID,authorID,d_poetry,d_title from tb_scPoetry where d_poetry like '%" + nameNumber.getCharacters().substring(i, i+1).replace("'", "''") + "%' order by random(),poetryID limit 1";
	    			Cursor myCursor = dbHelper.query(strSql);
	    			// On an empty cursor getCount is 0, so the loop below never reads a row; with
	    			// limit 1 it runs at most once.
	    			myCursor.moveToFirst();    			
	    			
	                for (int j = 0; j < myCursor.getCount(); j++) 
	                {
						String authorId = myCursor.getString(1);
						String dPoetry  = myCursor.getString(2);
						// title名称
						String dTitle   = myCursor.getString(3);
						// The row id modulo 200 selects the decode key, so ids 5 and 205 share a
						// key. The title below is decoded with that poem's key; the author name
						// is stored as plain text.
						int decodeIndex = myCursor.getInt(0)%200;		
						String decodeKey = AppConfig.keyTable[decodeIndex];
	    				// The poem is split on 。, which drops the full stop, so it is added back
	    				// after the matched line. Only the first sentence that contains the
	    				// character is used, with the character wrapped in <i>, and the break
	    				// stops the scan there.
	    				String[] pts = dPoetry.split("。");
	    				for (int x = 0; x < pts.length; x++) {
	    					int z = pts[x].indexOf(nameNumber.getCharacters().substring(i, i+1));
	    					if(z>=0){
	    						// 诗句
	    						String po =  pts[x].replace(nameNumber.getCharacters().substring(i, i+1), "<i>" + nameNumber.getCharacters().substring(i, i+1) + "</i>") + "。";
	    						// 诗人
	    						String str = "";
	    						// The author name is fetched by the poem's authorID for each poem
	    						// that yields a line.
	    						str = dbHelper.queryFirstString("select d_author from tb_scAuthor where authorID=" + authorId);
	    						// 出处
	        					String cc = "<br/>——出自&nbsp;" + str + "&nbsp;《" +  AppConfig.decodeText(dTitle, decodeKey) + "》"; 
	                					    							
		    		    		sstr += "<p>" + po + cc + "</p>";
		    		    		break;	
	    					}
						}
						
	    				// Advances the cursor for the next pass of the row loop.
	    				myCursor.moveToNext();
					}
	    			
	    			myCursor.close();
				}
				// The heading is added only when at least one poem line was found, so a name with
				// no matches leaves this section out.
				if(sstr.length() > 0)
					sstr = "<h1>唐诗宋词</h1>" + sstr;
				
				// 成语引用
				String cyStr = "";
				for (int i = 0; i < nameNumber.secondLength; i++) {
					// Fetches up to four random idioms per character. All rows for one character
					// share a single <p>, opened at j == 0 and closed at the last row, and each
					// idiom is followed by four non-breaking spaces. Three rows give one paragraph
					// holding three idioms.
					String strSql = "select chengyu from tb_cy where chengyu like '%" + nameNumber.getCharacters().substring(i, i+1).replace("'", "''") + "%' order by random(),cyID limit 4";
	    			Cursor myCursor = dbHelper.query(strSql);
	    			myCursor.moveToFirst();    			
	    			
	                for (int j = 0; j < myCursor.getCount(); j++) 
	                {
	                	if(j == 0)
	                		cyStr += "<p>";	                	
	                	
		    			String t = myCursor.getString(0).replace(nameNumber.getCharacters().substring(i, i+1), "<i>" + nameNumber.getCharacters().substring(i, i+1) + "</i>") + "&nbsp;&nbsp;&nbsp;&nbsp;";
		    			
		    			cyStr += t;
		    			
		    			if(j == myCursor.getCount() - 1)
		    				cyStr += "</p>";

	    				myCursor.moveToNext();
					}
	    			
	    			myCursor.close();
				}				
				if(cyStr.length() > 0)
					cyStr = "<h1>成语引用</h1>" + cyStr;
				
				//用字解释
				String textStr = ""; 
				// Family characters show their annotation from firstChar and secondChar, while
				// given characters use getRemark(i). Unlike the poem and idiom sections, this
				// heading is always added.
				textStr += "<p><b>" + TextUtils.htmlEncode(nameNumber.getFirstPart().substring(0, 1)) + "</b>：" + nameNumber.firstChar.annotation + "</p>";
				if(nameNumber.firstLength > 1)
					textStr += "<p><b>" + TextUtils.htmlEncode(nameNumber.getFirstPart().substring(1, 2)) + "</b>：" + nameNumber.secondChar.annotation + "</p>";
				textStr += "<p><b>" + TextUtils.htmlEncode(nameNumber.getCharacters().substring(0, 1)) + "</b>：" + nameNumber.getRemark(0) + "</p>";
				if(nameNumber.secondLength > 1)
					textStr += "<p><b>" + TextUtils.htmlEncode(nameNumber.getCharacters().substring(1, 2)) + "</b>：" + nameNumber.getRemark(1) + "</p>";
				if(nameNumber.secondLength > 2)
					textStr += "<p><b>" + TextUtils.htmlEncode(nameNumber.getCharacters().substring(2, 3)) + "</b>：" + nameNumber.getRemark(2) + "</p>";
				textStr = "<h1>用字解释</h1>" + textStr;
				
				//名字寓意
				String mzStr = sstr + cyStr + textStr;
				// The meaning field joins the poems, then the idioms, then the character notes, in
				// that order.
				setPageField("Mzsy", mzStr);
				 
				// 天格数理
	    		String strSql = "select slID,title,jx,[content] from tb_sl where slID=" + nameNumber.firstIndex;
	    		// Looks up the heaven-grid number in tb_sl. This query selects content as column 3
	    		// and has no ans column, so this grid has no as*_x companion field. Column jx goes
	    		// into the text in parentheses, and content follows the <hr/>.
	    		Cursor myCursor = dbHelper.query(strSql);
				myCursor.moveToFirst();
				String firstTitle = "", firstChutest = "", firstJx = "";
				
                // If no row matches, the texts stay empty but the number is still shown. All three
                // texts are decoded with the key chosen by slID modulo 200.
                if(myCursor.getCount() > 0)
                {
					int decodeIndex = myCursor.getInt(0)%200;		
					String decodeKey = AppConfig.keyTable[decodeIndex];
					firstTitle = myCursor.getString(1);
					firstChutest = myCursor.getString(2);
					firstJx = myCursor.getString(3);
					
					firstTitle = AppConfig.decodeText(firstTitle, decodeKey);
					firstChutest = AppConfig.decodeText(firstChutest, decodeKey);
					firstJx = AppConfig.decodeText(firstJx, decodeKey);					
                }
                myCursor.close();
    			String strTG = "第" + nameNumber.firstIndex + "数理：" + firstTitle + "<i>(" + firstChutest + ")</i>" + "<hr/>" + firstJx;				
				setPageField("Tg", strTG);				
				
				// 人格数理
	    		strSql = "select slID,title,jx,ans,content from tb_sl where slID=" + nameNumber.secondIndex;
	    		// The person, earth, outer and total grids all repeat this pattern, but also read
	    		// ans (column 3), decode it, and send it to an as*_x field together with the raw
	    		// number.
	    		myCursor = dbHelper.query(strSql);
				myCursor.moveToFirst();
				String secondTitle = "", secondChutest = "", secondJx = "", secondJx2="";
				
                if(myCursor.getCount() > 0)
                {
					int decodeIndex = myCursor.getInt(0)%200;		
					String decodeKey = AppConfig.keyTable[decodeIndex];
					secondTitle = myCursor.getString(1);
					secondChutest = myCursor.getString(2);
					secondJx2 = myCursor.getString(3);
					secondJx = myCursor.getString(4);
					
					secondTitle = AppConfig.decodeText(secondTitle, decodeKey);
					secondChutest = AppConfig.decodeText(secondChutest, decodeKey);
					secondJx2 = AppConfig.decodeText(secondJx2, decodeKey);
					secondJx = AppConfig.decodeText(secondJx, decodeKey);					
                }
                myCursor.close();
    			String strRG = "第" + nameNumber.secondIndex + "数理：" + secondTitle + "<i>(" + secondChutest + ")</i>" + "<hr/>" + secondJx;				
				setPageField("Rg", strRG);
				
				// asrg_x receives the decoded ans text and asrg the bare grid number; the three
				// grids below follow the same pattern.
				setPageField("asrg_x", secondJx2);
				setPageField("asrg", "" + nameNumber.secondIndex);
				
				// 地格数理
	    		strSql = "select slID,title,jx,ans,content from tb_sl where slID=" + nameNumber.thirdIndex;
	    		myCursor = dbHelper.query(strSql);
				myCursor.moveToFirst();
				String thirdTitle = "", thirdChutest = "", thirdJx = "", thirdJx2="";
				
                if(myCursor.getCount() > 0)
                {
					int decodeIndex = myCursor.getInt(0)%200;		
					String decodeKey = AppConfig.keyTable[decodeIndex];	
					thirdTitle = myCursor.getString(1);
					thirdChutest = myCursor.getString(2);
					thirdJx2 = myCursor.getString(3);
					thirdJx = myCursor.getString(4);
					
					thirdTitle = AppConfig.decodeText(thirdTitle, decodeKey);
					thirdChutest = AppConfig.decodeText(thirdChutest, decodeKey);
					thirdJx2 = AppConfig.decodeText(thirdJx2, decodeKey);
					thirdJx = AppConfig.decodeText(thirdJx, decodeKey);					
                }
                myCursor.close();
    			String strDG = "第" + nameNumber.thirdIndex + "数理：" + thirdTitle + "<i>(" + thirdChutest + ")</i>" + "<hr/>" + thirdJx;				
				setPageField("Dg", strDG);
				
				setPageField("asdg_x", thirdJx2);
				setPageField("asdg", "" + nameNumber.thirdIndex);
				
				// 外格数理
	    		strSql = "select slID,title,jx,ans,content from tb_sl where slID=" + nameNumber.fourthIndex;
	    		myCursor = dbHelper.query(strSql);
				myCursor.moveToFirst();
				String fourthTitle = "", fourthChutest = "", fourthJx = "", fourthJx2="";
				
                if(myCursor.getCount() > 0)
                {
					int decodeIndex = myCursor.getInt(0)%200;		
					String decodeKey = AppConfig.keyTable[decodeIndex];	
					fourthTitle = myCursor.getString(1);
					fourthChutest = myCursor.getString(2);
					fourthJx2 = myCursor.getString(3);
					fourthJx = myCursor.getString(4);
					
					fourthTitle = AppConfig.decodeText(fourthTitle, decodeKey);
					fourthChutest = AppConfig.decodeText(fourthChutest, decodeKey);
					fourthJx2 = AppConfig.decodeText(fourthJx2, decodeKey);
					fourthJx = AppConfig.decodeText(fourthJx, decodeKey);					
                }
                myCursor.close();
    			String strWG = "第" + nameNumber.fourthIndex + "数理：" + fourthTitle + "<i>(" + fourthChutest + ")</i>" + "<hr/>" + fourthJx;				
				setPageField("Wg", strWG);
				
				setPageField("aswg_x", fourthJx2);
				setPageField("aswg", "" + nameNumber.fourthIndex);
				
				// 总格数理
	    		strSql = "select slID,title,jx,ans,content from tb_sl where slID=" + nameNumber.fifthIndex;
	    		myCursor = dbHelper.query(strSql);
				myCursor.moveToFirst();
				String fifthTitle = "", fifthChutest = "", fifthJx = "", fifthJx2="";
				
                if(myCursor.getCount() > 0)
                {
					int decodeIndex = myCursor.getInt(0)%200;		
					String decodeKey = AppConfig.keyTable[decodeIndex];	
					fifthTitle = myCursor.getString(1);
					fifthChutest = myCursor.getString(2);
					fifthJx2 = myCursor.getString(3);
					fifthJx = myCursor.getString(4);
					
					fifthTitle = AppConfig.decodeText(fifthTitle, decodeKey);
					fifthChutest = AppConfig.decodeText(fifthChutest, decodeKey);
					fifthJx2 = AppConfig.decodeText(fifthJx2, decodeKey);
					fifthJx = AppConfig.decodeText(fifthJx, decodeKey);					
                }
                myCursor.close();
    			String strZG = "第" + nameNumber.fifthIndex + "数理：" + fifthTitle + "<i>(" + fifthChutest + ")</i>" + "<hr/>" + fifthJx;				
				setPageField("Zg", strZG);
				
				setPageField("aszg_x", fifthJx2);
				setPageField("aszg", "" + nameNumber.fifthIndex);
			
				// 三才配置
				String firstSc  = nameNumber.firstSymbol;
				String secondSc = nameNumber.secondSymbol;
				String thirdSc  = nameNumber.thirdSymbol;
				// The three talent symbols are joined in order, e.g. 木、火、土 give "木火土"; the same
				// string is matched against scWh below.
				setPageField("Scpz", firstSc + secondSc + thirdSc);
				// 吉凶判断，整三数
	    		strSql = "select scID,js,xxjs,jcy,cgy,rjgx,xg,jx_jcy,jx_cgy,jx_rjgx from tb_sc where scNum1='" + nameNumber.getDigitText() + "' " +
	    				"or scNum2='" + nameNumber.getDigitText() + "' " +
	    				"or scWh='" + firstSc + secondSc + thirdSc + "'";
	    		// Matches a row whose scNum1 or scNum2 equals getDigitText(), or whose scWh equals
	    		// the joined symbols; only the first row returned is read. Columns 1–6 are decoded
	    		// with the scID modulo 200 key, while columns 7–9 are appended undecoded in
	    		// parentheses.
	    		myCursor = dbHelper.query(strSql);
				myCursor.moveToFirst();
				String tdcTg = "", tdcTgxx = "", tdcTgqt = "", cyTg2 = "", cyTg1 = "", cyTgqt = "";
				
                if(myCursor.getCount() > 0)
                {
					int decodeIndex = myCursor.getInt(0)%200;		
					String decodeKey = AppConfig.keyTable[decodeIndex];	
					tdcTg = AppConfig.decodeText(myCursor.getString(1), decodeKey);
					// This text only turns CRLF pairs into <br/>; the detail text below is
					// normalised more fully.
					tdcTg = tdcTg.replace("\r\n", "<br/>");
					tdcTgxx = AppConfig.decodeText(myCursor.getString(2), decodeKey);
					// Spaces and CR are removed first, then a double newline is replaced before a
					// single one, so a blank line becomes one <br/> rather than two.
					tdcTgxx = tdcTgxx.replace(" ", "").replace("\r", "").replace("\n\n", "<br/>").replace("\n", "<br/>");
					cyTg2 = AppConfig.decodeText(myCursor.getString(3), decodeKey) + "<i>(" + myCursor.getString(7) + ")</i>";
					cyTg1 = AppConfig.decodeText(myCursor.getString(4), decodeKey) + "<i>(" + myCursor.getString(8) + ")</i>";
					cyTgqt = AppConfig.decodeText(myCursor.getString(5), decodeKey) + "<i>(" + myCursor.getString(9) + ")</i>";
					tdcTgqt = AppConfig.decodeText(myCursor.getString(6), decodeKey);
                }
                myCursor.close();
                // The six fields are sent even when no row matched, as empty strings, so the page
                // slots are still written.
                setPageField("Tdc", tdcTg);
                setPageField("Tdc_xx", tdcTgxx);
                setPageField("Tdc_jcy", cyTg2);
                setPageField("Tdc_cgy", cyTg1);
                setPageField("Tdc_rjgx", cyTgqt);
                setPageField("Tdc_xg", tdcTgqt);
                
                // 评分点评
                if(points >= 95)
                	setPageField("zpnr", scoreComments[6]);
                else
                if(points >= 85)
                	setPageField("zpnr", scoreComments[5]);
                else
                if(points >= 80)
                	setPageField("zpnr", scoreComments[4]);
                else
                if(points >= 70)
                	setPageField("zpnr", scoreComments[3]);
                else
                if(points >= 60)
                	setPageField("zpnr", scoreComments[2]);
                else
                	setPageField("zpnr", scoreComments[1]);
			}
		});
		

    	// The same retryCount condition chooses view2.html or view.html. The load starts after the
    	// WebViewClient is set, so onPageFinished fires for it.
    	if(AppConfig.retryCount == 189)
    		webView.loadUrl("file:///android_asset/view2.html");		
    	else
    		webView.loadUrl("file:///android_asset/view.html");		
    	
    	
		// Each tap inserts a new tb_s row holding the current name, birth data, sex and points,
		// with isR always 0; no check is made for an earlier identical row.
		favButton.setOnClickListener(new Button.OnClickListener(){
			// 收藏功能
            public void onClick(View v) {   
            	// 写入收藏夹
				ContentValues contentValues = new ContentValues();					
				contentValues.put("fn", familyName);
				contentValues.put("sn", givenName);
				contentValues.put("yy", year);
				contentValues.put("mm", month);
				contentValues.put("dd", day);
				contentValues.put("hh", hour);
				contentValues.put("mi", minute);
				contentValues.put("isR", 0);
				contentValues.put("sex", sex);
				contentValues.put("points", points);
				dbHelper.database.insert("tb_s", "fn", contentValues);

				//提示信息
            	AlertHelper.show(new AlertDialog.Builder(ShowActivity.this), "温馨提示", "收藏成功，可以在收藏夹中查看!", "确定", null);
            }
        });
		
		// 关闭当前窗口
		closeButton.setOnClickListener(new Button.OnClickListener(){
            public void onClick(View v) {   
            	// Closes through the currentActivity field inherited from BaseActivity rather than
            	// by calling finish on this directly.
            	ShowActivity.this.currentActivity.finish();
            }
        });
		
	}
	
	/**
	 * Closes the database helper before the activity finishes. The null check covers a finish
	 * before onCreate created the helper, and any exception from close is swallowed, so
	 * super.finish still runs.
	 */
	@Override
	public void finish(){
		try{
			if(dbHelper != null)
				dbHelper.close();
		} catch(Exception ex){}
		
		
		super.finish();
	}
	
}
