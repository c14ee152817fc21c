/*
 * Parses a notice reply body. res_code is required, so a non-JSON body or a missing code gives
 * null. text and link use optString and become "" when they are absent.
 */
package app.settings;

import org.json.JSONObject;

/**
 * The notice line: the reply's res_code, text and link.
 */
public class NoticeInfo {
    public int code;
    public String text;
    public String link;

    /**
     * Null when body is not a reply.
     */
    public static NoticeInfo parse(String body) {
        try {
            JSONObject json = new JSONObject(body);
            NoticeInfo info = new NoticeInfo();
            info.code = json.getInt("res_code");
            info.text = json.optString("text");
            info.link = json.optString("link");
            return info;
        } catch (Exception e) {
            return null;
        }
    }
}
