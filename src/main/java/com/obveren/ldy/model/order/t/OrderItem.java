/*
 * Gson target for the open-transport list. The outer status and msg wrap a data page holding
 * last_flag and the list of transports. Each ListEntity is one transport with int id, type, status
 * and order count. Fee, times, weight and volume stay strings as the server sends them. Instances
 * have no setters and are only filled by parsing and read through getters.
 */
package com.obveren.ldy.model.order.t;

import java.util.List;

/**
 * Answer of /order/uncompletedlist: one page of the driver's open transports.
 */
public class OrderItem {

    /**
     * An int key missing from the JSON leaves 0 here, which cannot be told apart from a real 0.
     */
    private int status;
    private String msg;
    /**
     * Null when the JSON has no data key, because Gson leaves missing fields at their defaults.
     */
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
         * last_flag arrives with each page as a string and is never parsed or interpreted in this
         * class.
         */
        private String last_flag;
        private List<ListEntity> list;

        public String getLast_flag() {
            return last_flag;
        }

        public List<ListEntity> getList() {
            return list;
        }

        public static class ListEntity {

            /**
             * Field names must equal the JSON keys, tId and tCode included, because Gson matches
             * by name; renaming one leaves it unfilled.
             */
            private int tId;
            private String tCode;
            private int type;
            private int status;
            private String fee;
            private String receiveTime;
            private String sendTime;
            private int orderNum;
            /**
             * weight and volume are strings, so any sum or comparison across transports needs an
             * explicit parse first.
             */
            private String weight;
            private String volume;

            public int getTId() {
                return tId;
            }

            public String getTCode() {
                return tCode;
            }

            public int getType() {
                return type;
            }

            public int getStatus() {
                return status;
            }

            public String getFee() {
                return fee;
            }

            public String getReceiveTime() {
                return receiveTime;
            }

            public String getSendTime() {
                return sendTime;
            }

            public int getOrderNum() {
                return orderNum;
            }

            public String getWeight() {
                return weight;
            }

            public String getVolume() {
                return volume;
            }
        }
    }
}
