/*
 * Gson target for the driver profile answer, with status and msg at the top and the profile in
 * data. Every profile field is a string, including the maximum weight and the four picture fields.
 * Any number or picture reference therefore arrives unparsed for the caller to convert. With no
 * setters, an instance is only ever filled by parsing.
 */
package com.obveren.ldy.model.personal;

/**
 * Answer of /capacity/info: the driver's profile.
 */
public class Personal {

    private int status;
    private String msg;
    /**
     * Null if the answer carries no data key. Gson leaves missing fields at their defaults, so
     * status would then read 0.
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
         * Each name must equal its JSON key, because Gson maps by field name; renaming any of
         * these silently leaves it null.
         */
        private String name;
        private String phone;
        private String carNum;
        private String driverType;
        private String carType;
        private String carInfo;
        /**
         * maxWeight is a string, so comparing it with a load weight needs a numeric parse first.
         */
        private String maxWeight;
        private String subCarNum;
        private String localArea;
        private String company;
        /**
         * The picture fields hold whatever string the server returns and are passed on untouched.
         */
        private String drivingLicencePic;
        private String driverLicencePic;
        private String cooPic;
        private String insurancePic;

        public String getName() {
            return name;
        }

        public String getPhone() {
            return phone;
        }

        public String getCarNum() {
            return carNum;
        }

        public String getDriverType() {
            return driverType;
        }

        public String getCarType() {
            return carType;
        }

        public String getCarInfo() {
            return carInfo;
        }

        public String getMaxWeight() {
            return maxWeight;
        }

        public String getSubCarNum() {
            return subCarNum;
        }

        public String getLocalArea() {
            return localArea;
        }

        public String getCompany() {
            return company;
        }

        public String getDrivingLicencePic() {
            return drivingLicencePic;
        }

        public String getDriverLicencePic() {
            return driverLicencePic;
        }

        public String getCooPic() {
            return cooPic;
        }

        public String getInsurancePic() {
            return insurancePic;
        }
    }
}
