/*
 * Models a page of driver orders as a total count plus a list of Order entries. Each Order holds
 * one trip's customer, addresses, coordinates, times, amounts, and enum-typed car type, order type
 * and status. An Order can be carried in Android Parcels: writeToParcel writes every field in a
 * fixed sequence, the Parcel constructor reads them back in that same sequence, and CREATOR lets
 * the framework call that constructor. Enums travel as ordinals, with -1 standing for null, and
 * the boolean travels as one byte.
 */
package com.dalberix.huangjiayihao.driver.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalberix.huangjiayihao.library.common.bean.CarType;
import com.dalberix.huangjiayihao.library.common.bean.DriveOrderState;
import com.dalberix.huangjiayihao.library.common.bean.DriverOrderType;

import java.util.List;

/**
 * 司机端订单列表实体类
 */
public class OrderOnGoing {

    /**
     * Set independently of items, so it need not equal items.size().
     */
    private int totalCount;
    /**
     * Null until setItems is called. The getter returns the stored list, and only Order (not this
     * outer class) is Parcelable.
     */
    private List<Order> items;

    public List<Order> getItems() {
        return items;
    }

    public void setItems(List<Order> items) {
        this.items = items;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    /**
     * Parcelable, so an order can be put in an Intent or Bundle and rebuilt on the receiving side
     * through CREATOR. When adding a field, add it to writeToParcel and to the Parcel constructor
     * at the same position.
     */
    public static class Order implements Parcelable{
        private String cancelGrounds;
        private CarType carType;
        private boolean customerIsUser;
        private String customerName;
        private String customerPhoneNumber;
        private String driverId;
        /**
         * Distance, times and amounts are held as text, so this class does no parsing or rounding
         * on them. Unlike OrderPriceResult, lowSpeedTime here is a String.
         */
        private String drivingDistance;
        private String endAddress;
        private String endDateTime;
        private double endDimension;
        private double endLongitude;
        private String estimateAmount;
        private int id;
        private String lowSpeedTime;
        private String orderNo;
        private DriverOrderType orderType;
        private String payBy;
        private String remark;
        private String reservationDataTime;
        private String settlementAmount;
        private String startAddress;
        private String startDateTime;
        private double startDimension;
        private DriveOrderState orderStatus;
        private double startLongitude;
        private int userId;

        public String getCancelGrounds() {
            return cancelGrounds;
        }

        public void setCancelGrounds(String cancelGrounds) {
            this.cancelGrounds = cancelGrounds;
        }

        public CarType getCarType() {
            return carType;
        }

        public void setCarType(CarType carType) {
            this.carType = carType;
        }

        public boolean isCustomerIsUser() {
            return customerIsUser;
        }

        public void setCustomerIsUser(boolean customerIsUser) {
            this.customerIsUser = customerIsUser;
        }

        public String getCustomerName() {
            return customerName;
        }

        public void setCustomerName(String customerName) {
            this.customerName = customerName;
        }

        public String getCustomerPhoneNumber() {
            return customerPhoneNumber;
        }

        public void setCustomerPhoneNumber(String customerPhoneNumber) {
            this.customerPhoneNumber = customerPhoneNumber;
        }

        public String getDriverId() {
            return driverId;
        }

        public void setDriverId(String driverId) {
            this.driverId = driverId;
        }

        public String getDrivingDistance() {
            return drivingDistance;
        }

        public void setDrivingDistance(String drivingDistance) {
            this.drivingDistance = drivingDistance;
        }

        public String getEndAddress() {
            return endAddress;
        }

        public void setEndAddress(String endAddress) {
            this.endAddress = endAddress;
        }

        public String getEndDateTime() {
            return endDateTime;
        }

        public void setEndDateTime(String endDateTime) {
            this.endDateTime = endDateTime;
        }

        public double getEndDimension() {
            return endDimension;
        }

        public void setEndDimension(double endDimension) {
            this.endDimension = endDimension;
        }

        public double getEndLongitude() {
            return endLongitude;
        }

        public void setEndLongitude(double endLongitude) {
            this.endLongitude = endLongitude;
        }

        public String getEstimateAmount() {
            return estimateAmount;
        }

        public void setEstimateAmount(String estimateAmount) {
            this.estimateAmount = estimateAmount;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getLowSpeedTime() {
            return lowSpeedTime;
        }

        public void setLowSpeedTime(String lowSpeedTime) {
            this.lowSpeedTime = lowSpeedTime;
        }

        public String getOrderNo() {
            return orderNo;
        }

        public void setOrderNo(String orderNo) {
            this.orderNo = orderNo;
        }

        public DriverOrderType getOrderType() {
            return orderType;
        }

        public void setOrderType(DriverOrderType orderType) {
            this.orderType = orderType;
        }

        public String getPayBy() {
            return payBy;
        }

        public void setPayBy(String payBy) {
            this.payBy = payBy;
        }

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public String getReservationDataTime() {
            return reservationDataTime;
        }

        public void setReservationDataTime(String reservationDataTime) {
            this.reservationDataTime = reservationDataTime;
        }

        public String getSettlementAmount() {
            return settlementAmount;
        }

        public void setSettlementAmount(String settlementAmount) {
            this.settlementAmount = settlementAmount;
        }

        public String getStartAddress() {
            return startAddress;
        }

        public void setStartAddress(String startAddress) {
            this.startAddress = startAddress;
        }

        public String getStartDateTime() {
            return startDateTime;
        }

        public void setStartDateTime(String startDateTime) {
            this.startDateTime = startDateTime;
        }

        public double getStartDimension() {
            return startDimension;
        }

        public void setStartDimension(double startDimension) {
            this.startDimension = startDimension;
        }

        public DriveOrderState getOrderStatus() {
            return orderStatus;
        }

        public void setOrderStatus(DriveOrderState orderStatus) {
            this.orderStatus = orderStatus;
        }

        public double getStartLongitude() {
            return startLongitude;
        }

        public void setStartLongitude(double startLongitude) {
            this.startLongitude = startLongitude;
        }

        public int getUserId() {
            return userId;
        }

        public void setUserId(int userId) {
            this.userId = userId;
        }

        /**
         * Returning 0 tells the framework that the parcel holds no file descriptors.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.orderNo);
            dest.writeString(this.customerName);
            dest.writeString(this.customerPhoneNumber);
            dest.writeString(this.remark);
            dest.writeString(this.cancelGrounds);
            dest.writeString(this.drivingDistance);
            dest.writeString(this.lowSpeedTime);
            dest.writeString(this.settlementAmount);
            dest.writeString(this.estimateAmount);
            dest.writeString(this.payBy);
            dest.writeString(this.startAddress);
            dest.writeString(this.reservationDataTime);
            dest.writeString(this.startDateTime);
            dest.writeString(this.endAddress);
            dest.writeDouble(this.endLongitude);
            dest.writeDouble(this.endDimension);
            dest.writeString(this.endDateTime);
            dest.writeString(this.driverId);
            // Writes the enum's position in CarType.values(), or -1 for null. For example, the
            // third constant is written as 2. Reordering or inserting constants changes which
            // constant an ordinal maps to.
            dest.writeInt(this.carType == null ? -1 : this.carType.ordinal());
            dest.writeDouble(this.startLongitude);
            dest.writeDouble(this.startDimension);
            dest.writeInt(this.orderType == null ? -1 : this.orderType.ordinal());
            dest.writeInt(this.orderStatus == null ? -1 : this.orderStatus.ordinal());
            dest.writeInt(this.userId);
            dest.writeInt(this.id);
            // Parcel has no boolean write here, so true goes out as 1 and false as 0.
            dest.writeByte(this.customerIsUser ? (byte) 1 : (byte) 0);
        }

        /**
         * Fields start at null, 0, 0.0 or false until the setters fill them.
         */
        public Order() {
        }

        /**
         * Reads fields in exactly the writeToParcel sequence. If one read is out of step, every
         * later value shifts. For example, reading endDimension before endLongitude would silently
         * swap them, and mixing a string read with a double read corrupts the rest.
         */
        protected Order(Parcel in) {
            this.orderNo = in.readString();
            this.customerName = in.readString();
            this.customerPhoneNumber = in.readString();
            this.remark = in.readString();
            this.cancelGrounds = in.readString();
            this.drivingDistance = in.readString();
            this.lowSpeedTime = in.readString();
            this.settlementAmount = in.readString();
            this.estimateAmount = in.readString();
            this.payBy = in.readString();
            this.startAddress = in.readString();
            this.reservationDataTime = in.readString();
            this.startDateTime = in.readString();
            this.endAddress = in.readString();
            this.endLongitude = in.readDouble();
            this.endDimension = in.readDouble();
            this.endDateTime = in.readString();
            this.driverId = in.readString();
            // -1 becomes null, and any other value indexes CarType.values(). A value outside that
            // range throws ArrayIndexOutOfBoundsException. The same scheme follows for order type
            // and status.
            int tmpCarType = in.readInt();
            this.carType = tmpCarType == -1 ? null : CarType.values()[tmpCarType];
            this.startLongitude = in.readDouble();
            this.startDimension = in.readDouble();
            int tmpOrderType = in.readInt();
            this.orderType = tmpOrderType == -1 ? null : DriverOrderType.values()[tmpOrderType];
            int tmpOrderStatus = in.readInt();
            this.orderStatus = tmpOrderStatus == -1 ? null : DriveOrderState.values()[tmpOrderStatus];
            this.userId = in.readInt();
            this.id = in.readInt();
            // Any nonzero byte reads as true, so the 1 or 0 written above maps back exactly.
            this.customerIsUser = in.readByte() != 0;
        }

        /**
         * The framework finds this field by name, so it has to stay public, static and named
         * CREATOR.
         */
        public static final Creator<Order> CREATOR = new Creator<Order>() {
            @Override
            public Order createFromParcel(Parcel source) {
                return new Order(source);
            }

            @Override
            public Order[] newArray(int size) {
                // Used by the framework when it unparcels an Order array. It returns an array of
                // nulls of the requested length.
                return new Order[size];
            }
        };
    }
}
