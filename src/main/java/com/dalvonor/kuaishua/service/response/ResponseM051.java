/*
 * Holds two maps from string keys to lists of strings, plus six string values, for a BaseResponse
 * subtype. All of them are read and written through plain accessors. clear resets only the strings
 * before delegating to the inherited baseClear.
 */
package com.dalvonor.kuaishua.service.response;

import java.util.HashMap;
import java.util.List;

public class ResponseM051 extends BaseResponse {

    /**
     * Both maps have no initializer and start as null, so getBrushListMap and getVersionListMap
     * return null until a setter is called.
     */
    private HashMap<String, List<String>> brushListMap;

    private HashMap<String, List<String>> appUpdateListMap;

    /**
     * The six string fields start as "" and become null only through clear or a null passed to
     * their setters.
     */
    private String orderManual = "";

    private String orderOqs = "";

    private String orderUrl = "";

    private String ddp = "";

    private String cloud = "";

    private String orderPeOqs = "";

    public HashMap<String, List<String>> getBrushListMap() {
        return brushListMap;
    }

    /**
     * Returns appUpdateListMap, which is the map stored by setappUpateListMap.
     */
    public HashMap<String, List<String>> getVersionListMap() {
        return appUpdateListMap;
    }

    /**
     * Stores the caller's map reference itself, so later changes the caller makes to that map are
     * visible through getBrushListMap.
     */
    public void setBrushListMap(HashMap<String, List<String>> brushListMap) {
        this.brushListMap = brushListMap;
    }

    public void setappUpateListMap(HashMap<String, List<String>> appUpdateListMap) {
        this.appUpdateListMap = appUpdateListMap;
    }

    public String getOrderManual() {
        return orderManual;
    }

    public void setOrderManual(String orderManual) {
        this.orderManual = orderManual;
    }

    public String getOrderOqs() {
        return orderOqs;
    }

    public void setOrderOqs(String orderOqs) {
        this.orderOqs = orderOqs;
    }

    public String getOrderUrl() {
        return orderUrl;
    }

    public void setOrderUrl(String orderUrl) {
        this.orderUrl = orderUrl;
    }

    public String getDdp() {
        return ddp;
    }

    public void setDdp(String ddp) {
        this.ddp = ddp;
    }

    public String getCloud() {
        return cloud;
    }

    public void setCloud(String cloud) {
        this.cloud = cloud;
    }

    public String getOrderPeOqs() {
        return orderPeOqs;
    }

    public void setOrderPeOqs(String orderPeOqs) {
        this.orderPeOqs = orderPeOqs;
    }

    /**
     * Nulls the six string fields and calls the inherited baseClear; brushListMap and
     * appUpdateListMap keep whatever maps were last set.
     */
    public void clear() {
        this.orderManual = null;
        this.orderOqs = null;
        this.orderUrl = null;
        this.ddp = null;
        this.cloud = null;
        this.orderPeOqs = null;
        this.baseClear();
    }
}
