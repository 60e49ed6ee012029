/*
 * Holds one coupon record as plain mutable fields and lets Android pass it between components as a
 * Parcelable. Instances come either from the no-argument constructor plus setters, or from
 * CREATOR, which rebuilds one from a Parcel through the protected constructor. writeToParcel and
 * that constructor share one fixed sequence of eight ints, six doubles and five Strings, so the
 * two must always change together. Nothing here checks or computes values: amounts, counts and
 * codes are stored exactly as set.
 */
package com.evnovo.jxih.bean;

import android.os.Parcel;
import android.os.Parcelable;

//我的红包
public class MyRedBean implements Parcelable{

    /**
     * couponId : 1
     * conditionType : 1
     * couponType : 1
     * fullReduceNeed : 200.00
     * fullReduceValue : 20.00
     * directReduceValue : 20.00
     * discountType : 1
     * discountValue : 2.00
     * discountNeedNumber : 2
     * validStartTime : 2017.05.03
     * validEndDatetime : 2017.06.07
     * discountedPrices : 2.00
     * totalPrices : 0.00
     * couponDonationType : 1
     * receiveRecordId : dfasdfadf
     * couponOrtherBusinessType : 1
     * ruleType : 1
     * ruleImg : sda
     * skipUrl : sad
     */

    private int couponId;
    private int conditionType;
    private int couponType;
    private double fullReduceNeed;
    private double fullReduceValue;
    private double directReduceValue;
    private int discountType;
    private double discountValue;
    private int discountNeedNumber;
    /**
     * Validity dates are kept as text, for example 2017.05.03. This class neither parses nor
     * compares them, so a start after the end passes without error.
     */
    private String validStartTime;
    private String validEndDatetime;
    private double discountedPrices;
    private double totalPrices;
    private int couponDonationType;
    private String receiveRecordId;
    private int couponOrtherBusinessType;
    private int ruleType;
    private String ruleImg;
    private String skipUrl;
    /**
     * Leaves every int and double at 0 and every String null until setters run. writeToParcel
     * still accepts those nulls, because Parcel.writeString records null and readString returns it
     * as null.
     */
    public MyRedBean() {
    }

    /**
     * Reads values in exactly the order writeToParcel writes them: three ints, then three doubles,
     * and so on. A Parcel carries no field names, only values in sequence. Reading fullReduceNeed
     * before couponType, for example, would decode couponType's int as part of a double and
     * misalign every field after it.
     */
    protected MyRedBean(Parcel in) {
        couponId = in.readInt();
        conditionType = in.readInt();
        couponType = in.readInt();
        fullReduceNeed = in.readDouble();
        fullReduceValue = in.readDouble();
        directReduceValue = in.readDouble();
        discountType = in.readInt();
        discountValue = in.readDouble();
        discountNeedNumber = in.readInt();
        // A String written as null comes back null here, so getters such as getValidStartTime and
        // getSkipUrl may return null after a round trip.
        validStartTime = in.readString();
        validEndDatetime = in.readString();
        discountedPrices = in.readDouble();
        totalPrices = in.readDouble();
        couponDonationType = in.readInt();
        receiveRecordId = in.readString();
        couponOrtherBusinessType = in.readInt();
        ruleType = in.readInt();
        ruleImg = in.readString();
        skipUrl = in.readString();
    }

    /**
     * Android finds this public static final field by the name CREATOR when it rebuilds instances.
     * createFromParcel delegates to the protected constructor. newArray returns an array of the
     * requested length whose slots are all null.
     */
    public static final Creator<MyRedBean> CREATOR = new Creator<MyRedBean>() {
        @Override
        public MyRedBean createFromParcel(Parcel in) {
            return new MyRedBean(in);
        }

        @Override
        public MyRedBean[] newArray(int size) {
            return new MyRedBean[size];
        }
    };

    public int getCouponId() {
        return couponId;
    }

    public void setCouponId(int couponId) {
        this.couponId = couponId;
    }

    public int getConditionType() {
        return conditionType;
    }

    public void setConditionType(int conditionType) {
        this.conditionType = conditionType;
    }

    public int getCouponType() {
        return couponType;
    }

