package com.dalvonor.kuaishua.service.request;

/**
 * @ClassName RequestM046
 * @Description M046请求
 */
public class RequestM046 extends BaseRequest {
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
     * Every String field here starts as "", so a fresh request reads empty strings, never null,
     * until clear() runs.
     */
    private String phoneNo = "";
    private String hasPin = "";
    private String encTrack = ""; 
    private String cardId = "";
    private String pin = "";
    private String pinDisperseFactor = "";
    
    private String trackDisperseFactor = "";
    
    /**
     * PAN
     */
    private String pan = "";
    
    private String panDisperseFactor = "";
    
    private String longitude = "";
    private String latitude = "";
    private String srvCode = "";
    private String amt = "";
    
    /**
     * origIdTxn starts empty and is nulled by clear() like the others. Only its setter puts a
     * value in it.
     */
    private String origIdTxn = "";
    
    
    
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
    
    public String getPin() {
        return pin;
    }
    /**
     * pin is kept as given. It and the disperse factors below are stored and returned unchanged.
     */
    public void setPin(String pin) {
        this.pin = pin;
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
     * @return 手机号码
     */
    public String getPhoneNo() {
        return phoneNo;
    }

    /**
     * @param phoneNo 手机号码
     */
    public void setPhoneNo(String phoneNo) {
        this.phoneNo = phoneNo;
    }
    
    /**
     * @return 是否有密码
     */
    public String getHasPin() {
        return hasPin;
    }
    
    /**
     * @param hasPin 是否有密码
     */
    public void setHasPin(String hasPin) {
        this.hasPin = hasPin;
    }
    
    /**
     * @return 加密磁道
     */
    public String getEncTrack() {
        return encTrack;
    }
    
    /**
     * @param encTrack 加密磁道
     */
    public void setEncTrack(String encTrack) {
        this.encTrack = encTrack;
    }

    /**
     * @return cardId 卡ID
     */
    public String getCardId() {
        return cardId;
    }
    
    /**
     * @param cardId 卡ID 
     */
    public void setCardId(String cardId) {
        this.cardId = cardId;
    }
     
    /**
     * @return longitude 经度
     */
    public String getLongitude() {
        
        return longitude;
    }
    
    /**
     * @param longitude 经度
     */
    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }
    
    /**
     * @return 纬度
     */
    public String getLatitude() {
        return latitude;
    }
    
    /**
     * @param latitude  纬度
     */
    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }
    /**
     * @return 业务代码
     */
    public String getSrvCode() {
        return srvCode;
    }
    
    /**
     * @param srvCode 业务代码
     */
    public void setSrvCode(String srvCode) {
        this.srvCode = srvCode;
    }
    
    /**
     * @return 金额
     */
    public String getAmt() {
        return amt;
    }
    
    /**
     * @param amt 金额
     */
    public void setAmt(String amt) {
        this.amt = amt;
    }

    @Override
    protected void setUrlString() {
    }

    @Override
    protected void setBizType() {
        // The fixed code "M046" is written into the inherited bizType. setUrlString above has an
        // empty body.
        this.bizType = "M046";
    }
    
	/**
	 * ############以下为设备信息需要使用的字段信息########################################
	 **/
   public String brushMerchant="";   /*刷卡设备厂商*/
        
   /**
    * The brush fields are public, so code can write them directly without the setters. Both routes
    * reach the same field.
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
     * 重置本类字段
     */
    public void clear() {
        // clear() sets fields to null, not back to their "" defaults, so their getters return null
        // afterwards. The brush and customer fields are not reset here. A reused object carries
        // them into the next request.
        termId = null;
        termTraceNO = null;
        termBatchNo = null;
        termOperId = null;
        termTxnTime = null;
        phoneNo = null;
        pan = null;
        panDisperseFactor = null;
        hasPin = null;
        encTrack = null;
        cardId = null;
        
        longitude = null;
        latitude = null;
        srvCode = null;
        amt = null;
        origIdTxn = null;
        // These three assignments are independent of the rest, so their place in the list has no
        // effect. All they must do is come before baseClear().
        pin=null;
        pinDisperseFactor=null;
        trackDisperseFactor=null;
        // The inherited baseClear() is called last, after this class's own fields.
        baseClear();
    }

}
