/*
 * Moves subscription lines from the file SUB.txt into SharedPreferences, one JSON-encoded SubInfo
 * per did.
 */
package com.velleno.rasa.model.sub;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.velleno.rasa.utils.FileOperation;

public class SubInfoUtils {
    public static void convertSubFile2Session(Context context, SharedPreferences sharedPreferences){
        String dataSub = FileOperation.readAndDelFile(context, "SUB.txt");
        if (dataSub != null && dataSub.length() > 0) {
            // Each line is split on "&" as did&flag&token; only lines with more than two fields
            // and a flag of exactly "1" are stored.
            String[] strings = dataSub.split("\n");
            if (strings != null && strings.length > 0) {
                for (int i = 0; i < strings.length; i++) {
                    String[] splist = strings[i].split("&");
                    if (splist != null && splist.length > 2) {
                        if ("1".equals(splist[1])) {
                            String did = splist[0];
                            String token = splist[2];
                            SubInfo subInfo = new SubInfo();
                            subInfo.setDid(did);
                            // Token length picks the channel: a token longer than 63 characters
                            // goes to fcm, anything else to dps; e.g. a 64-character token sets
                            // fcm to "1".
                            if (token.length() > 63) {
                                subInfo.setFcm("1");
                                subInfo.setFcmToken(token);
                            } else {
                                subInfo.setDps("1");
                                subInfo.setDpsToken(token);
                            }
                            // The key is did + "_sub", so a later line with the same did
                            // overwrites the earlier entry.
                            sharedPreferences.edit().putString(did + "_sub", new Gson().toJson(subInfo)).apply();

                        }
                    }
                }
            }
        }
    }
}