    public void setCouponType(int couponType) {
        this.couponType = couponType;
    }

    public double getFullReduceNeed() {
        return fullReduceNeed;
    }

    public void setFullReduceNeed(double fullReduceNeed) {
        this.fullReduceNeed = fullReduceNeed;
    }

    public double getFullReduceValue() {
        return fullReduceValue;
    }

    public void setFullReduceValue(double fullReduceValue) {
        this.fullReduceValue = fullReduceValue;
    }

    public double getDirectReduceValue() {
        return directReduceValue;
    }

    public void setDirectReduceValue(double directReduceValue) {
        this.directReduceValue = directReduceValue;
    }

    public int getDiscountType() {
        return discountType;
    }

    public void setDiscountType(int discountType) {
        this.discountType = discountType;
    }

    public double getDiscountValue() {
        return discountValue;
    }

    public void setDiscountValue(double discountValue) {
        this.discountValue = discountValue;
    }

    public int getDiscountNeedNumber() {
        return discountNeedNumber;
    }

    public void setDiscountNeedNumber(int discountNeedNumber) {
        this.discountNeedNumber = discountNeedNumber;
    }

    public String getValidStartTime() {
        return validStartTime;
    }

    public void setValidStartTime(String validStartTime) {
        this.validStartTime = validStartTime;
    }

    public String getValidEndDatetime() {
        return validEndDatetime;
    }

    public void setValidEndDatetime(String validEndDatetime) {
        this.validEndDatetime = validEndDatetime;
    }

    public double getDiscountedPrices() {
        return discountedPrices;
    }

    public void setDiscountedPrices(double discountedPrices) {
        this.discountedPrices = discountedPrices;
    }

    public double getTotalPrices() {
        return totalPrices;
    }

    public void setTotalPrices(double totalPrices) {
        this.totalPrices = totalPrices;
    }

    public int getCouponDonationType() {
        return couponDonationType;
    }

    public void setCouponDonationType(int couponDonationType) {
        this.couponDonationType = couponDonationType;
    }

    public String getReceiveRecordId() {
        return receiveRecordId;
    }

    public void setReceiveRecordId(String receiveRecordId) {
        this.receiveRecordId = receiveRecordId;
    }

    public int getCouponOrtherBusinessType() {
        return couponOrtherBusinessType;
    }

    public void setCouponOrtherBusinessType(int couponOrtherBusinessType) {
        this.couponOrtherBusinessType = couponOrtherBusinessType;
    }

    public int getRuleType() {
        return ruleType;
    }

    public void setRuleType(int ruleType) {
        this.ruleType = ruleType;
    }

    public String getRuleImg() {
        return ruleImg;
    }

    public void setRuleImg(String ruleImg) {
        this.ruleImg = ruleImg;
    }

    public String getSkipUrl() {
        return skipUrl;
    }

    public void setSkipUrl(String skipUrl) {
        this.skipUrl = skipUrl;
    }

    /**
     * Returns 0 because no field holds a file descriptor, so no special-content flag is reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes all 19 fields in declaration order and never consults flags. Any field added to the
     * class must be written here and read at the same position in the Parcel constructor, or the
     * receiving side rebuilds shifted values.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(couponId);
        dest.writeInt(conditionType);
        dest.writeInt(couponType);
        dest.writeDouble(fullReduceNeed);
        dest.writeDouble(fullReduceValue);
        dest.writeDouble(directReduceValue);
        dest.writeInt(discountType);
        dest.writeDouble(discountValue);
        dest.writeInt(discountNeedNumber);
        dest.writeString(validStartTime);
        dest.writeString(validEndDatetime);
        dest.writeDouble(discountedPrices);
        dest.writeDouble(totalPrices);
        // couponDonationType through skipUrl end the sequence. A new value appended after skipUrl
        // on both sides leaves the positions of existing values unchanged.
        dest.writeInt(couponDonationType);
        dest.writeString(receiveRecordId);
        dest.writeInt(couponOrtherBusinessType);
        dest.writeInt(ruleType);
        dest.writeString(ruleImg);
        dest.writeString(skipUrl);
    }
}
