package com.dalvonor.kuaishua.service.request;

import com.dalvonor.kuaishua.model.ClientInfoDataObject;

/**
 * @ClassName RequestM045
 * @Description M045请求
 */
public class RequestM045 extends BaseRequest {
    
    /**
     * clientInfo has no initializer, so it stays null until setClientInfo is called. It is the one
     * field here that reads null on a fresh object.
     */
    private ClientInfoDataObject clientInfo;

    public ClientInfoDataObject getClientInfo() {
        return clientInfo;
    }

    public void setClientInfo(ClientInfoDataObject value) {
        // Keeps the passed reference itself, not a copy, so later changes to that object show
        // through this request.
        this.clientInfo = value;
    }
    
    /**
     * 终端号
     */
    private String termId = "";
    
    /**
     * 终端流水
     */
    private String termTraceNO = "";
    
    /**
     * 终端批次号
     */
    private String termBatchNo = "";
    
    /**
     * 操作员号
     */
    private String termOperId = "";
    /**
     * 终端时间
     */
    private String termTxnTime = "";
    
    /**
     * The String fields from here on start as "", so they read empty rather than null until
     * clear() runs.
     */
    private String phoneNo = "";
    
    private String hasPin = "";
    private String pin = "";
    private String pinDisperseFactor = "";
    private String encTrack = "";
    
    private String trackDisperseFactor = "";
    
    /**
     * PAN
     */
    private String pan = "";
    
    private String panDisperseFactor = "";
    
    private String cardId = "";
    
    private String longitude = "";
    
    private String latitude = "";
    
    private String srvCode = "";
    
    private String orderId = "";
    
    private String amt = "";
    
    /**
     * 缴费项目名称
     */
    private String productName="";
    
    /**
     * 总金额
     */
    private String total="";
    
    public String getPan() {
        return pan;
    }
    
    public void setPan(String pan) {
        this.pan = pan;
    }
    
    public String getPanDisperseFactor() {
        return panDisperseFactor;
    }
    
    public void setPanDisperseFactor(String panDisperseFactor) {
        this.panDisperseFactor = panDisperseFactor;
    }
    
    public String getPinDisperseFactor() {
        return pinDisperseFactor;
    }
    public void setPinDisperseFactor(String pinDisperseFactor) {
        this.pinDisperseFactor = pinDisperseFactor;
    }
    public String getTrackDisperseFactor() {
        return trackDisperseFactor;
    }
    public void setTrackDisperseFactor(String trackDisperseFactor) {
        this.trackDisperseFactor = trackDisperseFactor;
    }
    /**
    * 商户名称
    */
   private String merchantName = "";
    /**
     * 入账帐户名
     */
   private String balanceAccountName = "";
   /**
    * 入账帐户号
    */
  private String balanceAccountID = "";
  
  /**
   * 订单号
   */
  private String billId = "";
  /**
   * 投保人
   */
  private String policyHolderName = "";
    /**
     * @return the merchantName
     */
    public String getMerchantName() {
        return merchantName;
    }
    
