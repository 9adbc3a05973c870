/*
 * Collects what one ad display report needs: plan and material ids, begin and end times, the cache
 * flag, the ad type and how the ad was closed.
 */
package com.draravio.ad.adsdk.bean;

/** One ad display report (reportAdData): load_success is "0" on failure, else the load time. */
public class UploadData {

    private String plan_id;
    private String id;
    /**
     * beginTime can be read back, while endTime and clickClose can only be set.
     */
    private long beginTime;
    private long endTime;
    /**
     * A String, so the "0" failure marker and a load time share one field.
     */
    private String load_success;
    private String displayTime;
    /**
     * An int flag, unlike the String fields beside it.
     */
    private int is_cache;
    private String ads_type;
    private String clickClose;

    public String getPlan_id() { return plan_id; }
    public void setPlan_id(String plan_id) { this.plan_id = plan_id; }
    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public long getBeginTime() { return beginTime; }
    public void setBeginTime(long beginTime) { this.beginTime = beginTime; }
    public void setEndTime(long endTime) { this.endTime = endTime; }
    public String getLoad_success() { return load_success; }
    public void setLoad_success(String load_success) { this.load_success = load_success; }
    public String getDisplayTime() { return displayTime; }
    public void setDisplayTime(String displayTime) { this.displayTime = displayTime; }
    public int getIs_cache() { return is_cache; }
    public void setIs_cache(int is_cache) { this.is_cache = is_cache; }
    public String getAds_type() { return ads_type; }
    public void setAds_type(String ads_type) { this.ads_type = ads_type; }
    public void setClickClose(String clickClose) { this.clickClose = clickClose; }
}
