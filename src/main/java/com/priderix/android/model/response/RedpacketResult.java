/*
 * Groups the red packet replies as static nested classes, each extending RequestBaseResult and
 * implementing Serializable, so callers name a reply as RedpacketResult.X. Each class holds its
 * payload in public fields with getters, and amounts are kept as strings throughout, so no
 * rounding happens here.
 */
package com.priderix.android.model.response;

import com.priderix.android.model.RedPacketDetailsItemEntity;
import com.priderix.android.model.RedPacketGetEntity;
import com.priderix.android.model.RedPacketSendEntity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 红包接口的返回类，每个接口一个嵌套类
 */
public class RedpacketResult {

    /**
     * 充值：data 为 AES 加密的支付参数
     */
    public static class RechargeResult extends RequestBaseResult implements Serializable {
        /**
         * Ciphertext only; RechargeEntity describes the fields once they are decrypted.
         */
        public String data;

        public String getData() {
            return data;
        }
    }

    /**
     * 获取余额
     */
    public static class GetBalanceResult extends RequestBaseResult implements Serializable {
        public Balance data;

        public Balance getData() {
            return data;
        }

        /**
         * Nested one level deeper, so its full name is RedpacketResult.GetBalanceResult.Balance;
         * money stays a string.
         */
        public static class Balance implements Serializable {
            public String money;

            public String getMoney() {
                return money;
            }
        }
    }

    /**
     * 红包详情：红包信息及领取列表 data
     */
    public static class RedPacketDetailsResult extends RequestBaseResult implements Serializable {
        /**
         * The packet's own details sit directly on the reply, beside the list of claims in data.
         */
        public int send_person_id;
        public String title;
        public int type;
        public String money;
        public String memo;
        public int is_show;     // 0 不显示金额
        /**
         * Has no initializer, so it stays null unless the reply fills it.
         */
        public ArrayList<RedPacketDetailsItemEntity> data;

        public int getSend_person_id() {
            return send_person_id;
        }

        public String getTitle() {
            return title;
        }

        public int getType() {
            return type;
        }

        public String getMoney() {
            return money;
        }

        public String getMemo() {
            return memo;
        }

        public ArrayList<RedPacketDetailsItemEntity> getData() {
            return data;
        }
    }

    /**
     * 收红包记录：总金额、收到个数、手气最佳个数，total 为总页数
     */
    public static class RedPacketGetRecordResult extends RequestBaseResult implements Serializable {
        public String money;
        /**
         * Spelled as it stands; the getter getRecevie_count keeps the same spelling.
         */
        public int recevie_count;
        public int max_count;
        /**
         * A page count, not an item count; the records of the current page are in data.
         */
        public int total;
        public ArrayList<RedPacketGetEntity> data;

        public int getRecevie_count() {
            return recevie_count;
        }

        public int getMax_count() {
            return max_count;
        }

        public ArrayList<RedPacketGetEntity> getData() {
            return data;
        }
    }

    /**
     * 发红包记录：总金额、发出个数，total 为总页数
     */
    public static class RedPacketSendRecordResult extends RequestBaseResult implements Serializable {
        public String money;
        public int send_num;
        /**
         * A page count, as in the received-record reply; send_num is the one that counts packets.
         */
        public int total;
        public ArrayList<RedPacketSendEntity> data;

        public int getSend_num() {
            return send_num;
        }

        public ArrayList<RedPacketSendEntity> getData() {
            return data;
        }
    }
}
