/*
 * Plain holder for one patient's display and admission details. Every field is a String with a
 * matching getter and setter, and nothing here parses, checks or converts a value, so callers
 * decide the format of age, times and flags. Unset fields stay null.
 */
package com.zaltavex.android.entity;

/**
 * 患者信息
 */
public class Patient
{
    // 头像
    private String photo;
    
    // 姓名
    private String name;
    
    // 性别
    private String gander;
    
    // 年龄
    private String age;
    
    // 科室
    private String area;
    
    // 患者类型(0未住院患者，1住院患者)
    private String illType;
    
    // 床号
    private String bed;
    
    // 费用类型
    private String feeType;
    
    // 入院时间
    private String enterHosTime;
    
    // 家长 - 预约
    private String personID;
    
    // 诊断
    private String diagnosis;
    
    /**
     * The only field without a note; it is read and written only through getHospitalID and
     * setHospitalID, and it has no default beyond null.
     */
    private String hospitalID;
    
    public String getAge()
    {
        return age;
    }
    
    public String getArea()
    {
        return area;
    }
    
    public String getBed()
    {
        return bed;
    }
    
    public String getDiagnosis()
    {
        return diagnosis;
    }
    
    /**
     * The admission time is kept as unparsed text in whatever form the setter received.
     */
    public String getEnterHosTime()
    {
        return enterHosTime;
    }
    
    public String getFeeType()
    {
        return feeType;
    }
    
    /**
     * Returns the field exactly as stored; the accessor names follow the field's own spelling,
     * gander.
     */
    public String getGander()
    {
        return gander;
    }
    
    public String getHospitalID()
    {
        return hospitalID;
    }
    
    /**
     * The flag is returned as text, so callers compare against "0" or "1" strings rather than
     * numbers.
     */
    public String getIllType()
    {
        return illType;
    }
    
    public String getName()
    {
        return name;
    }
    
    public String getPersonID()
    {
        return personID;
    }
    
    public String getPhoto()
    {
        return photo;
    }
    
    public void setAge(String age)
    {
        this.age = age;
    }
    
    public void setArea(String area)
    {
        this.area = area;
    }
    
    public void setBed(String bed)
    {
        this.bed = bed;
    }
    
    public void setDiagnosis(String diagnosis)
    {
        this.diagnosis = diagnosis;
    }
    
    public void setEnterHosTime(String enterHosTime)
    {
        this.enterHosTime = enterHosTime;
    }
    
    public void setFeeType(String feeType)
    {
        this.feeType = feeType;
    }
    
    public void setGander(String gander)
    {
        this.gander = gander;
    }
    
    public void setHospitalID(String hospitalID)
    {
        this.hospitalID = hospitalID;
    }
    
    public void setIllType(String illType)
    {
        this.illType = illType;
    }
    
    public void setName(String name)
    {
        this.name = name;
    }
    
    public void setPersonID(String personID)
    {
        this.personID = personID;
    }
    
    public void setPhoto(String photo)
    {
        this.photo = photo;
    }
    
}
