/*
 * Carries the card and terminal fields of an M031 request as plain getters and setters over string
 * fields plus an int brush type. The setBizType override fixes the inherited bizType to "M031",
 * and the setUrlString override is left empty. The clear method nulls this class's strings and
 * then calls baseClear, so one instance can be emptied without making a new one.
 */
package com.dalvonor.kuaishua.service.request;

import com.dalvonor.kuaishua.model.GoodsInfoDataObject;

/**
 * @ClassName RequestM031
 * @Description M031请求
 */
public class RequestM031 extends BaseRequest {
    /**
     * 终端号
     */
    private String termId = "";
    /**
     * PAN
     */
    private String pan = "";
    /**
     * 短卡号
     */
    private String shortPan = "";
    /**
     * 加密磁道
     */
    private String encTrack = "";
    private String ksn = "";
    
    private String cardId = "";
    
    private String panDisperseFactor = "";
    
    public String getCardId() {
		return cardId;
	}

	public void setCardId(String cardId) {
		this.cardId = cardId;
	}

	public String getPanDisperseFactor() {
		return panDisperseFactor;
	}

	public void setPanDisperseFactor(String panDisperseFactor) {
		this.panDisperseFactor = panDisperseFactor;
	}

	/**
     * 刷卡类型
     */
    private int brushType = GoodsInfoDataObject.BRUCH_UNENCRYPT;
    
    /**
     * @return brushType
     */
    public int getBrushType() {
        // A new instance starts at GoodsInfoDataObject.BRUCH_UNENCRYPT, and clear does not reset
        // it, so a reused request keeps the last value set here.
        return brushType;
    }
    
    /**
     * @param brushType brushType
     */
    public void setBrushType(int brushType) {
        this.brushType = brushType;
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
     * @return PAN
     */
    public String getPan() {
        return pan;
    }

    /**
     * @param pan PAN
     */
    public void setPan(String pan) {
        this.pan = pan;
    }

    /**
     * @return 短卡号
     */
    public String getShortPan() {
        return shortPan;
    }

    /**
     * @param shortPan 短卡号
     */
    public void setShortPan(String shortPan) {
        this.shortPan = shortPan;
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
     * @return 密钥索引
     */
    public String getKsn() {
        return ksn;
    }

    /**
     * @param ksn 密钥索引
     */
    public void setKsn(String ksn) {
        this.ksn = ksn;
    }

    /**
     * The body is empty, so this class sets no URL value of its own.
     */
    @Override
    protected void setUrlString() {
    }

    @Override
    protected void setBizType() {
        // Writes the fixed code into the bizType field inherited from BaseRequest.
        this.bizType = "M031";
    }
    
    /**
     * 重置本类字段
     */
    public void clear() {
        // The field initializers give "" only to a new object; after clear, every string getter of
        // this class returns null until its setter is called again.
        termId = null;
        pan = null;
        shortPan = null;
        encTrack = null;
        ksn = null;
        cardId = null;
        panDisperseFactor=null;
        // Called last, after this class's own fields are nulled, to reset state held in
        // BaseRequest.
        baseClear();
    }

}
