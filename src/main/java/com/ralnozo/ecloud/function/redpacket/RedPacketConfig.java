/*
 * Converts red-packet data between model objects and JSON strings with Gson, and turns a received
 * claim action into display text for one user. fromJson and toAction parse brace-wrapped JSON into
 * the packet and claim models, and return null for anything else. toJson and toActionJson build
 * outgoing JSON; toActionJson fills in the guest's name from the organization store.
 * translateAction parses the content through FunctionConfig and picks its wording from the user's
 * role in the claim.
 */
package com.ralnozo.ecloud.function.redpacket;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.maxrocky.settinglibrary.redpacket.RedPacketInfo;
import com.ralnozo.ecloud.ECloudApp;
import com.ralnozo.ecloud.function.FunctionConfig;
import com.ralnozo.ecloud.function.FunctionModel;
import com.ralnozo.ecloud.function.redpacket.model.RedPacketActionModel;
import com.ralnozo.ecloud.function.redpacket.model.RedPacketModel;
import com.ralnozo.ecloud.model.UserShortInfo;
import com.ralnozo.ecloud.store.OrganizationDAO;
import com.ralnozo.ecloud.utils.L;

public class RedPacketConfig {

    public static final String RED_PACKET_KEY =  "RED_PACKET_KEY_PLACEHOLDER";

    public static boolean isRPPulling = false;


    /**
     * Returns null for null, empty or non-object text, and for any exception Gson throws, after
     * logging the raw text; callers must handle null.
     */
    public static RedPacketModel fromJson(String rpModel) {
        RedPacketModel redPacket = null;
        // The brace check filters input before Gson runs, so text such as "[1]" or plain words
        // gives null without an exception.
        if (!TextUtils.isEmpty(rpModel) && rpModel.startsWith("{") && rpModel.endsWith("}")) {
            try {
                redPacket = new Gson().fromJson(rpModel, RedPacketModel.class);
            } catch(Exception e) {
                L.e(rpModel);
                e.printStackTrace();
            }
        }
        return redPacket;
    }

    /**
     * Uses the same filter as fromJson, but only JsonSyntaxException is caught, so other runtime
     * errors from Gson reach the caller.
     */
    public static RedPacketActionModel toAction(String modeltype) {
        RedPacketActionModel redPacketActionModel = null;
        if(!TextUtils.isEmpty(modeltype) && modeltype.startsWith("{") && modeltype.endsWith("}")) {
            try {
                redPacketActionModel = new Gson().fromJson(modeltype, RedPacketActionModel.class);
            } catch(JsonSyntaxException e) {
                L.e(modeltype);
            }
        }
        return redPacketActionModel;
    }

    /**
     * rpInfo must be non-null. The numeric host ID is stored as text, so host 1024 becomes "1024".
     * The type field is set to redPacket.
     */
    public static String toJson(RedPacketInfo rpInfo) {
        RedPacketModel redPacketModel = new RedPacketModel();
        redPacketModel.setId(rpInfo.getRedPacketID());
        redPacketModel.setType(Json.RED_PACKET);
        redPacketModel.setUserId(String.valueOf(rpInfo.getHostID()));
        redPacketModel.setGreeting(rpInfo.getGreeting());
        Gson gson = new Gson();
        String result = gson.toJson(redPacketModel);
        return result;
    }

    /**
     * guestId is an int turned into text, while hostId and id pass through unchanged. guestName
     * falls back to an empty string when the store is absent or has no entry for the guest, so the
     * field is never null.
     */
    public static String toActionJson(int guestId,String hostId, String id) {
        RedPacketActionModel actionModel = new RedPacketActionModel();
        actionModel.setType(Json.RED_PACKET_ACTION);
        actionModel.setGuestId(String.valueOf(guestId));
        actionModel.setHostId(hostId);
        actionModel.setRedPacketId(id);
        OrganizationDAO orgDao = OrganizationDAO.getInstance();
        String guestName = "";
        if(orgDao != null) {
            UserShortInfo usi = orgDao.getUserShortInfo(guestId);
            if (usi != null)
                guestName = usi.getUsername();
        }
        actionModel.setGuestName(guestName);
        Gson gson = new Gson();
        return gson.toJson(actionModel);
    }

    /**
     * Returns null when contents does not parse, is not a claim, or the user is neither the host
     * nor the guest. Any exception, including a failed cast, is swallowed and also gives null.
     */
    public static String translateAction(int userid, String contents) {
        String action = null;
        FunctionModel model = FunctionConfig.fromJson(contents);
        if (model != null) {
            try {
                switch (model.getFunctionType()) {
                    // red packet action
                    case 4: {
                        // The cast relies on FunctionConfig.fromJson producing a
                        // RedPacketActionModel for type 4, the value that
                        // RedPacketActionModel.getFunctionType returns.
                        RedPacketActionModel redAction = (RedPacketActionModel) model;
                        // Order matters: a claim where guest and host match and the user is that
                        // guest is handled first, with the logged-in user's name as the host.
                        // Otherwise, a user who is the host gets the guest's stored name.
                        if (redAction.getGuestId().equals(redAction.getHostId())
                                && String.valueOf(userid).equals(redAction.getGuestId())) {
                            action = String.format("%s领取了%s的红包，钱已存入余额", "你", ECloudApp.i().getLoginInfo().getUsername());
                        } else if (String.valueOf(userid).equals(redAction.getHostId())) {
                            action = String.format("%s领取了%s的红包", redAction.getGuestName(), "你");
                        } else {
                            // Only a guest who differs from the host reaches this branch. For
                            // example, userid 7 with guestId "7" and hostId "12" looks up user 12,
                            // and falls back to fixed text when that lookup finds nothing.
                            OrganizationDAO orgdao = OrganizationDAO.getInstance();
                            if (orgdao != null && String.valueOf(userid).equals(redAction.getGuestId())) {
                                UserShortInfo usi = orgdao.getUserShortInfo(redAction.getHostId());
                                if (usi != null) {
                                    action = String.format("%s领取了%s的红包，钱已存入余额", "你", usi.getUsername());
                                } else {
                                    action = "你领取了一个红包，钱已存入余额";
                                }
                            }
                        }
                    }
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return action;
    }

    /**
     * ID and RED_PACKET_ID map to the same key string. RED_PACKET and RED_PACKET_ACTION are the
     * type values that toJson and toActionJson write.
     */
    public interface Json extends FunctionConfig.Json {

        String RED_PACKET = "redPacket";
        String RED_PACKET_ID = "redPacketId";
        String USER_ID = "userId";
        String HOST_ID = "hostId";
        String GUEST_ID ="guestId";
        String GREETING = "greeting";
        String STATUS = "status";
        String GUEST_NAME = "guestName";
        String RED_PACKET_ACTION = "redPacketAction";
        String ID = "redPacketId";

    }

    private static final int PULL_SINGLE = 0;
    private static final int PULL_GROUP = 1;


}
