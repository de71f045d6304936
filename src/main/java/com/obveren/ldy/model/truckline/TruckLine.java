/*
 * Gson target for a trunk line transport detail. data has both sending and receiving sides, a
 * receive time, seals, a pay type, the orders carried and the fee lines. Each order here is
 * reduced to its id, code and goods. Per-order contact and price appear only in the pick-up and
 * delivery answer. Fees come as name and value pairs in feeInfo.
 */
package com.obveren.ldy.model.truckline;

import java.util.List;

/**
 * Answer of /order/transportDetail for a trunk line transport (type 4).
 */
public class TruckLine {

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
        /**
         * seals is a single string as sent; any split into separate seals is left to the caller.
         */
        private String seals;
        /**
         * payType is an int code; a missing key also yields 0.
         */
        private int payType;
        private String remark;
        private String sendStieName;
        private String sendPeople;
        private String sendPhone;
        private String sendAddr;
        private String sendTime;
        private String receiveStieName;
        private String receivePeople;
        private String receivePhone;
        private String receiveAddr;
        private String receiveTime;
        /**
         * orderList and feeInfo are null when absent from the JSON, so check them before looping.
         */
        private List<OrderListEntity> orderList;
        private List<FeeInfoEntity> feeInfo;

        public String getTransportCode() {
            return transportCode;
        }

        public String getSeals() {
            return seals;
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

        public String getReceiveTime() {
            return receiveTime;
        }

        public List<OrderListEntity> getOrderList() {
            return orderList;
        }

        public List<FeeInfoEntity> getFeeInfo() {
            return feeInfo;
        }

        /**
         * A slim order entry carrying only id, code and goods, with no status, address or price.
         */
        public static class OrderListEntity {

            private int orderId;
            private String orderCode;
            private List<GoodsEntity> goods;

            public int getOrderId() {
                return orderId;
            }

            public String getOrderCode() {
                return orderCode;
            }

            public List<GoodsEntity> getGoods() {
                return goods;
            }

            /**
             * Goods of one order: name, packing and count, with no weight or volume.
             */
            public static class GoodsEntity {

                private String name;
                private String packingName;
                private int num;

                public String getName() {
                    return name;
                }

                public String getPackingName() {
                    return packingName;
                }

                public int getNum() {
                    return num;
                }
            }
        }

        /**
         * One fee line whose value is a string, so totals need parsing first.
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
