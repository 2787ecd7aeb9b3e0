/*
 * Carries a game order between components as a Parcelable: two ids, an extra-parameters string and
 * an int pay type. CREATOR rebuilds an order through the Parcel constructor, which reads the
 * fields back in the same order that writeToParcel writes them: three strings, then the int.
 */
package com.torrora.android.sdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 订单信息: the game's order that GooglePlayActivity pays through Google Play.
 */
public class QGOrderInfo implements Parcelable {
    private String productOrderId;
    private String goodsId;
    private String extrasParams;
    /**
     * There is no getter for this field; it is set by changeType or read from a parcel, and leaves
     * the object only through writeToParcel.
     */
    private int payType;

    public QGOrderInfo() {
    }

    /**
     * Must read in exactly writeToParcel's order (productOrderId, goodsId, extrasParams, payType);
     * changing one side alone shifts every later field into the wrong slot.
     */
    protected QGOrderInfo(Parcel in) {
        productOrderId = in.readString();
        goodsId = in.readString();
        extrasParams = in.readString();
        payType = in.readInt();
    }

    public static final Creator<QGOrderInfo> CREATOR = new Creator<QGOrderInfo>() {
        @Override
        public QGOrderInfo createFromParcel(Parcel in) {
            return new QGOrderInfo(in);
        }

        @Override
        public QGOrderInfo[] newArray(int size) {
            return new QGOrderInfo[size];
        }
    };

    public String getProductOrderId() {
        return productOrderId;
    }

    public void setProductOrderId(String productOrderId) {
        this.productOrderId = productOrderId;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public String getExtrasParams() {
        return extrasParams;
    }

    public void setExtrasParams(String extrasParams) {
        this.extrasParams = extrasParams;
    }

    /**
     * 支付方式: 30 is Google Play.
     */
    public void changeType(int payType) {
        this.payType = payType;
    }

    @Override
    public int describeContents() {
        // 0 because the parcel holds only strings and an int, no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Keep this order in step with the Parcel constructor.
        dest.writeString(productOrderId);
        dest.writeString(goodsId);
        dest.writeString(extrasParams);
        dest.writeInt(payType);
    }
}
