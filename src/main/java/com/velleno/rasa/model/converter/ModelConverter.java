/*
 * Converts between XML, JSON and Gson models. convertXml goes from XML to a JSON string with the
 * root stripped, then to a typed object. toXml goes from an object to Gson JSON, then to XML. Null
 * or empty input gives null at every step.
 */
package com.velleno.rasa.model.converter;

import android.text.TextUtils;

import com.google.gson.Gson;

import fr.arnaudguyon.xmltojsonlib.JsonToXml;
import fr.arnaudguyon.xmltojsonlib.XmlToJson;

import org.json.JSONObject;

public class ModelConverter {

    /**
     * Unlike xmlToJson, keeps the root element in the returned object.
     */
    public static JSONObject xmlToJsonObject(String xml) {
        if (TextUtils.isEmpty(xml)) {
            return null;
        }
        XmlToJson xmlToJson = new XmlToJson.Builder(xml).build();
        return xmlToJson.toJson();
    }

    public static String xmlToJson(String xml) {
        if (TextUtils.isEmpty(xml)) {
            return null;
        }
        XmlToJson xmlToJson = new XmlToJson.Builder(xml).build();
        String str = xmlToJson.toFormattedString();
        // Uppercase TRUE and FALSE become JSON literals so that Gson can fill boolean fields; the
        // replacement hits every occurrence in the string.
        str = str.replaceAll("TRUE", "true");
        str = str.replaceAll("FALSE", "false");

        // strip the outer root object and keep the inner object
        String strUsed = str.substring(str.indexOf("{") + 1, str.lastIndexOf("}"));

        // For {"Root":{"A":1}}, strUsed is "Root":{"A":1}, and cutting from its first brace gives
        // {"A":1}. A root with no nested object returns null.
        int innerStart = strUsed.indexOf("{");
        if (innerStart < 0) {
            return null;
        }
        return strUsed.substring(innerStart);
    }

    public static <T> T convertXml(String xml, Class<T> clazz) {
        if (TextUtils.isEmpty(xml)) {
            return null;
        }
        String json = ModelConverter.xmlToJson(xml);
        T item = null;
        try {
            // A null json makes Gson return null. A parse failure prints the stack trace and also
            // returns null.
            item = new Gson().fromJson(json, clazz);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return item;
    }

    public static String jsonToXml(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return new JsonToXml.Builder(json).build().toString();
    }

    public static String toXml(Object o) {
        if (o == null) {
            return null;
        }
        return jsonToXml(new Gson().toJson(o));
    }
}
