/*
 * Data holder for the signed-in driver. driverInfo carries the profile, status, audit state,
 * balance, score and car, alongside today's counts, the completion rate and the rankings.
 * DriverInfoManager stores it as Gson JSON, so the enum fields are saved and restored by constant
 * name. Only driverStatus can be changed after creation.
 */
package com.dalberix.huangjiayihao.library.common.bean;

/**
 * The signed-in driver with today's figures and rankings.
 */
public class DriverUserInfo {

    /**
     * Null in the empty instance that DriverInfoManager returns when nothing is saved.
     */
    private DriverInfo driverInfo;
    private int todayOrderCount;
    // Yuan
    private double todayBalance;
    // Percent, e.g. 87.5
    private double orderCompletionRate;
    private int serviceScoreRanking;
    private int orderCount;
    private int registerRanking;

    public DriverInfo getDriverInfo() {
        return driverInfo;
    }

    public int getTodayOrderCount() {
        return todayOrderCount;
    }

    public double getTodayBalance() {
        return todayBalance;
    }

    public double getOrderCompletionRate() {
        return orderCompletionRate;
    }

    public int getServiceScoreRanking() {
        return serviceScoreRanking;
    }

    public int getOrderCount() {
        return orderCount;
    }

    public int getRegisterRanking() {
        return registerRanking;
    }

    /**
     * Gson reads a name that matches no constant as null.
     */
    public enum DriverType {
        SpecialTrain, ChauffeurDrive
    }

    public enum AuditStatus {
        WaitingAudit, Passed, Reject, WaitPapply
    }

    /**
     * Keeps only the number of scores and their sum; no average is stored.
     */
    public static class ServiceScore {
        private int totalScoreCount;
        private double totalScoreValue;

        public int getTotalScoreCount() {
            return totalScoreCount;
        }

        public double getTotalScoreValue() {
            return totalScoreValue;
        }
    }

    public static class DriverInfo {
        private String name;
        private String phoneNumber;
        private String headPortraitImg;
        private DriverType driverType;
        private DriverStatus driverStatus;
        private AuditStatus auditStatus;
        // Yuan with two decimals, e.g. "128.50"
        private String balance;
        private ServiceScore serviceScore;
        private CarInfo carInfo;

        public String getName() {
            return name;
        }

        public String getPhoneNumber() {
            return phoneNumber;
        }

        public String getHeadPortraitImg() {
            return headPortraitImg;
        }

        public DriverType getDriverType() {
            return driverType;
        }

        public DriverStatus getDriverStatus() {
            return driverStatus;
        }

        /**
         * Changes this object in memory only; the saved copy changes when
         * DriverInfoManager.setDriverUserInfo is called with it.
         */
        public void setDriverStatus(DriverStatus driverStatus) {
            this.driverStatus = driverStatus;
        }

        public AuditStatus getAuditStatus() {
            return auditStatus;
        }

        public String getBalance() {
            return balance;
        }

        public ServiceScore getServiceScore() {
            return serviceScore;
        }

        public CarInfo getCarInfo() {
            return carInfo;
        }
    }
}
