/*
 * Mutable holder for the payment a game asks for, read when the fusion order is built.
 */
package com.welbelix.fusionsdk.entity;

/** 游戏调用pay时传入的支付参数 */
public class FsPayParams {

    /**
     * Every string starts empty, so a getter returns null only when it was explicitly set to null.
     */
    private String cpOrderId = ""; // 游戏订单号
    private String goodsId = ""; // 商品ID
    private String goodsName = ""; // 商品名称
    private String goodsDesc = ""; // 商品描述
    private String cpExt = ""; // 透传参数
    /**
     * Kept in fen; FusionPayManagament divides by 100.0, so 650 becomes an order amount of 6.5
     * yuan.
     */
    private long payMoneyLong; // 支付金额, 单位为分
    /**
     * Passed unchanged into the order info; it stays 10 unless the game sets another value.
     */
    private int exchangeGoldRate = 10; // 兑换比例

    public String getCpOrderId() {
        return cpOrderId;
    }

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getGoodsDesc() {
        return goodsDesc;
    }

    public void setGoodsDesc(String goodsDesc) {
        this.goodsDesc = goodsDesc;
    }

    public String getCpExt() {
        return cpExt;
    }

    public long getPayMoneyLong() {
        return payMoneyLong;
    }

    public void setPayMoneyLong(long payMoneyLong) {
        this.payMoneyLong = payMoneyLong;
    }

    public int getExchangeGoldRate() {
        return exchangeGoldRate;
    }

    public void setExchangeGoldRate(int exchangeGoldRate) {
        this.exchangeGoldRate = exchangeGoldRate;
    }
}
