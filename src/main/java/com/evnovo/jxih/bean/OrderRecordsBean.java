/*
 * Holds one order line as plain mutable fields (identifiers, amounts, status codes and date
 * strings) and passes it between Android components as a Parcelable. Instances come either from
 * the no-argument constructor plus setters, or from CREATOR, which rebuilds one from a Parcel
 * through the protected constructor. writeToParcel and that constructor walk the same 33 fields in
 * declaration order, 17 Strings, 5 ints and 11 doubles interleaved, so a change to one must be
 * mirrored in the other. No method derives one amount from another: totals, profit and freight are
 * stored as given.
 */
package com.evnovo.jxih.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class OrderRecordsBean implements Parcelable {
    /**
     * recordNo : 订单记录表编号
     * specsNo : 所属规格
     * orderNo : 订单编号
     * supplierNo : 供应商
     * productNo : 商品貌
     * orderStatus : 订单状态
     * amtPrice : 订购价格
     * amtPay : 实际支付
     * amtSale : 原销售价
     * amtAgency : 代售价
     * storeNo : 代售者门店
     * num : 购买数量
     * desc : 规格说明
     * productImgUrl : 商品图片 url
     * datDelivery : 2016-08-01 10:16:08 发货时间
     * expressOrg : 快递公司
     * expressNo : 快递单号
     * ownFeat : 商品属性
     * ownFeatStr : 1蓝色;2XL;
     * productTitle : 商品名
     * "editPrice" : 买家一口价：0元,//减去优惠券的金额
     * "couponAmount" : 优惠券类型：0免费折扣，1包邮优惠券，2满额减优惠券, //直减券代表直降的金额冲减
     * cancelType : 取消类型 1订单超时取消 2用户手动取消
     * cancelReason : 取消原因
     * datFinish : 2016-08-01 10:16:08 完成日期
     * datOrder : 2016-08-01 10:16:08 下单时间
     * commentStatus : 评价状态，0未评价，1已评价
     */

    private String recordNo;
    private String specsNo;
    private String orderNo;
    private String supplierNo;
    /**
     * orderStatus is kept as a bare int code. This class attaches no meaning to it and accepts any
     * value.
     */
    private int orderStatus;
    private double amtPrice;
    private double amtPay;
    private double amtSale;
    private double amtAgency;
    /**
     * amtUnit, like the other amounts, is stored and passed through unchanged. Nothing here ties
     * it to num or amtPrice, so a caller that needs unit price times quantity must compute it
     * itself.
     */
    private double amtUnit;
    private double editPrice;
    private double couponAmount;
    private String storeNo;
    /**
     * num is the purchase count as given. Zero or negative values are neither rejected nor
     * corrected.
     */
    private int num;
    private String desc;
    private String productImgUrl;
    /**
     * Date fields such as datDelivery, datFinish and datOrder stay text in the 2016-08-01 10:16:08
     * form. Nothing parses them, so an empty or null value simply passes through.
     */
    private String datDelivery;
    private String expressOrg;
    private String expressNo;
    private String ownFeat;
    private String ownFeatStr;
    private String productTitle;
    private int cancelType;
    private String cancelReason;
    private String datFinish;
    private String datOrder;
    private String productNo;
    /**
     * commentStatus and changePriceStatus are raw int codes. Both stay 0 when the bean is built
     * empty and no setter runs.
     */
    private int commentStatus;
    private int changePriceStatus;
    /**
     * perOrderProfit, freightPrice, productTotalPrice and amtPayTotal come last in the Parcel
     * sequence, after the two status ints, in this declared order.
     */
    private double perOrderProfit;
    private double freightPrice;
    private double productTotalPrice;
    private double amtPayTotal;

    /**
     * Leaves all 33 fields at their defaults: 0, 0.0 or null. Because Parcel.writeString accepts
     * null, a partly filled bean still round-trips, and the unset Strings come back null.
     */
    public OrderRecordsBean() {
    }

    /**
     * Reads in the exact sequence writeToParcel writes. The getters are grouped differently from
     * the fields, with amtUnit, editPrice and couponAmount first, but the Parcel order follows the
     * field declarations, so follow the field list when adding a value. For example, a bean with
     * orderStatus 2 and amtPrice 9.5 writes four Strings, then int 2, then double 9.5. Reading
     * orderStatus with readDouble instead would consume bytes of amtPrice and misalign every later
     * field.
     */
    protected OrderRecordsBean(Parcel in) {
        recordNo = in.readString();
        specsNo = in.readString();
        orderNo = in.readString();
        supplierNo = in.readString();
        orderStatus = in.readInt();
        amtPrice = in.readDouble();
        amtPay = in.readDouble();
        amtSale = in.readDouble();
        amtAgency = in.readDouble();
        amtUnit = in.readDouble();
        editPrice = in.readDouble();
        couponAmount = in.readDouble();
        storeNo = in.readString();
        // num is read between storeNo and desc, matching its declared position. Moving it in one
        // method but not the other shifts desc and every String after it.
        num = in.readInt();
        desc = in.readString();
        productImgUrl = in.readString();
        datDelivery = in.readString();
        expressOrg = in.readString();
        expressNo = in.readString();
        ownFeat = in.readString();
        ownFeatStr = in.readString();
        productTitle = in.readString();
        cancelType = in.readInt();
        cancelReason = in.readString();
        datFinish = in.readString();
        datOrder = in.readString();
        // productNo is declared after datOrder, so it is read here and not next to the other
        // identifiers at the top.
        productNo = in.readString();
        commentStatus = in.readInt();
        changePriceStatus = in.readInt();
        perOrderProfit = in.readDouble();
        freightPrice = in.readDouble();
        productTotalPrice = in.readDouble();
        amtPayTotal = in.readDouble();
    }

    /**
     * Android locates this public static final field by the name CREATOR to rebuild instances.
     * createFromParcel delegates to the protected constructor. newArray returns an array of the
     * requested size whose slots are all null.
     */
    public static final Creator<OrderRecordsBean> CREATOR = new Creator<OrderRecordsBean>() {
        @Override
        public OrderRecordsBean createFromParcel(Parcel in) {
            return new OrderRecordsBean(in);
        }

        @Override
        public OrderRecordsBean[] newArray(int size) {
            return new OrderRecordsBean[size];
        }
    };

    public double getAmtUnit() {
        return amtUnit;
    }

    public void setAmtUnit(double amtUnit) {
        this.amtUnit = amtUnit;
    }

    public double getEditPrice() {
        return editPrice;
    }

    public void setEditPrice(double editPrice) {
        this.editPrice = editPrice;
    }

    public double getCouponAmount() {
        return couponAmount;
    }

    public void setCouponAmount(double couponAmount) {
        this.couponAmount = couponAmount;
    }

    public double getAmtAgency() {
        return amtAgency;
    }

    public void setAmtAgency(double amtAgency) {
        this.amtAgency = amtAgency;
    }

    public String getRecordNo() {
        return recordNo;
    }

    public void setRecordNo(String recordNo) {
        this.recordNo = recordNo;
    }

    public String getSpecsNo() {
        return specsNo;
    }

    public void setSpecsNo(String specsNo) {
        this.specsNo = specsNo;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getSupplierNo() {
        return supplierNo;
    }

    public void setSupplierNo(String supplierNo) {
        this.supplierNo = supplierNo;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }

    public double getAmtPrice() {
        return amtPrice;
    }

    public void setAmtPrice(double amtPrice) {
        this.amtPrice = amtPrice;
    }

    public double getAmtPay() {
        return amtPay;
    }

    public void setAmtPay(double amtPay) {
        this.amtPay = amtPay;
    }

    public double getAmtSale() {
        return amtSale;
    }

    public void setAmtSale(double amtSale) {
        this.amtSale = amtSale;
    }

    public String getStoreNo() {
        return storeNo;
    }

    public void setStoreNo(String storeNo) {
        this.storeNo = storeNo;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getProductImgUrl() {
        return productImgUrl;
    }

    public void setProductImgUrl(String productImgUrl) {
        this.productImgUrl = productImgUrl;
    }

    public String getDatDelivery() {
        return datDelivery;
    }

    public void setDatDelivery(String datDelivery) {
        this.datDelivery = datDelivery;
    }

    public String getExpressOrg() {
        return expressOrg;
    }

    public void setExpressOrg(String expressOrg) {
        this.expressOrg = expressOrg;
    }

    public String getExpressNo() {
        return expressNo;
    }

    public void setExpressNo(String expressNo) {
        this.expressNo = expressNo;
    }

    public String getOwnFeat() {
        return ownFeat;
    }

    public void setOwnFeat(String ownFeat) {
        this.ownFeat = ownFeat;
    }

    public String getOwnFeatStr() {
        return ownFeatStr;
    }

    public void setOwnFeatStr(String ownFeatStr) {
        this.ownFeatStr = ownFeatStr;
    }

    public String getProductTitle() {
        return productTitle;
    }

    public void setProductTitle(String productTitle) {
        this.productTitle = productTitle;
    }

    public int getCancelType() {
        return cancelType;
    }

    public void setCancelType(int cancelType) {
        this.cancelType = cancelType;
    }

    public String getCancelReason() {
        return cancelReason;
    }

    public void setCancelReason(String cancelReason) {
        this.cancelReason = cancelReason;
    }

    public String getDatFinish() {
        return datFinish;
    }

    public void setDatFinish(String datFinish) {
        this.datFinish = datFinish;
    }

    public String getDatOrder() {
        return datOrder;
    }

    public void setDatOrder(String datOrder) {
        this.datOrder = datOrder;
    }

    public String getProductNo() {
        return productNo;
    }

    public void setProductNo(String productNo) {
        this.productNo = productNo;
    }

    public int getCommentStatus() {
        return commentStatus;
    }

    public void setCommentStatus(int commentStatus) {
        this.commentStatus = commentStatus;
    }

    public int getChangePriceStatus() {
        return changePriceStatus;
    }

    public void setChangePriceStatus(int changePriceStatus) {
        this.changePriceStatus = changePriceStatus;
    }

    public double getPerOrderProfit() {
        return perOrderProfit;
    }

    public void setPerOrderProfit(double perOrderProfit) {
        this.perOrderProfit = perOrderProfit;
    }

    public double getFreightPrice() {
        return freightPrice;
    }

    public void setFreightPrice(double freightPrice) {
        this.freightPrice = freightPrice;
    }

    public double getProductTotalPrice() {
        return productTotalPrice;
    }

    public void setProductTotalPrice(double productTotalPrice) {
        this.productTotalPrice = productTotalPrice;
    }

    public double getAmtPayTotal() {
        return amtPayTotal;
    }

    public void setAmtPayTotal(double amtPayTotal) {
        this.amtPayTotal = amtPayTotal;
    }

    /**
     * Returns 0 because no field holds a file descriptor, so the Parcel carries no special-content
     * flag.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes every field once, in declaration order. flags is never read, so the output is
     * identical whether or not the object is being written as a return value.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(recordNo);
        dest.writeString(specsNo);
        dest.writeString(orderNo);
        dest.writeString(supplierNo);
        dest.writeInt(orderStatus);
        dest.writeDouble(amtPrice);
        dest.writeDouble(amtPay);
        dest.writeDouble(amtSale);
        dest.writeDouble(amtAgency);
        dest.writeDouble(amtUnit);
        dest.writeDouble(editPrice);
        dest.writeDouble(couponAmount);
        dest.writeString(storeNo);
        dest.writeInt(num);
        dest.writeString(desc);
        dest.writeString(productImgUrl);
        dest.writeString(datDelivery);
        dest.writeString(expressOrg);
        dest.writeString(expressNo);
        dest.writeString(ownFeat);
        dest.writeString(ownFeatStr);
        dest.writeString(productTitle);
        dest.writeInt(cancelType);
        dest.writeString(cancelReason);
        dest.writeString(datFinish);
        dest.writeString(datOrder);
        dest.writeString(productNo);
        dest.writeInt(commentStatus);
        dest.writeInt(changePriceStatus);
        // These four doubles are the last values in the Parcel. A new field appended after
        // amtPayTotal, in both this method and the Parcel constructor, keeps every earlier
        // position intact.
        dest.writeDouble(perOrderProfit);
        dest.writeDouble(freightPrice);
        dest.writeDouble(productTotalPrice);
        dest.writeDouble(amtPayTotal);
    }
}
