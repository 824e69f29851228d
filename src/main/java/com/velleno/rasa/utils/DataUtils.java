/*
 * Pulls the data and code fields out of a JSON response as strings.
 */
package com.velleno.rasa.utils;

import org.json.JSONException;
import org.json.JSONObject;

public class DataUtils {
    public static String getData(String response){

        JSONObject object;
        String datas = "";
        try {
            object = new JSONObject(response);
            // getString turns non-string values into text; a missing key or an unparseable
            // response falls back to an empty string.
            datas = object.getString("data");

        } catch (JSONException e) {
            e.printStackTrace();
            datas = "";
        }
        return datas;
    }


    public static String getCode(String response){

        JSONObject object;
        String code = "";
        try {
            object = new JSONObject(response);
            code = object.getString("code");

        } catch (JSONException e) {
            e.printStackTrace();
            code = "";
        }
        return code;
    }

}
