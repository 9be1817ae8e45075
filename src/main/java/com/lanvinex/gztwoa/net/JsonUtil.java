/*
 * Turns a server reply string into a ResultObj: text that PatternUtil accepts as JSON is parsed
 * with Gson, and any other text is wrapped with nFlag 0 and the raw text as strError.
 */
package com.lanvinex.gztwoa.net;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melneza.model.ResultObj;
import com.melneza.utils.PatternUtil;

import java.lang.reflect.Type;

public class JsonUtil {
    public static ResultObj getSimple(String jsonData) {
        ResultObj result;
        Gson gson;
        if (PatternUtil.isJson(jsonData)) {
            Type objType = new TypeToken<ResultObj>() {
            }.getType();
            gson = new Gson();
            result = gson.fromJson(jsonData, objType);
        } else {
            // A null or non-JSON reply never reaches Gson here.
            result = new ResultObj();
            result.nFlag = 0;
            result.strError = jsonData;
        }
        return result;
    }
}
