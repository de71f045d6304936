/*
 * Gson target for the detail of a pick-up or delivery transport that covers several orders. data
 * carries the transport code, seals, a single total fee, a remark and the sending side. orderList
 * holds one entry per order with its own addr, people, phone, price, time and goods. There is no
 * receiving block at the top level, because each order carries its own contact fields instead.
 */
package com.obveren.ldy.model.tipei;

import java.util.List;

/**
 * Answer of /order/transportDetail for a pick-up or delivery transport (types 2, 3).
 */
public class TiPeiDetails {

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

        /**
         * Field names must match the JSON keys exactly, sendStieName included, or Gson leaves them
         * null.
         */
        private String transportCode;
        private String seals;
        /**
         * feeTotal is one string total, not the name and value feeInfo list used by the trunk line
         * and direct answers.
         */
        private String feeTotal;
        private String remark;
        private String sendStieName;
        private String sendPeople;
        private String sendPhone;
        private String sendAddr;
        private String sendTime;
        /**
         * orderList is null, not empty, when the key is missing from the JSON.
         */
        private List<OrderListEntity> orderList;

        public String getTransportCode() {
            return transportCode;
        }

        public String getSeals() {
            return seals;
        }

        public String getFeeTotal() {
            return feeTotal;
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

        public List<OrderListEntity> getOrderList() {
            return orderList;
        }

        public static class OrderListEntity {

            private int orderId;
            private String orderCode;
            /**
             * orderStatus is a per-order int code, separate from the transport's own status; its
             * values come from the server.
             */
            private int orderStatus;
            private String addr;
            private String people;
            private String phone;
            /**
             * price and time are strings as sent, so sorting or summing them needs a parse first.
             */
            private String price;
            private String time;
            private List<GoodsEntity> goods;

            public int getOrderId() {
                return orderId;
            }

            public String getOrderCode() {
                return orderCode;
            }

            public int getOrderStatus() {
                return orderStatus;
            }

            public String getAddr() {
                return addr;
            }

            public String getPeople() {
                return people;
            }

            public String getPhone() {
                return phone;
            }

            public String getPrice() {
                return price;
            }

            public String getTime() {
                return time;
            }

            public List<GoodsEntity> getGoods() {
                return goods;
            }

            /**
             * These goods carry only name, packing and count; weight and volume exist only in the
             * SOrderDetails and ZhiFa goods.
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
    }
}
