package com.welbelix.fusionsdk.entity;

import com.welbelix.fusionsdk.util.MoneyUtil;

import java.io.Serializable;

/**
 *  在此类下用于对支付订单信息的封装 
 */
public class FsOrderInfo implements Serializable {
	/**
	 * Changing this value breaks deserialization of instances serialized earlier.
	 */
	private static final long serialVersionUID = 1L;
	
	private double payMoney;// 支付金额，单位为元
	private String goodsName;// 商品名称
	private String goodsDesc;// 商品描述
	/**
	 * goodsName and goodsDesc have no default, so they stay null after the no-arg constructor.
	 */
	private String goodsId = "";// 商品ID
	private int goodsCount = 1;// 商品数量 默认为1
	private String fsBillNo = "";// cp订单号码
	 private String fsNotifyUrl="";// 游戏订单的异步通知接口
	private int payType = 0;// 充值方式 , 默认传 0支付宝 为 1 , 是聚合支付
	private String cpExt = "";// 该参数在订单通知中回传,默认为空
	private int isSandbox = 0;// 是否为沙盒模式,默认传 0 关闭 , 是沙盒
	private int exchangeGoldRate = 10;// e币兑换比例
	private String privateKey = "";// 暂不做处理（聚合平台没有用到此参数）

	
	public FsOrderInfo() {
		super();
	}
	
	/**
	 * usBillNo and usNotifyUrl fill fsBillNo and fsNotifyUrl. payType comes last, after
	 * privateKey, so check the argument order when calling.
	 */
	public FsOrderInfo(double payMoney, String goodsName, String goodsDesc,
			String goodsId, int goodsCount, String usBillNo,
			String usNotifyUrl, String cpExt, int isSandbox,
			int exchangeGoldRate, String privateKey, int payType) {
		this.payMoney = payMoney;
		this.goodsName = goodsName;
		this.goodsDesc = goodsDesc;
		this.goodsId = goodsId;
		this.goodsCount = goodsCount;
		this.fsBillNo = usBillNo;
		this.fsNotifyUrl = usNotifyUrl;
		this.cpExt = cpExt;
		this.isSandbox = isSandbox;
		this.exchangeGoldRate = exchangeGoldRate;
		this.privateKey = privateKey;
		this.payType = payType;
	}

	/**
	 * 获取支付方式
	 * @return : 1为聚合支付
	 */
	public int getPayType() {
		return payType;
	}
	/**
	 * 设置支付方式
	 * @param payType : 默认传 0支付宝 为 1 , 是聚合支付
	 */
	public void setPayType(int payType) {
		this.payType = payType;
	}

	/**
	 * 获取 : 暂不做处理（聚合平台没有用到此参数）
	 * @return 获取 : 暂不做处理（聚合平台没有用到此参数）
	 */
	public String getPrivateKey() {
		return privateKey;
	}

	/**
	 * 设置 : 暂不做处理（聚合平台没有用到此参数）
	 * @param privateKey : 暂不做处理（聚合平台没有用到此参数）
	 */
	public void setPrivateKey(String privateKey) {
		this.privateKey = privateKey;
	}

	/**
	 * 获取 : （元）支付金额
	 * @return 获取 : （元）支付金额
	 */
	public double getPayMoney() {
		return payMoney;
	}

	/**
	 * 设置 : （元）支付金额
	 * @param payMoney : （元）支付金额
	 */
	public void setPayMoney(Double payMoney) {
		// This takes a boxed Double, so passing null throws NullPointerException on unboxing.
		this.payMoney = payMoney;
	}
	
	/**
	 * 获取 : （分）支付金额
	 * @return 获取 : （分）支付金额
	 */
	public long getPayMoneyLong() {
		// Converts yuan to fen with rounding, not truncation. For example 19.99*100 is
		// 1998.9999999999998 in double, which rounds to 1999; a cast would give 1998.
		return Math.round(payMoney*100);
	}
	
	/**
	 * 获取 : （xx.xx）支付金额
	 * @return 获取 : （xx.xx）支付金额
	 */
	public String getPayMoneyString() {
		return MoneyUtil.format(payMoney);
	}

