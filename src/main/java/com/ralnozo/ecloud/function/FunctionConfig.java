/*
 * Turns a JSON message body into a FunctionModel according to its "type" field, and renders such
 * bodies as display text. toContent calls fromJson and returns the input unchanged when no model
 * results, so text that is not a known function message passes through.
 */
package com.ralnozo.ecloud.function;

import android.text.TextUtils;

import com.google.gson.JsonParser;
import com.ralnozo.ecloud.ECloudApp;
import com.ralnozo.ecloud.function.redpacket.RedPacketConfig;
import com.ralnozo.ecloud.function.redpacket.model.RedPacketModel;
import com.ralnozo.ecloud.utils.L;

public class FunctionConfig {

    public interface Json {

        static final String TYPE = "type";

    }

    public static FunctionModel fromJson(String functionJson) {
        FunctionModel model = null;
        // Cheap guard before parsing: the string must be non-empty, start with "{" and end with
        // "}", otherwise the result is null.
        if (TextUtils.isEmpty(functionJson) || !functionJson.startsWith("{") || !functionJson.endsWith("}")) {
            return null;
        }
        // Only this method's copy is cleaned; the caller's string, which toContent later passes to
        // translateAction, keeps its "&nbsp;" and "<br>".
        functionJson = functionJson.replaceAll("&nbsp;", " ").replaceAll("<br>", "");
        JsonParser jp = null;
        try {
            jp = new JsonParser();
            // A missing "type" key or a body that is not an object throws, and the catch turns
            // that into a null result.
            String type = jp.parse(functionJson).getAsJsonObject().get(Json.TYPE).getAsString();
            if ("redPacket".equals(type)) {
                model = RedPacketConfig.fromJson(functionJson);

            } else if ("redPacketAction".equals(type)) {
                model = RedPacketConfig.toAction(functionJson);
            }

        } catch (Exception e) {
            L.test(functionJson);
            e.printStackTrace();
        }
        return model;
    }

    public static String toContent(String functionJson) {
        FunctionModel model = fromJson(functionJson);
        if (model == null) {
            return functionJson;
        }
        switch (model.getFunctionType()) {
            case FunctionModel.RED_PACKET:
                RedPacketModel redPacket = (RedPacketModel) model;
                // For example, a red packet with greeting "Hi" renders as the bracketed label
                // followed by "Hi".
                return "[" + "泰信红包" + "]" + redPacket.getGreeting();

            case FunctionModel.RED_PACKET_ACTION:
                String translatedAction = RedPacketConfig.translateAction(ECloudApp.i().getLoginInfo().getUserid(),
                        functionJson);
                // Falls back to the raw JSON when the action cannot be translated for the
                // logged-in user.
                return translatedAction == null ? functionJson : translatedAction;

        }
        return functionJson;
    }

}