    /**
     * @param merchantName the merchantName to set
     */
    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }
    
    /**
     * @return the balanceAccountName
     */
    public String getBalanceAccountName() {
        return balanceAccountName;
    }
    
    /**
     * @param balanceAccountName the balanceAccountName to set
     */
    public void setBalanceAccountName(String balanceAccountName) {
        this.balanceAccountName = balanceAccountName;
    }
    
    /**
     * @return the balanceAccountID
     */
    public String getBalanceAccountID() {
        return balanceAccountID;
    }
    
    /**
     * @param balanceAccountID the balanceAccountID to set
     */
    public void setBalanceAccountID(String balanceAccountID) {
        this.balanceAccountID = balanceAccountID;
    } 
    /**
     * @return the orderId
     */
    public String getOrderId() {
        return orderId;
    }
    
    /**
     * @param orderId the orderId to set
     */
    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    /**
     * @return the termId
     */
    public String getTermId() {
        return termId;
    }
    
    /**
     * @param termId the termId to set
     */
    public void setTermId(String termId) {
        this.termId = termId;
    }
    
    /**
     * @return the termTraceNO
     */
    public String getTermTraceNO() {
        return termTraceNO;
    }
    
    /**
     * @param termTraceNO the termTraceNO to set
     */
    public void setTermTraceNO(String termTraceNO) {
        this.termTraceNO = termTraceNO;
    }
    
    /**
     * @return the termBatchNo
     */
    public String getTermBatchNo() {
        return termBatchNo;
    }
    
    /**
     * @param termBatchNo the termBatchNo to set
     */
    public void setTermBatchNo(String termBatchNo) {
        this.termBatchNo = termBatchNo;
    }
    
    /**
     * @return the termOperId
     */
    public String getTermOperId() {
        return termOperId;
    }
    
    /**
     * @param termOperId the termOperId to set
     */
    public void setTermOperId(String termOperId) {
        this.termOperId = termOperId;
    }
    
    /**
     * @return the termTxnTime
     */
    public String getTermTxnTime() {
        return termTxnTime;
    }
    
    /**
     * @param termTxnTime the termTxnTime to set
     */
    public void setTermTxnTime(String termTxnTime) {
        this.termTxnTime = termTxnTime;
    }
    
    /**
     * @return the phoneNo
     */
    public String getPhoneNo() {
        return phoneNo;
    }
    
    /**
     * @param phoneNo the phoneNo to set
     */
    public void setPhoneNo(String phoneNo) {
        this.phoneNo = phoneNo;
    }
    
    /**
     * @return the hasPin
     */
    public String getHasPin() {
        return hasPin;
    }
    
    /**
     * @param hasPin the hasPin to set
     */
    public void setHasPin(String hasPin) {
        this.hasPin = hasPin;
    }
    
    /**
     * @return the encTrack
     */
    public String getEncTrack() {
        return encTrack;
    }
    
    /**
     * @param encTrack the encTrack to set
     */
    public void setEncTrack(String encTrack) {
        this.encTrack = encTrack;
    }
    /**
     * @return the cardId
     */
    public String getCardId() {
        return cardId;
    }
    
    /**
     * @param cardId the cardId to set
     */
    public void setCardId(String cardId) {
        this.cardId = cardId;
    }
    
    /**
     * @return the longitude
     */
    public String getLongitude() {
        return longitude;
    }
    
    /**
     * @param longitude the longitude to set
     */
    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }
    
    /**
     * @return the latitude
     */
    public String getLatitude() {
        return latitude;
    }
    
    /**
     * @param latitude the latitude to set
     */
    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }
    
    /**
     * @return the srvCode
     */
    public String getSrvCode() {
        return srvCode;
    }
    
    /**
     * @param srvCode the srvCode to set
     */
    public void setSrvCode(String srvCode) {
        this.srvCode = srvCode;
    }
    /**
     * @return the amt
     */
    public String getAmt() {
        return amt;
    }
    
    /**
     * @param amt the amt to set
     */
    public void setAmt(String amt) {
        this.amt = amt;
    }
     
    
    /**
     * 获取缴费项目名称
     * @return the productName
     */
    public String getProductName() {
        return productName;
    }
    /**
     * 设置缴费项目名称
     * @param productName the productName to set
     */
    public void setProductName(String productName) {
        this.productName = productName;
    }
    
    /**
     * @return the total
     */
    public String getTotal() {
        return total;
    }
    
    /**
     * @param total the total to set
     */
    public void setTotal(String total) {
        this.total = total;
    }

    
	@Override
    protected void setUrlString() {
    }

    @Override
    protected void setBizType() {
        // The fixed code "M045" is written into the inherited bizType. setUrlString above has an
        // empty body.
        this.bizType = "M045";
    }
    
	/**
	 * ############以下为设备信息需要使用的字段信息########################################
	 **/
   public String brushMerchant="";   /*刷卡设备厂商*/
        
   /**
    * The brush fields are public, so they can be set directly as well as through their setters.
    * Both routes reach the same field.
    */
   public String brushModel="";   /*刷卡设备型号*/
    
   public String brushEncrypt="";  /*刷卡设备加密设备*/
    
   public String brushID="";   /*刷卡设备序列号*/

    /**
 * @return the brushMerchant
 */