	/**
	 * 获取 : 商品名称
	 * @return 获取 : 商品名称
	 */
	public String getGoodsName() {
		return goodsName;
	}
	
	/**
	 * 获取 ：商品的全称
	 * 公式 ： 商品全称 = (int)(支付金额 * 兑换比例) + 商品名称
	 * @return 商品的全称
	 */
	public String getGoodsFullName() {
		// The cast truncates. 6.0 with rate 10 gives "60" + goodsName, and 0.99 gives 9.9, which
		// becomes "9". A null goodsName appears as "null".
		return ((int)(payMoney* exchangeGoldRate)) +goodsName;
	}

	/**
	 * 获取 : 商品描述
	 * @return 获取 : 商品描述
	 */
	public String getGoodsDesc() {
		return goodsDesc;
	}
	/**
	 * 获取 : 商品ID
	 * @return 获取 : 商品ID
	 */
	public String getGoodsId() {
		return goodsId;
	}
	/**
	 * 获取 : 渠道订单号
	 * @return 获取 : 渠道订单号
	 */
	public String getUsBillNo() {
		return fsBillNo;
	}

	/**
	 * 获取 : 游戏订单的异步通知接口
	 * @return 获取 : 游戏订单的异步通知接口
	 */
	public String getUsNotifyUrl() {
		return fsNotifyUrl;
	}

	/**
	 * 获取 : 该参数在订单通知中回传
	 * @return 获取 : 该参数在订单通知中回传
	 */
	public String getCpExt() {
		return cpExt;
	}

	/**
	 * 设置 : 该参数在订单通知中回传
	 * @param cpExt : 该参数在订单通知中回传
	 */
	public void setCpExt(String cpExt) {
		this.cpExt = cpExt;
	}

	/**
	 * 获取 : 是否为沙盒模式,默认传 0  , 是沙盒
	 * @return 获取 : 是否为沙盒模式,默认传 0
	 */
	public int getIsSandbox() {
		return isSandbox;
	}

	/**
	 * 设置 : 是否为沙盒模式,默认传 0, 是沙盒
	 * @param isSandbox : 是否为沙盒模式,默认传 0,  是沙盒
	 */
	public void setIsSandbox(int isSandbox) {
		this.isSandbox = isSandbox;
	}

	/**
	 * 获取 : e币兑换比例 , 默认的比率为 1元 = 10e币
	 * @return 获取 : e币兑换比例 , 默认的比率为 1元 = 10e币
	 */
	public int getExchangeGoldRate() {
		return exchangeGoldRate;
	}

	/**
	 * 设置 : e币兑换比例 , 默认的比率为 1元 = 10e币
	 * @param exchangeGoldRate : e币兑换比例 , 默认的比率为 1元 = 10e币
	 */
	public void setExchangeGoldRate(int exchangeGoldRate) {
		this.exchangeGoldRate = exchangeGoldRate;
	}

	/**
	 * 获取 : 商品数量, 无数量 unit 默认为 1
	 * @return 获取 : 商品数量
	 */
	public int getGoodsCount() {
		return goodsCount;
	}

	/**
	 * 设置 : 商品数量, 无数量 unit 默认为 1
	 * @param goodsCount : 商品数量
	 */
	public void setGoodsCount(int goodsCount) {
		this.goodsCount = goodsCount;
	}

	// 获取 orderInfo 中的信息, 用于打印
	 
	@Override
	public String toString() {
		// payType and isSandbox are not included in this output.
		return "UsOrderInfo [payMoney=" + payMoney + ", goodsName=" + goodsName
				+ ", goodsDesc=" + goodsDesc + ", goodsId=" + goodsId
				+ ", goodsCount=" + goodsCount + ", fsBillNo=" + fsBillNo
				+ ", fsNotifyUrl=" + fsNotifyUrl + ", cpExt=" + cpExt
			    + ", exchangeGoldRate=" + exchangeGoldRate + ","
				+ " privateKey=" + privateKey + "]";
	}
	
}
