/*
 * Holds one product configuration as a plain serializable bean. Scalar fields describe the item,
 * and three optional nested objects carry SecKillInfo, PtInfo and SalePriceInfo details; PtInfo in
 * turn holds a list of LaunchingListItem entries. Every member is a field with a getter and setter
 * that store and return values unchanged, so nothing here validates, derives or requires an order
 * of calls. Object fields start as null and numeric fields as 0 until set. Because the outer class
 * and each nested class implement Serializable, a whole ProductConfig graph can be written and
 * read as one unit, provided any List given to launchingList is itself serializable.
 */
package org.valdara.ValdaraModel;

import java.io.Serializable;
import java.util.List;

/**
 * No serialVersionUID is declared, so Java derives one from the class structure; adding, removing
 * or retyping a field changes that value and stops earlier serialized instances from being read
 * back.
 */
public class ProductConfig implements Serializable {


	private int id;
	private String productCode;
	private String productColor;
	private String productConfig;
	/**
	 * Independent of the stock and leftStock held in SecKillInfo and PtInfo; setting one never
	 * updates the others.
	 */
	private int stock;
	private String productLogo;
	private String productModel;
	/**
	 * Kept as a String, so the class does no arithmetic or rounding on it; any parsing into a
	 * number happens in the caller.
	 */
	private String price;
	/**
	 * Stands apart from maxDeductionNormal, maxDeductionPartner and maxDeductionPlus: none of
	 * these four is computed from another, and userLevel is stored without being used to choose
	 * among them here.
	 */
	private int maxDeduction;
	private int userLevel;
	private String freightShow;
	private int maxDeductionNormal;
	private int maxDeductionPartner;
	private int maxDeductionPlus;
	/**
	 * The three nested info objects stay null until their setters are called, so a reader must
	 * check for null before using their getters.
	 */
	private SecKillInfo secKillInfo;
	private PtInfo ptInfo;
	private SalePriceInfo salePriceInfo;
	private String rebateJDRemark;
	private String rebateWLRemark;

	public String getRebateWLRemark() {
		return rebateWLRemark;
	}

	public void setRebateWLRemark(String rebateWLRemark) {
		this.rebateWLRemark = rebateWLRemark;
	}

	public String getRebateJDRemark() {
		return rebateJDRemark;
	}

	public void setRebateJDRemark(String rebateJDRemark) {
		this.rebateJDRemark = rebateJDRemark;
	}

	public SalePriceInfo getSalePriceInfo() {
		return salePriceInfo;
	}

	public void setSalePriceInfo(SalePriceInfo salePriceInfo) {
		this.salePriceInfo = salePriceInfo;
	}

	public PtInfo getPtInfo() {
		return ptInfo;
	}

	public void setPtInfo(PtInfo ptInfo) {
		this.ptInfo = ptInfo;
	}

	public SecKillInfo getSecKillInfo() {
		return secKillInfo;
	}

	public void setSecKillInfo(SecKillInfo secKillInfo) {
		this.secKillInfo = secKillInfo;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getProductCode() {
		return productCode;
	}

	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}

	public String getProductColor() {
		return productColor;
	}

	public void setProductColor(String productColor) {
		this.productColor = productColor;
	}

	public String getProductConfig() {
		return productConfig;
	}

	public void setProductConfig(String productConfig) {
		this.productConfig = productConfig;
	}

	public int getStock() {
		return stock;
	}

	public void setStock(int stock) {
		this.stock = stock;
	}

	public String getProductLogo() {
		return productLogo;
	}

	public void setProductLogo(String productLogo) {
		this.productLogo = productLogo;
	}

	public String getProductModel() {
		return productModel;
	}

