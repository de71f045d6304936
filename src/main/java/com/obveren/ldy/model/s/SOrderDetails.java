/*
 * Gson target for one order's details, using the usual status, msg and data wrapper. data holds
 * the transport code, receipt and insurance settings, a sending block, a receiving block and two
 * lists. goods gives each item's packing, weight, volume and count. feeInfo is a list of name and
 * value pairs, so which fees appear is decided by the server rather than by fields here. Money and
 * measures stay strings, while counts and coded choices such as payType are ints.
 */
package com.obveren.ldy.model.s;

import java.util.List;

/**
 * Answer of /order/detail: one order of a transport.
 */
public class SOrderDetails {

    /**
     * status defaults to 0 when the key is missing, so a caller sees 0 rather than an error.
     */
    private int status;
    private String msg;
    private DataEntity data;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public DataEntity getData() {
        return data;
    }

    public static class DataEntity {

        private String transportCode;
        private String goodsNumber;
        /**
         * receiptCopies and deliveryNotification are ints; an absent key leaves 0,
         * indistinguishable from a sent 0.
         */
        private int receiptCopies;
        private int deliveryNotification;
        private String receiptNumber;
        /**
         * insureValue and insureRate are kept as strings as sent, so any premium arithmetic needs
         * both parsed first.
         */
        private String insureValue;
        private String insureRate;
        /**
         * payType is an int code whose meanings come from the server; nothing here maps it to
         * text.
         */
        private int payType;
        private String remark;
        /**
         * Gson fills this field only while its name, spelling included, matches the JSON key; the
         * same holds for receiveStieName.
         */
        private String sendStieName;
        private String sendPeople;
        private String sendPhone;
        private String sendAddr;
        private String sendTime;
        private String receiveStieName;
        private String receivePeople;
        private String receivePhone;
        private String receiveAddr;
        /**
         * goods and feeInfo are null, not empty, when the JSON omits them, so callers must check
         * before iterating.
         */
        private List<GoodsEntity> goods;
        private List<FeeInfoEntity> feeInfo;

        public String getTransportCode() {
            return transportCode;
        }

        public String getGoodsNumber() {
            return goodsNumber;
        }

        public int getReceiptCopies() {
            return receiptCopies;
        }

        public int getDeliveryNotification() {
            return deliveryNotification;
        }

        public String getReceiptNumber() {
            return receiptNumber;
        }

        public String getInsureValue() {
            return insureValue;
        }

        public String getInsureRate() {
            return insureRate;
        }

        public int getPayType() {
            return payType;
        }

        public String getRemark() {
            return remark;
        }

        public String getSendStieName() {
            return sendStieName;
        }

        public String getSendPeople() {
            return sendPeople;
        }

        public String getSendPhone() {
            return sendPhone;
        }

        public String getSendAddr() {
            return sendAddr;
        }

        public String getSendTime() {
            return sendTime;
        }

        public String getReceiveStieName() {
            return receiveStieName;
        }

        public String getReceivePeople() {
            return receivePeople;
        }

        public String getReceivePhone() {
            return receivePhone;
        }

        public String getReceiveAddr() {
            return receiveAddr;
        }

        public List<GoodsEntity> getGoods() {
            return goods;
        }

        public List<FeeInfoEntity> getFeeInfo() {
            return feeInfo;
        }

        /**
         * One goods line: weight and volume are strings and num is an int count defaulting to 0.
         */
        public static class GoodsEntity {

            private String name;
            private String packingName;
            private String weight;
            private String volume;
            private int num;

            public String getName() {
                return name;
            }

            public String getPackingName() {
                return packingName;
            }

            public String getWeight() {
                return weight;
            }

            public String getVolume() {
                return volume;
            }

            public int getNum() {
                return num;
            }
        }

        /**
         * One fee line as a name and value pair. The value is a string, so totals need parsing and
         * summing by the caller.
         */
        public static class FeeInfoEntity {

            private String name;
            private String value;

            public String getName() {
                return name;
            }

            public String getValue() {
                return value;
            }
        }
    }
}
