package com.dalvonor.kuaishua.service.request;

/**
 * @ClassName RequestM029
 * @Description M029请求
 */
public class RequestM029 extends BaseRequest {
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
     * Every String field here starts as "", so a new request reads empty strings, never null,
     * until clear() runs.
     */
    private String pan = "";
    private String pin = "";
    private String phoneNo = "";
    private String hasPin = "";
    private String encTrack = "";
    private String ksn = "";
    private String longitude = "";
    private String latitude = "";
    private String srvCode = "";
    private String amt = "";
    
    private String origIdTxn = "";
    
    private String origAuthCode = "";

    private String orderId = "";
    
    /**
     * @return 密码
     */
    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }
    
    /**
     * @return the origIdTxn
     */
    public String getOrigIdTxn() {
        return origIdTxn;
    }

    /**
     * @param origIdTxn the origIdTxn to set
     */
    public void setOrigIdTxn(String origIdTxn) {
        this.origIdTxn = origIdTxn;
    }
    /**
     * @return the origAuthCode
     */
    public String getOrigAuthCode() {
        return origAuthCode;
    }
    
    /**
     * @param origAuthCode the origAuthCode to set
     */
    public void setOrigAuthCode(String origAuthCode) {
        this.origAuthCode = origAuthCode;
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
     * @return 终端号
     */
    public String getTermId() {
        return termId;
    }

    /**
     * @param termId 终端号
     */
    public void setTermId(String termId) {
        this.termId = termId;
    }

    /**
     * @return 终端流水
     */
    public String getTermTraceNO() {
        return termTraceNO;
    }

    /**
     * @param termTraceNO 终端流水
     */
    public void setTermTraceNO(String termTraceNO) {
        this.termTraceNO = termTraceNO;
    }

    /**
     * @return 终端批次号
     */
    public String getTermBatchNo() {
        return termBatchNo;
    }

    /**
     * @param termBatchNo 终端批次号
     */
    public void setTermBatchNo(String termBatchNo) {
        this.termBatchNo = termBatchNo;
    }

    /**
     * @return 操作员号
     */
    public String getTermOperId() {
        return termOperId;
    }

    /**
     * @param termOperId 操作员号
     */
    public void setTermOperId(String termOperId) {
        this.termOperId = termOperId;
    }

    /**
     * @return 终端时间
     */
    public String getTermTxnTime() {
        return termTxnTime;
    }

    /**
     * @param termTxnTime 终端时间
     */
    public void setTermTxnTime(String termTxnTime) {
        this.termTxnTime = termTxnTime;
    }

    /**
     * 主账号
     */
    public String getPan() {
        return pan;
    }

    /**
     * 主账号
     */
    public void setPan(String pan) {
        this.pan = pan;
    }

    /**
     * 手机号码
     */
    public String getPhoneNo() {
        return phoneNo;
    }

    /**
     * 手机号码
     */
    public void setPhoneNo(String phoneNo) {
        this.phoneNo = phoneNo;
    }

    /**
     * 是否有密码
     */
    public String getHasPin() {
        return hasPin;
    }

    public void setHasPin(String hasPin) {
        this.hasPin = hasPin;
    }

    public String getEncTrack() {
        return encTrack;
    }

    public void setEncTrack(String encTrack) {
        this.encTrack = encTrack;
    }

    public String getKsn() {
        return ksn;
    }

    public void setKsn(String ksn) {
        this.ksn = ksn;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getSrvCode() {
        return srvCode;
    }

    public void setSrvCode(String srvCode) {
        this.srvCode = srvCode;
    }

    public String getAmt() {
        return amt;
    }

    public void setAmt(String amt) {
        this.amt = amt;
    }

    /**
     * Empty override, so this class sets nothing when the URL hook is called.
     */
    @Override
    protected void setUrlString() {
    }

    @Override
    protected void setBizType() {
        // The fixed code "M029" is written into the inherited bizType. Nothing else in this class
        // changes it.
        this.bizType = "M029";
    }
    
    /**
     * The four brush fields are public, so they can be read or written directly as well as through
     * their getters and setters. Both routes reach the same field.
     */
    public String brushMerchant="";   /*刷卡设备厂商*/
        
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
     * 重置本类字段
     */
    public void clear() {
        // clear() sets fields to null, not back to their "" defaults. Getters return null
        // afterwards, and concatenating one yields the text "null". Only the eighteen private
        // fields from termId to orderId are reset. The brush and customer fields keep their
        // values, so a reused object still carries them.
        termId = null;
        termTraceNO = null;
        termBatchNo = null;
        termOperId = null;
        termTxnTime = null;
        pan = null;
        // pin is reset together with the card, track and ksn fields, so none of them survives a
        // clear().
        pin = null;
        phoneNo = null;
        hasPin = null;
        encTrack = null;
        ksn = null;
        longitude = null;
        latitude = null;
        srvCode = null;
        amt = null;
        origIdTxn = null;
        origAuthCode = null;
        orderId = null;
        // The inherited baseClear() is called last, after this class's own fields are nulled.
        baseClear();
    }

}