	public void setProductModel(String productModel) {
		this.productModel = productModel;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public int getMaxDeduction() {
		return maxDeduction;
	}

	public void setMaxDeduction(int maxDeduction) {
		this.maxDeduction = maxDeduction;
	}


	/**
	 * Declared static, so it holds no hidden reference to an enclosing ProductConfig; it can be
	 * built on its own and serialized without pulling a parent object along.
	 */
	public static class SecKillInfo implements Serializable{
		private int skSessionId;
		private int productPriceId;
		private String secKillPriceShow;
		private String officialPriceShow;
		/**
		 * leftStock and stock are stored separately, with no check that leftStock stays between 0
		 * and stock.
		 */
		private int leftStock;
		private int stock;

		/**
		 * The timestamps are plain long values with no unit or time zone conversion; the class
		 * never compares them, so begin before current before end is not enforced.
		 */
		private long endTimestamp;
		/**
		 * No status values are defined here; an instance whose status was never set reports 0.
		 */
		private int   status;
		private long beginTimestamp;
		private long currentTimestamp;
		private int   purchaseLimit;

		private int   userOriented;

		public String getSecKillPriceShow() {
			return secKillPriceShow;
		}

		public void setSecKillPriceShow(String secKillPriceShow) {
			this.secKillPriceShow = secKillPriceShow;
		}

		public String getOfficialPriceShow() {
			return officialPriceShow;
		}

		public void setOfficialPriceShow(String officialPriceShow) {
			this.officialPriceShow = officialPriceShow;
		}

		public int getLeftStock() {
			return leftStock;
		}

		public void setLeftStock(int leftStock) {
			this.leftStock = leftStock;
		}

		public int getStock() {
			return stock;
		}

		public void setStock(int stock) {
			this.stock = stock;
		}

		public int getProductPriceId() {
			return productPriceId;
		}

		public void setProductPriceId(int productPriceId) {
			this.productPriceId = productPriceId;
		}

		public int getSkSessionId() {
			return skSessionId;
		}

		public void setSkSessionId(int skSessionId) {
			this.skSessionId = skSessionId;
		}


		public long getEndTimestamp() {
			return endTimestamp;
		}

		public void setEndTimestamp(long endTimestamp) {
			this.endTimestamp = endTimestamp;
		}


		public int getStatus() {
			return status;
		}

		public void setStatus(int status) {
			this.status = status;
		}

		public long getBeginTimestamp() {
			return beginTimestamp;
		}

		public void setBeginTimestamp(long beginTimestamp) {
			this.beginTimestamp = beginTimestamp;
		}

		public long getCurrentTimestamp() {
			return currentTimestamp;
		}

		public void setCurrentTimestamp(long currentTimestamp) {
			this.currentTimestamp = currentTimestamp;
		}

		public int getPurchaseLimit() {
			return purchaseLimit;
		}

		public void setPurchaseLimit(int purchaseLimit) {
			this.purchaseLimit = purchaseLimit;
		}

		public int getUserOriented() {
			return userOriented;
		}

		public void setUserOriented(int userOriented) {
			this.userOriented = userOriented;
		}
	}



	/**
	 * Keeps three number fields and three priceShow strings side by side; nothing in the class
	 * links a given number to a given price or puts them in order.
	 */
	public static class PtInfo implements Serializable {
		private int ptProductId;
		private int productPriceId;
		private int number1;
		private int number2;
		private int number3;


		/**
		 * currentTimestamp is carried next to beginTimestamp and endTimestamp, and the class
		 * compares none of them.
		 */
		private long currentTimestamp;
		private long beginTimestamp;
		private long endTimestamp;

		private String price1Show;
		private String price2Show;
		private String price3Show;


		private int stock;
		private int leftStock;
		private int  purchaseLimit;
		private int userOriented;
		/**
		 * setLaunchingList stores the caller's list reference and getLaunchingList returns that
		 * same reference, so later changes made to the list by either side show through this
		 * object; it is null until set.
		 */
		private List<LaunchingListItem> launchingList;
		private int ptUserCount;

		private String rebateRemark;

		private String achievePeriodLabel;

		public String getAchievePeriodLabel() {
			return achievePeriodLabel;
		}

		public void setAchievePeriodLabel(String achievePeriodLabel) {
			this.achievePeriodLabel = achievePeriodLabel;
		}

		public String getRebateRemark() {
			return rebateRemark;
		}

		public void setRebateRemark(String rebateRemark) {
			this.rebateRemark = rebateRemark;
		}

		public int getPtProductId() {
			return ptProductId;
		}

		public void setPtProductId(int ptProductId) {
			this.ptProductId = ptProductId;
		}

		public int getProductPriceId() {
			return productPriceId;
		}

		public void setProductPriceId(int productPriceId) {
			this.productPriceId = productPriceId;
		}

		public int getNumber1() {
			return number1;
		}

		public void setNumber1(int number1) {
			this.number1 = number1;
		}

		public int getNumber2() {
			return number2;
		}

		public void setNumber2(int number2) {
			this.number2 = number2;
		}

		public int getNumber3() {
			return number3;
		}

		public void setNumber3(int number3) {
			this.number3 = number3;
		}

		public int getStock() {
			return stock;
		}

		public void setStock(int stock) {
			this.stock = stock;
		}

		public int getLeftStock() {
			return leftStock;
		}

		public void setLeftStock(int leftStock) {
			this.leftStock = leftStock;
		}

		public int getPurchaseLimit() {
			return purchaseLimit;
		}

		public void setPurchaseLimit(int purchaseLimit) {
			this.purchaseLimit = purchaseLimit;
		}

		public int getUserOriented() {
			return userOriented;
		}

		public void setUserOriented(int userOriented) {
			this.userOriented = userOriented;
		}

		public long getCurrentTimestamp() {
			return currentTimestamp;
		}

		public void setCurrentTimestamp(long currentTimestamp) {
			this.currentTimestamp = currentTimestamp;
		}

		public long getBeginTimestamp() {
			return beginTimestamp;
		}

		public void setBeginTimestamp(long beginTimestamp) {
			this.beginTimestamp = beginTimestamp;
		}

		public long getEndTimestamp() {
			return endTimestamp;
		}

		public void setEndTimestamp(long endTimestamp) {
			this.endTimestamp = endTimestamp;
		}

		public String getPrice1Show() {
			return price1Show;
		}

		public void setPrice1Show(String price1Show) {
			this.price1Show = price1Show;
		}

		public String getPrice2Show() {
			return price2Show;
		}

		public void setPrice2Show(String price2Show) {
			this.price2Show = price2Show;
		}

		public String getPrice3Show() {
			return price3Show;
		}

		public void setPrice3Show(String price3Show) {
			this.price3Show = price3Show;
		}

		public List<LaunchingListItem> getLaunchingList() {
			return launchingList;
		}

		public void setLaunchingList(List<LaunchingListItem> launchingList) {
			this.launchingList = launchingList;
		}

		public int getPtUserCount() {
			return ptUserCount;
		}

		public void setPtUserCount(int ptUserCount) {
			this.ptUserCount = ptUserCount;
		}


	}


	/**
	 * Fields and accessors are interleaved in this class; Java lets a method use a field declared
	 * after it, so this order has no effect on behaviour.
	 */
	public static class LaunchingListItem implements Serializable {

		private String orderNo;

		private int ptStatus;
		/**
		 * Both this and currentTimestamp are raw longs; any remaining time must be derived by the
		 * caller, for example an expiration of 1000000 minus a current value of 940000 gives 60000
		 * in whatever unit both use.
		 */
		private long expirationTimestamp;

		public String getOrderNo() {
			return orderNo;
		}

		public void setOrderNo(String orderNo) {
			this.orderNo = orderNo;
		}

		public int getPtPrimaryId() {
			return ptPrimaryId;
		}

		public void setPtPrimaryId(int ptPrimaryId) {
			this.ptPrimaryId = ptPrimaryId;
		}

		public String getUserToken() {
			return userToken;
		}

		public void setUserToken(String userToken) {
			this.userToken = userToken;
		}

		private int ptPrimaryId;

		private String userToken;

		/**
		 * Its matching setter is declared further down, after setReachNumber, instead of beside
		 * this getter.
		 */
		public long getCurrentTimestamp() {
			return currentTimestamp;
		}

		private long currentTimestamp;

		public int getParticipantCount() {
			return participantCount;
		}

		public void setParticipantCount(int participantCount) {
			this.participantCount = participantCount;
		}

		private int participantCount;

		public int getPtStatus() {
			return ptStatus;
		}

		public void setPtStatus(int ptStatus) {
			this.ptStatus = ptStatus;
		}

		private String nickName;
		private String headerPic;


		/**
		 * lackNumber and reachNumber are stored independently; nothing here keeps their sum equal
		 * to participantCount or any other total.
		 */
		private int lackNumber;
		private int reachNumber;



		public String getNickName() {
			return nickName;
		}

		public void setNickName(String nickName) {
			this.nickName = nickName;
		}

		public String getHeaderPic() {
			return headerPic;
		}

		public void setHeaderPic(String headerPic) {
			this.headerPic = headerPic;
		}

		public int getLackNumber() {
			return lackNumber;
		}

		public void setLackNumber(int lackNumber) {
			this.lackNumber = lackNumber;
		}

		public int getReachNumber() {
			return reachNumber;
		}

		public void setReachNumber(int reachNumber) {
			this.reachNumber = reachNumber;
		}

		public void setCurrentTimestamp(long currentTimestamp) {
			this.currentTimestamp = currentTimestamp;
		}

		public long getExpirationTimestamp() {
			return expirationTimestamp;
		}

		public void setExpirationTimestamp(long expirationTimestamp) {
			this.expirationTimestamp = expirationTimestamp;
		}
	}

	/**
	 * Holds its own official and sale price strings, separate from the outer price field; the
	 * outer class never reads this object to fill price.
	 */
	public static class SalePriceInfo implements Serializable {
		private int salePriceId;
		private long saleBeginTime;
		private long saleEndTime;
		/**
		 * saleCurTime sits beside saleBeginTime and saleEndTime with no check of their order or
		 * units.
		 */
		private long saleCurTime;
		private String saleOfficialPrice;
		private String salePrice;//(销售价格）

		public int getSalePriceId() {
			return salePriceId;
		}

		public void setSalePriceId(int salePriceId) {
			this.salePriceId = salePriceId;
		}

		public long getSaleBeginTime() {
			return saleBeginTime;
		}

		public void setSaleBeginTime(long saleBeginTime) {
			this.saleBeginTime = saleBeginTime;
		}

		public long getSaleCurTime() {
			return saleCurTime;
		}

		public void setSaleCurTime(long saleCurTime) {
			this.saleCurTime = saleCurTime;
		}

		public long getSaleEndTime() {
			return saleEndTime;
		}

		public void setSaleEndTime(long saleEndTime) {
			this.saleEndTime = saleEndTime;
		}

		public String getSaleOfficialPrice() {
			return saleOfficialPrice;
		}

		public void setSaleOfficialPrice(String saleOfficialPrice) {
			this.saleOfficialPrice = saleOfficialPrice;
		}

		public String getSalePrice() {
			return salePrice;
		}

		public void setSalePrice(String salePrice) {
			this.salePrice = salePrice;
		}
	}

	/**
	 * These outer-class accessors come after the nested classes; their position in the file does
	 * not matter to Java.
	 */
	public int getUserLevel() {
		return userLevel;
	}

	public void setUserLevel(int userLevel) {
		this.userLevel = userLevel;
	}

	/**
	 * freightShow is a String and is returned exactly as set, with no formatting applied.
	 */
	public String getFreightShow() {
		return freightShow;
	}

	public void setFreightShow(String freightShow) {
		this.freightShow = freightShow;
	}

	/**
	 * Each of the three level-specific deductions is read and written directly, with no fallback
	 * to maxDeduction when it is left at 0.
	 */
	public int getMaxDeductionNormal() {
		return maxDeductionNormal;
	}

	public void setMaxDeductionNormal(int maxDeductionNormal) {
		this.maxDeductionNormal = maxDeductionNormal;
	}

	public int getMaxDeductionPartner() {
		return maxDeductionPartner;
	}

	public void setMaxDeductionPartner(int maxDeductionPartner) {
		this.maxDeductionPartner = maxDeductionPartner;
	}

	public int getMaxDeductionPlus() {
		return maxDeductionPlus;
	}

	public void setMaxDeductionPlus(int maxDeductionPlus) {
		this.maxDeductionPlus = maxDeductionPlus;
	}



}
