/*
 * Carries the data of one front-end payment order as plain string properties: order basics,
 * delivery and freight details, signature data and goods details. Each setter stores its argument
 * unchanged, with no validation, trimming or conversion, so amounts, counts, flags and times stay
 * in whatever text form the caller supplies. Nothing in the class links fields to one another; for
 * example, multiPayNum is not checked against multiPayAmts, and amount is not compared with
 * goodsPrice times goodsNum.
 */
package com.welberel.netpay.api;

/**
 * 前台支付数据
 */
public class WelberelB2BBean {
	
	/*1订单基本信息*/
	private String orderTime;//订单时间
	/**
	 * No uniqueness or format check happens here, so two beans may carry the same order ID.
	 */
	private String orderId;//订单流水号(订单号)
	private String orderType;//订单类别
	private String currency;// 币种
	/**
	 * Held as text, so no rounding or range check applies; "10.00" and "10" stay distinct values.
	 */
	private String amount;//交易金额
	/**
	 * Independent of pageUrl; setting one neither changes nor checks the other.
	 */
	private String pageUrlFlag;//回调URL是否启用
	private String pageUrl;//交易回调URL
	private String resultType;//回调结果类型
	private String merUrl;//商家网站URL
	/**
	 * Accepted as any text here; a caller that needs a number must parse it.
	 */
	private String jumpSeconds;//页面倒计时
	
	/*2收货信息*/
	private String payMerUserId;//买方商家用户ID
	private String saleMerUserId;//卖方商家用户ID
	private String buyPrepaid;//买方支付运费
	private String salePrepaid;//卖方支付运费
	private String freight;//运费金额
	private String multiPayNum;//分账笔数
	/**
	 * One string for all split amounts; this class does not split, count or sum its parts.
	 */
	private String multiPayAmts;//分账金额
	private String takeGoodsMethod;//取货方式
	/**
	 * Kept as a single string with no structure imposed on it.
	 */
	private String takeGoodsAddress;//收货地址
	
	/*5签名数据*/
	private String signMsg;//签名数据
	
	/*6装饰数据*/
	private String orderNum;//订单数量
	private String goodsId;//商品编号
	private String goodsName;//商品名称
	private String goodsNum;//商品数量
	private String goodsPrice;//商品单价
	private String goodsFee;//手续费金额
	private String remark;//订单备注
	
	
	
	/**
	 * Like every getter here, returns null until the matching setter has been called, and after
	 * that exactly what was last set.
	 */
	public String getOrderTime() {
		return orderTime;
	}
	public void setOrderTime(String orderTime) {
		this.orderTime = orderTime;
	}
	public String getOrderId() {
		return orderId;
	}
	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
	public String getOrderType() {
		return orderType;
	}
	public void setOrderType(String orderType) {
		this.orderType = orderType;
	}
	public String getCurrency() {
		return currency;
	}
	public void setCurrency(String currency) {
		this.currency = currency;
	}
	public String getAmount() {
		return amount;
	}
	public void setAmount(String amount) {
		this.amount = amount;
	}
	public String getPageUrlFlag() {
		return pageUrlFlag;
	}
	public void setPageUrlFlag(String pageUrlFlag) {
		this.pageUrlFlag = pageUrlFlag;
	}
	public String getPageUrl() {
		return pageUrl;
	}
	public void setPageUrl(String pageUrl) {
		this.pageUrl = pageUrl;
	}
	public String getResultType() {
		return resultType;
	}
	public void setResultType(String resultType) {
		this.resultType = resultType;
	}
	public String getMerUrl() {
		return merUrl;
	}
	public void setMerUrl(String merUrl) {
		this.merUrl = merUrl;
	}
	public String getJumpSeconds() {
		return jumpSeconds;
	}
	public void setJumpSeconds(String jumpSeconds) {
		this.jumpSeconds = jumpSeconds;
	}
	public String getPayMerUserId() {
		return payMerUserId;
	}
	public void setPayMerUserId(String payMerUserId) {
		this.payMerUserId = payMerUserId;
	}
	public String getSaleMerUserId() {
		return saleMerUserId;
	}
	public void setSaleMerUserId(String saleMerUserId) {
		this.saleMerUserId = saleMerUserId;
	}
	public String getBuyPrepaid() {
		return buyPrepaid;
	}
	public void setBuyPrepaid(String buyPrepaid) {
		this.buyPrepaid = buyPrepaid;
	}
	public String getSalePrepaid() {
		return salePrepaid;
	}
	public void setSalePrepaid(String salePrepaid) {
		this.salePrepaid = salePrepaid;
	}
	public String getFreight() {
		return freight;
	}
	public void setFreight(String freight) {
		this.freight = freight;
	}
	public String getMultiPayNum() {
		return multiPayNum;
	}
	public void setMultiPayNum(String multiPayNum) {
		this.multiPayNum = multiPayNum;
	}
	public String getMultiPayAmts() {
		return multiPayAmts;
	}
	public void setMultiPayAmts(String multiPayAmts) {
		this.multiPayAmts = multiPayAmts;
	}
	public String getTakeGoodsMethod() {
		return takeGoodsMethod;
	}
	public void setTakeGoodsMethod(String takeGoodsMethod) {
		this.takeGoodsMethod = takeGoodsMethod;
	}
	public String getTakeGoodsAddress() {
		return takeGoodsAddress;
	}
	public void setTakeGoodsAddress(String takeGoodsAddress) {
		this.takeGoodsAddress = takeGoodsAddress;
	}
	public String getSignMsg() {
		return signMsg;
	}
	/**
	 * Stores the signature text as given; nothing in this class computes it from the other fields
	 * or checks it against them.
	 */
	public void setSignMsg(String signMsg) {
		this.signMsg = signMsg;
	}
	public String getOrderNum() {
		return orderNum;
	}
	public void setOrderNum(String orderNum) {
		this.orderNum = orderNum;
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
	public String getGoodsNum() {
		return goodsNum;
	}
	public void setGoodsNum(String goodsNum) {
		this.goodsNum = goodsNum;
	}
	public String getGoodsPrice() {
		return goodsPrice;
	}
	public void setGoodsPrice(String goodsPrice) {
		this.goodsPrice = goodsPrice;
	}
	public String getGoodsFee() {
		return goodsFee;
	}
	public void setGoodsFee(String goodsFee) {
		this.goodsFee = goodsFee;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	
	

	
}
