/*
 * Data holder for one reservable project, with paging and sort fields (rows, page, startPage,
 * endPage, sort, order, defaultSort) in the same object. Every field except paramMap is a String
 * with a plain getter and setter, so quantities, ratios, prices, dates and status codes stay as
 * the text they were given and must be parsed by the caller. Nothing is validated or derived here,
 * and no field is computed from another.
 */
package com.elderel.wenfex.raise.model;

/**
 *  可预约项目接口响应实体
 **/
public class RaiseModel {

	/**
	 * The bg-prefixed fields (subscription rate, placing ratio, price, number) and the ft-prefixed
	 * ones form two separate groups; a bg value and its ft counterpart are stored independently
	 * and nothing keeps them in step.
	 */
	private String bgSubscriptionRate;//售卖比例
	private String bgPlacingRatio;//配售比例
	private String ftSubscriptionRate;//售卖比例
	private String productTypeName;// 标签
	private String projectId;// 项目id
	private String projectName;// '项目名称',
	private String projectCode;// '项目编号',
	/**
	 * Status codes are strings, so checks must compare text with equals, not with == or integer
	 * comparison.
	 */
	private String projectStatus;// '项目状态,1未开始/2销售中/3已售罄',
	private String picPath;// '图片',
	private String productCode;// '商品编码',
	private String purchaseNum;// '购买数量',
	private String distributeNum;// '分佈數量',
	private String distributeCycle;// '分佈周期',
	/**
	 * distributeCycle, distributeRate and distributeRatio are three separate fields despite the
	 * similar names; each getter returns only its own field.
	 */
	private String distributeRate;// '分佈比例',
	/**
	 * Prices are text, so displaying them with fixed decimals or summing them needs a parse to a
	 * numeric type first.
	 */
	private String bgPlacingPrice;// '配售价格',
	private String bgPlacingNum;// '配售数量',
	private String distributeRatio;// '分配比例(收益分配比例)',	
	private String projectDesc;// '商品描述',
	/**
	 * The per-user maximum is only stored; nothing here checks purchaseNum or any other field
	 * against it.
	 */
	private String ftMaxSubscriptionNum;// '每个用户最高认购数量',
	private String ftDistributePrice;// '预计配售价格',
	private String preheatTime;// '预热时间',
	/**
	 * Start, end, effective and expiry dates, along with preheat, insert and update times, are
	 * plain strings; the class fixes no format or time zone.
	 */
	private String ftStartDate;// '开始时间',
	private String ftEndDate;// '结束时间',
	/**
	 * Target amount and amount already raised are separate strings; any progress figure has to be
	 * computed by the caller after parsing both.
	 */
	private String ftCrowndfundNum;// '众筹的数量',
	private String ftDistributeAmount;// '配售金额',
	private String crowndfundedNum;// '已筹数量',
	private String nonCirculateNum ;// '非流通数量',
	private String scRenewStartDate;// '生效日期',
	private String scRenewEndDate;// '失效日期',
	private String scRevenueDistributeCycle;// '收益分配周期',
	private String scRevenueSharingRatio;// '收益分配比例',
	private String  insertTime;// '录入时间',
	private String updateTime;// '更新时间',
	/**
	 * Paging and sorting fields share the object with project data, so one instance can carry page
	 * settings as well as a project's values.
	 */
	private String rows;
	private String defaultSort;
	private String order;
	private String page;
	private String startPage;
	private String endPage;
	private String sort;
	/**
	 * Held apart from projectStatus; the model does not map a code to its name, so the two can
	 * disagree if only one is set.
	 */
	private String projectStatusName;
	private String ftDistributeSuccessRatio;
	private String projectDetailedDesc;
	
	/**
	 * The only non-String field; it is null until setParamMap is called.
	 */
	private ParamMap paramMap;
	

	public String getProjectDetailedDesc() {
		return projectDetailedDesc;
	}

	public void setProjectDetailedDesc(String projectDetailedDesc) {
		// Setters here assign the argument as given, null included, with no trimming or checks.
		this.projectDetailedDesc = projectDetailedDesc;
	}
	
	public String getDistributeCycle() {
		return distributeCycle;
	}

	public void setDistributeCycle(String distributeCycle) {
		this.distributeCycle = distributeCycle;
	}

	/**
	 * 抽签中奖率
	 */
	public String getFtDistributeSuccessRatio() {
		return ftDistributeSuccessRatio;
	}

