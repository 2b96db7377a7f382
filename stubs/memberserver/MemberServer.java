/*
 * Stand-in for the app's outside sign-in and billing member server (login, registration, account
 * deletion, password change and the purchase link), for the tests and the local start. It is not
 * that server: it runs on 127.0.0.1 and keeps its members and activation codes in memory.
 * It starts with no members and no codes, so everyone is unpaid; only a test's own call to
 * addCode or addMember adds a paid code or member.
 * Point the app at it with the system property zybbname.server=http://127.0.0.1:PORT.
 */
package memberserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class MemberServer {
    // Second field of an "ok" login or registration reply; the app keeps it as timeoutSeconds.
    // NameScore.getAdjustedScore hides a total above 84 (the weights it sums) as -(total - 84 + 60),
    // and QimingActivity and ScqmS3Activity give a member -score - 60 + timeoutSeconds: only 84
    // here turns that back into the true total.
    static final String SECONDS = "84";

    final HttpServer server;
    final Map<String, String> passwords = new HashMap<String, String>();
    final Map<String, Date> ends = new HashMap<String, Date>();
    final Map<String, Integer> codes = new HashMap<String, Integer>();

    /** Binds 127.0.0.1:port; port 0 takes a free port. */
    public MemberServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public void start() { server.start(); }

    public void stop() { server.stop(0); }

    public int getPort() { return server.getAddress().getPort(); }

    /** The value for -Dzybbname.server. */
    public String getBaseUrl() { return "http://127.0.0.1:" + getPort(); }

    /** An unused activation code worth the given days of membership. */
    public synchronized void addCode(String code, int days) { codes.put(code, days); }

    /** A member whose membership ends at end. */
    public synchronized void addMember(String usr, String pwd, Date end) {
        passwords.put(usr, pwd);
        ends.put(usr, end);
    }

    void handle(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[1024];
        for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
        byte[] out = reply(fields(buf.toString("UTF-8"))).getBytes("UTF-8");
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        ex.sendResponseHeaders(200, out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
        os.close();
    }

    static Map<String, String> fields(String body) {
        Map<String, String> f = new HashMap<String, String>();
        for (String pair : body.split("&")) {
            int i = pair.indexOf('=');
            if (i < 0) continue;
            String v = pair.substring(i + 1);
            try {
                v = URLDecoder.decode(v, "UTF-8");
            } catch (Exception e) {
                // a raw '%' stays, and is refused as an illegal character
            }
            f.put(pair.substring(0, i), v);
        }
        return f;
    }

    // Characters refused with "error" (the screens speak of 非法字符 and "*,%等符号").
    static boolean illegal(Map<String, String> f, String... names) {
        for (String n : names) {
            String v = f.get(n);
            if (v != null && v.matches(".*[*%'\"<>;\\\\].*")) return true;
        }
        return false;
    }

    synchronized String reply(Map<String, String> f) {
        String usr = f.get("usr"), pwd = f.get("pwd");
        if ("del".equals(f.get("act"))) {
            // 注销会员
            if (usr == null || pwd == null || !pwd.equals(passwords.get(usr))) return "usrpwd";
            passwords.remove(usr);
            ends.remove(usr);
            return "ok";
        }
        if (f.containsKey("oldpwd")) {
            // 修改密码
            if (illegal(f, "usr", "oldpwd", "newpwd")) return "error";
            String newpwd = f.get("newpwd");
            if (usr == null || newpwd == null || !f.get("oldpwd").equals(passwords.get(usr))) return "oldwrong";
            passwords.put(usr, newpwd);
            return "ok";
        }
        if (f.containsKey("jhm")) {
            // 会员注册: a known code makes the member and is used up
            if (usr == null || pwd == null || illegal(f, "usr", "pwd", "qq", "mail", "jhm")) return "error";
            if (passwords.containsKey(usr)) return "hasusr";
            Integer days = codes.remove(f.get("jhm"));
            if (days == null) return "jhmwrong";
            passwords.put(usr, pwd);
            ends.put(usr, new Date(System.currentTimeMillis() + days * 86400000L));
            return ok(usr);
        }
        if (usr != null) {
            // 会员登录
            if (pwd == null || illegal(f, "usr", "pwd")) return "error";
            if (!pwd.equals(passwords.get(usr))) return "usrpwd";
            if (!ends.get(usr).after(new Date())) return "timeout";
            return ok(usr);
        }
        if (f.containsKey("ver")) {
            // 购买链接 (a page on this stand-in, not a shop)
            return "ok|" + getBaseUrl() + "/buy";
        }
        return "error";
    }

    String ok(String usr) {
        return "ok|" + SECONDS + "|" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(ends.get(usr));
    }

    /** Starts the stand-in (port from the first argument, default 0 = a free port) and prints its address. */
    public static void main(String[] args) throws IOException {
        MemberServer s = new MemberServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        s.start();
        System.out.println("Member server stand-in (no members, no codes) at " + s.getBaseUrl());
        System.out.println("Start the app with -Dzybbname.server=" + s.getBaseUrl());
    }
}
