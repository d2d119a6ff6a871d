/*
 * Plain holder for one day's fee figures, with every value kept as a String and reached through
 * matching getters and setters. The pID accessors keep the lower-case names getpID and setpID.
 */
package com.zaltavex.android.entity;

/**
 * 当天费用
 */
public class DayFee
{
    // 天
    private String day;
    
    // 支出
    private String pay;
    
    // 退费
    private String refund;
    
    // 当前住院下 流水号
    private String pID;
    
    public String getDay()
    {
        return day;
    }
    
    public String getPay()
    {
        return pay;
    }
    
    public String getRefund()
    {
        return refund;
    }
    
    public String getpID()
    {
        return pID;
    }
    
    public void setDay(String day)
    {
        this.day = day;
    }
    
    public void setPay(String pay)
    {
        this.pay = pay;
    }
    
    public void setRefund(String refund)
    {
        this.refund = refund;
    }
    
    public void setpID(String pID)
    {
        this.pID = pID;
    }
}
