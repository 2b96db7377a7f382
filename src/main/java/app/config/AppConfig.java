/*
 * Holds process-wide static state shared by the form, browse and login screens, plus a few small
 * helpers. The form fields start at -1 or empty, meaning not yet filled. SubmitFormListener writes
 * them after validation, and PoemFormFragment reads them back to refill the form. The browse
 * listeners call decodeText with a keyTable entry to turn stored hex titles into text. The date
 * and version helpers fall back to a value instead of throwing.
 */
package app.config;

import android.app.Activity;
import android.content.pm.PackageInfo;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class AppConfig {
  /**
   * An empty userName is what PoemFormFragment treats as a form that was never submitted.
   */
  public static String userName = "";
  /**
   * -1 means unset; SubmitFormListener stores 0 when the male button is checked and 1 otherwise.
   */
  public static int gender = -1;
  /**
   * A spinner position, not a value; -1 makes PoemFormFragment fall back to position 1.
   */
  public static int formSelection = -1;
  /**
   * The birth date is restored only when year, month and day are all non-negative.
   */
  public static int birthYear = -1;
  public static int birthMonth = -1;
  public static int birthDay = -1;
  /**
   * Spinner positions for hour and minute; -1 leaves the spinner at whatever it shows by default.
   */
  public static int hourIndex = -1;
  public static int minuteIndex = -1;
  public static int fixedPosition = -1;
  public static String fixedText = "";
  public static int elementMode = 0;
  public static int firstCharElement = 0;
  public static int secondCharElement = 0;
  public static boolean exitRequested = false;
  /**
   * Read at click time by LoginOrProfileClickListener to choose between the profile screen and the
   * login screen.
   */
  public static boolean loggedIn = false;
  public static int timeoutSeconds = 60;
  public static String sessionToken = "";
  public static String userId = "";
  public static Date startTime = new Date();
  public static boolean logicOrUser = false;
  public static int retryCount = 0;
  public static String charSetColumn = "uc";
  public static int nameDelay = 100;
  public static boolean debugMode = false;
  public static String lastMessage = "";
  public static String cachedPayload = "";
  public static int state_c = 0;
  public static String encodedBlobB = "B482DBA3B284E6CEDA8FADC4D6B8B7DCA88EC099F489C0BAEDD1A5CECC96BE98C0BEA691A58ECA91B4C5";
  public static String encodedBlobC = "BE86C0A295E0EAE4C19DA1C0CDB990B8A4A4DB8BF88DDBBBCAB5A9E4D784B29CDBBF81F5B0BBD28BA28B9B";
  public static String encodedBlobD = "8B8C8EC7A8E092C5BCA29DCA83DCADB8DC85A6B4C48795DEF7B5D1C5AABB8E9695DABCF5CF8FACFA";
  public static String encodedBlobE = "A2CA918DBAF280FD9CDFD28C9C96BFAACEBD86C98BC18A94E5A7C3FD8AC6C1D08A90AEE7DDB78FC1D7C7868DE5F7CEB19F95D1C38A9BABA7";
  public static String encodedBlobF= "7AB6DEC3B298E4C1CE98BCF0D3D8B7C0AA81D48EE5BDC5DAEDCDA7C1CE97E4";
  public static String encodedBlobG = "5785DBA4C9C49F81BBC08AC3D6BFCC9CD1C1A1D6D38EC0BD9691DC81B9C591C290B1DA8A8DDAADD89F8CC0";
  public static String databaseDir = "/data/data/com.pelvodex.zybbname/databases/";
  public static String databaseFileName = "db.db"; 
  public static boolean isDbReady = false;
  
  /**
   * Key strings for decodeText; the browse listeners index it with poetryID % 200, so every index
   * from 0 to 199 must exist.
   */
  public static String[] keyTable = {
    "5n%MD1uJ!*","y7!TQAa7@[","5.P[8w3}4(","XDUjbH.pn{","Yr2lk+WLAK","hrjmBwwNDr","XCER(,chI9","1KIL]C}{w^","zhUjr}$.&E","wK)V[m+aA)",
    "zF3+Iv&x?X","EF@hRGH^)S","f#,4CgkMfw","b^SK7]dszU","975*Y{ss4P","$6(HvU5YO?","a,ihMjL}aj","?z6:J7yb47","MRIoR4Wbzb","?e#KJzOMAF",
    "HBiJn4YTXo","&STGFiPSpH","lAgX{yUlIu","h_~opb.X1M","52db:.kB5+","*V&R$7%jfN","9Da?6V#{!:","(RR@Cj&5uV","djfhLl3*Ji","}zIcCqQ(5]",
    "g{k~2{45fl","(~OiAO(RGK","RUKjX99EDw","rW0BF*XDeg","hXs(]g))!N","GYHjEkI1@S","^oqHS_zc!c","PJD)?T+l)H","**oP{sfFW%","DWll.S[){7",
    "Fx9oWVki}J","]*~,uXYzd_","w.fUxS*@P,","n2}@1az0S]","7V9dMg&_PA","Thx3A6idQ3","xHrU^}RW]j","(X^$$z(28g","wW+fF5:+GU","Rl9Okp{e}g",
    "o(R}bUAR(l","^g4,[~fbe!","1pfCrnO}jf","JvvQRL4U3K","uB2^zAgyhJ","9#YffXtfoN","55]u!aJdHK","vj8t7pn.n}","6!yz5qvgBS","#N[fFo3]4o",
    "P3}wyOv}7P","A.Q]G:}iob","E:!Ns^+R+H","l:{YF2J11g","TE8KhIVYxc","]KtS(l+G4Q","m#3p:64RQD","I:h8gY%{[*","(?$~a~kB~$","~2W9S!BIga",
    "E47.s3?lC(","FVa^r.X+fe","Ks!xoF[7eD","nBy^H%^K86","LYXQC#R!Hj","#9?2ox?.u_","w%6Xm4*?CL","dc$8sLt),J","NgpUld8wiv","QL~^,qR0:.",
    "UoDU6q{%.@","42Y)CfgbC8","UbvrTqAWy1","SsU0O(!tNT","*?BFrOMPI$","aGm^CISw1F","{[6]*A7YAd","CLmI)sz{05","@KdSPc6zm5","{5s8oP^4h{",
    "HNf{Fo$#Uv","uowVnJ$dGv","{[B{&]#e$,","Lvxun:{*c+","[+$PAr]wJ$","wtmK0ab(78","JqXl(YP2..","eU0eD2dKTg","Y7t0o@8_tc","@6~4Hr?irA",
    "~}Cbq~t77X","Wq:Q8BVXV6","Pp]&g7%Uww","yT$iEtuh.N","91#vec@*V5","u{mkKbWgUi","TxA,(3KvbD","sEo8WOKns4","{WXq2I]jx:","vem!SAqHKb",
    "q6wiC{qdnV","p.MQ?Wzu]F","v+X&se#Mfl","(3@hC*)F?x","#$U!pBquNV","mUa5ED8OO(","b@X2wmh}d4","w.FkmP}^h}","M8YiX?Rx!Y","~AP4l0^R43",
    "$,gI)?eOHO","7_[jA3#E3I","tJfe?,HBYm","tD@ebdQf]v","y2:_RN4[si","&GOl.,%2gO","K@P^%t9#7*","bn7]uqf?lE","}auFD+Ng$!","]NYH)Uc85(",
    "D_(I6j.gPt","$QF~j,89GS","$SX{Pmoo8y","e7&B05_),%","R]qbWF7*(P","M3rc5K+SSI","Uv8!fwu4~e","8*yl1K+M]a","eEEi_aFv}e","@[}P)&)OU)",
    "v38uGp:5bj","jDlI:f{PO4","}YxlA!Q*A#","lCQ7Db}u~m","^AjxUCvMlu","Q.YQTw{M.p","x5t[W%Md4#","*lz?*TE0pX","63mq+_C0cs","^IAbN~r+zz",
    "PhIHL{kvt0","}{&,juI34v","HL0BVD)nE7","?c)O7Nk#$V","rs[cAPl0R$","[n&4[3h7K7","5W}lw#5[+u","9p(84zfN06","@(ul~p{%i4","[d]wPuBvFh",
    "K:x&urDzYh","Ns6E:%+uJ6","N(z*CV[ch,","CI7IkNcMP8","_f^0fo6RHv","Gr).smfNJy",",+ip$4ln$E","tE#B%]3ysz","ODtLRwiy~X",".n2!xYWg^b",
    "3Ix212MNd,","jF^u(Viww7","LLM^65B1o^","ALQhw5qrJP","*tkFERG]R!","G_IyogUQVU","pK)[XwOoX#","{P_^(@+7Gd","o49LD92@Sf","azuN)BI+Gs",
    "3#.yLP0nOK","?NaI[lBCRO","uwvHtg^BVL",".Yqy9Kv,0N","9E?7_lp_ho","05.QX[8P5}","tnr2c:&A.L","P1C4F:Hng7","PU$[L?qy~@","B${u$Ky_UW",
    "C:QvyXs{bt","NJ.WEyH.f*","n9kh9vws(T","ghsjum39jM","l,n7?RK[{6","L:vsUOW$cW","Pn9a1id,qI","LJj_Qx~O2h","5fc1[tc#I.",",zG?^szBTH"};
    
  /**
   * Parses "yyyy-MM-dd HH:mm:ss"; any failure, including null or a malformed string, returns the
   * current time instead of throwing.
   */
  static public Date parseDate(String strDate)
  {
  	DateFormat fm = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	  try {
		  return fm.parse(strDate);
	  }
	  catch (Exception e) {
	  	return new Date(); //出错时返回当前日期
	  }
  }
  
  /**
   * Same value as System.currentTimeMillis, taken through a new Date.
   */
  static public long currentTimeMillis() {
  	Date d = new Date();
  	return d.getTime(); //返回当前时间的毫秒数
  } 

  /**
   * Falls back to "0.0" if the package lookup throws.
   */
  static public String getAppVersionName(Activity myActivity) {
    try {
  	  PackageInfo packs = myActivity.getPackageManager().getPackageInfo(myActivity.getPackageName(), 0);
      return packs.versionName;
	} catch (Exception ex) {
  	  return "0.0";
	}
  }

  //判断字符串中所有字符是否都是中文
  static public boolean isChineseOnly(String strName) {
    // An empty string counts as all-Chinese, so callers must reject empty input themselves, as
    // SubmitFormListener does before calling this.
    int len = strName.length();
    if (len==0) return true; //若为空，则认为是中文

    boolean blnOk = true;
    for(int i=0; i<len; i++) {  //判断每一个字符是否是中文
      char ch0 = strName.charAt(i);
      // Only the basic CJK block U+4E00 to U+9FA5 passes; Latin letters, digits, spaces and
      // full-width punctuation all fail.
      if (ch0<'\u4e00' || ch0>'\u9fa5') {  //不是中文
        blnOk = false; break;
      }
    }
      
    return blnOk;
  }
  
  //判断字符串是否为合法时间格式
  static public boolean isValidDate(String str) {
    DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
    try {
      // Non-lenient parsing rejects out-of-range values such as month 13 or 2023-02-30 instead of
      // rolling them over; text after a valid date is not checked, because parse(String) reads
      // from the start only.
      formatter.setLenient(false);
      formatter.parse(str);
      return true;
    } catch (Exception e) {
      return false;
    }
  }
  
  /**
   * Decodes a hex string: the first byte is a seed x, and each later byte, shifted down by 128, is
   * XORed with a mask built from the next key character, cycling through the key. Since + binds
   * tighter than ^, the mask is ((keyChar + x) % 95) + 32, always 32 to 126. The bytes are read as
   * GB2312. Non-hex, odd-length or too-short input ends in the catch and returns an empty string.
   */
  static public String decodeText(String dev, String name)
  {
	  try {
      int n = dev.length();
      // One output byte per hex pair after the seed, so a 10-digit input gives 4 bytes.
      byte[] buf = new byte[n/2-1];
      int m = name.length();
      // An empty key would make charAt fail, so the first table entry is used instead.
      if (m==0) {
      	name = keyTable[0];
      	m = name.length();
      }

      int j = 0;
		  // The -128 and +128 cancel, leaving the seed in 0 to 255.
		  int x = Integer.parseInt(dev.substring(j, j+2), 16) - 128; j += 2; //初始化统计变量x
		  x += 128;
		  int i = -1;
      while (true) {
        int b1 = Integer.parseInt(dev.substring(j, j+2), 16) - 128; j += 2;
        if (i<m-1) i++; else i = 0;
        // Example: key char 'A' (65) with seed 10 gives mask (75 % 95) + 32 = 107; input pair 90
        // gives b1 = 144 - 128 = 16, and 16 ^ 107 = 123.
        int b2 = b1 ^ (((name.charAt(i)+x)%(127-32)) & 255) + 32;
        // j is already 4 for the first data pair, so j/2-2 starts at 0 and moves one byte per
        // pair.
        buf[j/2-2] = (byte)b2;
      	// For an even length the loop stops right after the last pair; an odd length reaches
      	// substring past the end and lands in the catch.
      	if (j>=dev.length()) break;
			}
      return new String(buf, "gb2312"); //构造新的字符串对象
	  }
	  catch (Exception e) {
	  	return "";
	  }
  }

}
