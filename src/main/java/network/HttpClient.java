package network;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts a form to the member server and returns the reply's text: "error1" when no connection
 * can be made, "error2" when the server answers with an error status. The body is sent as the
 * callers built it (some encode their fields, some do not).
 * With the system property zybbname.server set (e.g. http://127.0.0.1:8080), every post goes to
 * that address instead (the url's own text is not used: it need not be a valid address).
 */
public class HttpClient {

    public static String post(String url, String params) {
        // A non-empty zybbname.server replaces the url before anything else runs, so a malformed
        // url is never parsed when the property is set.
        String local = System.getProperty("zybbname.server");
        if (local != null && local.length() > 0) {
            url = local;
        }
        HttpURLConnection conn;
        int code;
        try {
            // A malformed url, a refused connection, a timeout or a failed write all land in the
            // catch below as "error1".
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(params.getBytes("UTF-8"));
            out.close();
            code = conn.getResponseCode();
        } catch (Exception e) {
            return "error1";
        }
        // Any status other than 200, including other 2xx codes, is reported as "error2" without
        // reading the body.
        if (code != HttpURLConnection.HTTP_OK) {
            conn.disconnect();
            return "error2";
        }
        try {
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[1024];
            // read returns -1 at end of stream; with a non-empty buffer it never returns 0, so the
            // loop stops only at the end.
            for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
            in.close();
            // The reply is always decoded as UTF-8, whatever charset the server declares.
            return buf.toString("UTF-8");
        } catch (Exception e) {
            return "error2";
        } finally {
            // Runs on both the successful and the failed read.
            conn.disconnect();
        }
    }
}
