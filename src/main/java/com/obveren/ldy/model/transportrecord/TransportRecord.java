/*
 * Gson target for one page of finished transports, where status and msg wrap data holding
 * last_flag and the list. Each ListEntity is a slimmer row than OrderItem's open-transport entry.
 * It has no fee, send time, weight or volume, only id, code, type, status, receive time and order
 * count.
 */
package com.obveren.ldy.model.transportrecord;

import java.util.List;

/**
 * Answer of /order/completedlist: one page of finished transports.
 */
public class TransportRecord {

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
         * last_flag comes back with every page as a string and is only read as is, never parsed
         * here.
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
             * tId, type, status and orderNum are ints, so an absent key leaves 0 rather than null.
             */
            private int tId;
            private String tCode;
            private int type;
            private int status;
            private String receiveTime;
            private int orderNum;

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

            public String getReceiveTime() {
                return receiveTime;
            }

            public int getOrderNum() {
                return orderNum;
            }
        }
    }
}