	public void setFtDistributeSuccessRatio(String ftDistributeSuccessRatio) {
		this.ftDistributeSuccessRatio = ftDistributeSuccessRatio;
	}

	
	
	public String getSort() {
		return sort;
	}

	public void setSort(String sort) {
		this.sort = sort;
	}

	public String getProjectCode() {
		return projectCode;
	}

	public void setProjectCode(String projectCode) {
		this.projectCode = projectCode;
	}	
	
	public String getScRevenueSharingRatio() {
		return scRevenueSharingRatio;
	}

	public void setScRevenueSharingRatio(String scRevenueSharingRatio) {
		this.scRevenueSharingRatio = scRevenueSharingRatio;
	}
	
	/**
	 * 分页
	 */
	public String getEndPage() {
		return endPage;
	}

	public void setEndPage(String endPage) {
		this.endPage = endPage;
	}
	
	
	public String getDefaultSort() {
		return defaultSort;
	}

	public void setDefaultSort(String defaultSort) {
		this.defaultSort = defaultSort;
	}
	
	public String getProjectId() {
		return projectId;
	}

	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}
			
	public String getStartPage() {
		return startPage;
	}

	public void setStartPage(String startPage) {
		this.startPage = startPage;
	}
   
	/**
	 *  分配数量
	 */
	public String getDistributeNum() {
		return distributeNum;
	}

	public void setDistributeNum(String distributeNum) {
		this.distributeNum = distributeNum;
	}

	
	/**
	 *  图片路径
	 */
	public String getPicPath() {
		return picPath;
	}

	public void setPicPath(String picPath) {
		this.picPath = picPath;
	}
	
	/**
	 *  项目状态
	 */
	public String getProjectStatus() {
		return projectStatus;
	}

	public void setProjectStatus(String projectStatus) {
		this.projectStatus = projectStatus;
	}
	
	/**
	 *  配售价格
	 */
	public String getBgPlacingPrice() {
		return bgPlacingPrice;
	}

	public void setBgPlacingPrice(String bgPlacingPrice) {
		this.bgPlacingPrice = bgPlacingPrice;
	}
	
	/**
	 *  结束时间
	 */
	public String getFtEndDate() {
		return ftEndDate;
	}

	public void setFtEndDate(String ftEndDate) {
		this.ftEndDate = ftEndDate;
	}
	
	/**
	 *  热门 最新
	 */
	public String getOrder() {
		return order;
	}

	public void setOrder(String order) {
		this.order = order;
	}
	
	/**
	 *  录入时间
	 */
	public String get() {
		// A getter named plain get, returning insertTime; getInsertTime further down returns the
		// same field.
		return insertTime;
	}

	public void setInsertTime(String insertTime) {
		this.insertTime = insertTime;
	}
	
	/**
	 *  页数
	 */
	public String getPage() {
		return page;
	}

	public void setPage(String page) {
		this.page = page;
	}
	
	/**
	 *  分类
	 */
	public String getProductTypeName() {
		return productTypeName;
	}

	public void setProductTypeName(String productTypeName) {
		this.productTypeName = productTypeName;
	}
	
	/**
	 *  配售金额
	 */
	public String getFtDistributeAmount() {
		return ftDistributeAmount;
	}

	public void setFtDistributeAmount(String ftDistributeAmount) {
		this.ftDistributeAmount = ftDistributeAmount;
	}
	
	/**
	 *  个人预约配售参与最大数
	 */
	public String getFtMaxSubscriptionNum() {
		return ftMaxSubscriptionNum;
	}

	public void setFtMaxSubscriptionNum(String ftMaxSubscriptionNum) {
		this.ftMaxSubscriptionNum = ftMaxSubscriptionNum;
	}
	
	/**
	 *  paramMap
	 */
	public ParamMap  getParamMap() {
		return paramMap;
	}

	public void setParamMap(ParamMap paramMap) {
		this.paramMap = paramMap;
	}
		
	/**
	 *  非流通数量
	 */
	public String getNonCirculateNum() {
		return nonCirculateNum;
	}

	public void setNonCirculateNum(String nonCirculateNum) {
		this.nonCirculateNum = nonCirculateNum;
	}
	
	/**
	 *  已筹数量
	 */
	public String getCrowndfundedNum() {
		return crowndfundedNum;
	}

	public void setCrowndfundedNum(String crowndfundedNum) {
		this.crowndfundedNum = crowndfundedNum;
	}
	
	/**
	 *  商品描述
	 */
	public String getProjectDesc() {
		return projectDesc;
	}

	public void setProjectDesc(String projectDesc) {
		this.projectDesc = projectDesc;
	}
	
	/**
	 * 生效日期
	 */
	public String getScRenewStartDate() {
		return scRenewStartDate;
	}

	public void setScRenewStartDate(String scRenewStartDate) {
		this.scRenewStartDate = scRenewStartDate;
	}
	
	/**
	 * 分配比例
	 */
	public String getDistributeRatio() {
		return distributeRatio;
	}

	public void setDistributeRatio(String distributeRatio) {
		this.distributeRatio = distributeRatio;
	}
		
	/**
	 * 配售认购比例
	 */
	public String getBgSubscriptionRate() {
		return bgSubscriptionRate;
	}

	public void setBgSubscriptionRate(String bgSubscriptionRate) {
		this.bgSubscriptionRate = bgSubscriptionRate;
	}
		
	
	/**
	 * 开始时间
	 */
	public String getFtStartDate() {
		return ftStartDate;
	}

	public void setFtStartDate(String ftStartDate) {
		this.ftStartDate = ftStartDate;
	}
		
	
	/**
	 * 收益分配周期
	 */
	public String getScRevenueDistributeCycle() {
		return scRevenueDistributeCycle;
	}

	public void setScRevenueDistributeCycle(String scRevenueDistributeCycle) {
		this.scRevenueDistributeCycle = scRevenueDistributeCycle;
	}
	
	/**
	 * 预计配售价格
	 */
	public String getFtDistributePrice() {
		return ftDistributePrice;
	}

	public void setFtDistributePrice(String ftDistributePrice) {
		this.ftDistributePrice = ftDistributePrice;
	}
		
	/**
	 * 众筹的数量
	 */
	public String getFtCrowndfundNum() {
		return ftCrowndfundNum;
	}

	public void setFtCrowndfundNum(String ftCrowndfundNum) {
		this.ftCrowndfundNum = ftCrowndfundNum;
	}
	
	
	/**
	 * 配售比例
	 */
	public String getBgPlacingRatio() {
		return bgPlacingRatio;
	}

	public void setBgPlacingRatio(String bgPlacingRatio) {
		this.bgPlacingRatio = bgPlacingRatio;
	}
	
	/**
	 * 状态名称
	 */
	public String getProjectStatusName() {
		return projectStatusName;
	}

	public void setProjectStatusName(String projectStatusName) {
		this.projectStatusName = projectStatusName;
	}
	
	/**
	 * 更新时间
	 */
	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}
	
	/**
	 * 产品编码
	 */
	public String getProductCode() {
		return productCode;
	}

	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}
	
	/**
	 * 失效日期
	 */
	public String getScRenewEndDate() {
		return scRenewEndDate;
	}

	public void setScRenewEndDate(String scRenewEndDate) {
		this.scRenewEndDate = scRenewEndDate;
	}
	
	
	public String getDistributeRate() {
		return distributeRate;
	}

	public void setDistributeRate(String distributeRate) {
		this.distributeRate = distributeRate;
	}
	
	
	public String getRows() {
		// Like the other paging fields this is text; page arithmetic needs a parse first.
		return rows;
	}

	public void setRows(String rows) {
		this.rows = rows;
	}
	
	/**
	 * 预约配售比例
	 */
	public String getFtSubscriptionRate() {
		return ftSubscriptionRate;
	}

	public void setFtSubscriptionRate(String ftSubscriptionRate) {
		this.ftSubscriptionRate = ftSubscriptionRate;
	}
	
	
	/**
	 * 配售数量
	 */
	public String getBgPlacingNum() {
		return bgPlacingNum;
	}

	public void setBgPlacingNum(String bgPlacingNum) {
		this.bgPlacingNum = bgPlacingNum;
	}
	
	
	/**
	 * 项目名称
	 */
	public String getProjectName() {
		return projectName;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}
	
	/**
	 * 预热时间
	 */
	public String getPreheatTime() {
		return preheatTime;
	}

	public void setPreheatTime(String preheatTime) {
		this.preheatTime = preheatTime;
	}

	/**
	 * 购买数量
	 */
	public String getPurchaseNum() {
		return purchaseNum;
	}

	public void setPurchaseNum(String purchaseNum) {
		this.purchaseNum = purchaseNum;
	}
	
	

	/**
	 * 录入时间
	 */
	public String getInsertTime() {
		// Returns the same insertTime as get() above; both getters read the one value stored by
		// setInsertTime.
		return insertTime;
	}

}
