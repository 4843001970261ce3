/*
 * Builds the JSON string sent to Unity, with opCode, result and data fields. data holds the nested
 * object serialized as a string, or "" when it is null. For example, parse(2002, 0,
 * {"imagePath":"/a.png"}) gives data as the string "{\"imagePath\":\"/a.png\"}".
 */
package com.qualelio.seerh5;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

public class NativeMessage {
    public static String parse(int opCode, int result, JSONObject data) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("opCode", opCode);
            jsonObj.put("result", result);
            if (data != null)
                jsonObj.put("data", data.toJSONString());
            else
                jsonObj.put("data", "");
        } catch (JSONException e) {
            //noop
        }
        return jsonObj.toJSONString();
    }
}
