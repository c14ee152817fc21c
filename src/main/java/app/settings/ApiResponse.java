/*
 * Fetches a URL with a new OkHttpClient and reads res_code and res_msg from the JSON reply body.
 * The HTTP status is not checked, so an error reply that carries both keys parses like any other.
 * A network failure, a body that is not JSON, or a missing key is logged with the URL and gives
 * null, so callers must check for null.
 */
package app.settings;

import com.cydatra.classic.xwlib.LogUtil;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * A server reply's res_code and res_msg.
 */
public class ApiResponse {
    public int code;
    public String msg;

    /**
     * GETs url and parses the reply; null when the request or the parse fails.
     */
    public static ApiResponse send(String url) {
        try {
            Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute();
            JSONObject json = new JSONObject(response.body().string());
            ApiResponse resp = new ApiResponse();
            resp.code = json.getInt("res_code");
            resp.msg = json.getString("res_msg");
            return resp;
        } catch (Exception e) {
            LogUtil.logError("ApiResponse", url + " : " + e.getMessage());
            return null;
        }
    }
}