public String getBrushMerchant() {
	return brushMerchant;
}

/**
 * @param brushMerchant the brushMerchant to set
 */
public void setBrushMerchant(String brushMerchant) {
	this.brushMerchant = brushMerchant;
}

/**
 * @return the brushModel
 */
public String getBrushModel() {
	return brushModel;
}

/**
 * @param brushModel the brushModel to set
 */
public void setBrushModel(String brushModel) {
	this.brushModel = brushModel;
}

/**
 * @return the brushEncrypt
 */
public String getBrushEncrypt() {
	return brushEncrypt;
}

/**
 * @param brushEncrypt the brushEncrypt to set
 */
public void setBrushEncrypt(String brushEncrypt) {
	this.brushEncrypt = brushEncrypt;
}

/**
 * @return the brushID
 */
public String getBrushID() {
	return brushID;
}

/**
 * @param brushID the brushID to set
 */
public void setBrushID(String brushID) {
	this.brushID = brushID;
}	
	
    
    /**
     * 客户姓名
     */
    public String customerName = "";
    /**
     * 证件类型
     */
    public String customerPapersType="";
    
    /**
     * 证件号
     */
    public String customerPapersID="";
    
    /**
     * 邮件
     */
    public String customerEmail="";
    
	/**
	 * @return the customerName
	 */
	public String getCustomerName() {
		return customerName;
	}

	/**
	 * @param customerName the customerName to set
	 */
	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	/**
	 * @return the customerPapersType
	 */
	public String getCustomerPapersType() {
		return customerPapersType;
	}

	/**
	 * @param customerPapersType the customerPapersType to set
	 */
	public void setCustomerPapersType(String customerPapersType) {
		this.customerPapersType = customerPapersType;
	}

	/**
	 * @return the customerPapersID
	 */
	public String getCustomerPapersID() {
		return customerPapersID;
	}

	/**
	 * @param customerPapersID the customerPapersID to set
	 */
	public void setCustomerPapersID(String customerPapersID) {
		this.customerPapersID = customerPapersID;
	}

	/**
	 * @return the customerEmail
	 */
	public String getCustomerEmail() {
		return customerEmail;
	}

	/**
	 * @param customerEmail the customerEmail to set
	 */
	public void setCustomerEmail(String customerEmail) {
		this.customerEmail = customerEmail;
	}

    /**
     * billId is a field of its own, separate from orderId. clear() nulls both.
     */
    public String getBillId() {
        return billId;
    }

    public void setBillId(String billId) {
        this.billId = billId;
    }

    public String getPolicyHolderName() {
        return policyHolderName;
    }

    public void setPolicyHolderName(String policyHolderName) {
        this.policyHolderName = policyHolderName;
    }

    public String getPin() {
        return pin;
    }
    
    public void setPin(String pin) {
        this.pin = pin;
    }
    
    /**
     * 重置本类字段
     */
    public void clear() {
        // clear() sets fields to null, not back to "", so their getters return null afterwards.
        // merchantName, balanceAccountName, balanceAccountID and the brush and customer fields are
        // not reset. A reused object carries them into its next use.
        termId = null;
        termTraceNO = null;
        termBatchNo = null;
        termOperId = null;
        termTxnTime = null;
        phoneNo = null;
        hasPin = null;
        pin = null;
        // The pin, track and pan disperse factors are nulled along with their pin, encTrack and
        // pan fields, so none of them outlives a clear().
        pinDisperseFactor = null;
        encTrack = null;
        trackDisperseFactor = null;
        cardId = null;
        pan = null;
        panDisperseFactor = null;
        longitude = null;
        latitude = null;
        srvCode = null;
        orderId = null;
        amt = null;
        // productName and total are reset here too. Like the others, they read null afterwards
        // rather than "".
        productName = null;
        total = null;
        billId = null;
        policyHolderName = null;
       // clientInfo is dropped as well, so it must be set again before the object is reused.
       this.clientInfo = null;
        // The inherited baseClear() is called last, after this class's own fields.
        baseClear();
    }

}
