package com.fenmeto.everymail.journal.web.bean;

import java.io.Serializable;
import java.util.Date;

/**
 * Serializable value holder with no checks. Unset fields keep Java defaults: null, 0 or 0.0.
 */
public class AboutBean implements Serializable {
    /**
     * Keep this value while changes stay serialization-compatible so stored instances still load.
     * Change it when they do not.
     */
    private static final long serialVersionUID = 5899509413257497847L;

    /**
     * Versions are floats, so 1.10 and 1.1 are the same value and cannot be told apart.
     */
    private float appVersion;
    private float dbVersion;
    private String licenceKey;
    private String productKey;
    private String licenceType;
    private String javaVersion;
    /**
     * The setter stores and the getter returns the same Date reference, so later changes to that
     * Date show through here.
     */
    private Date inceptDate;
    private String installPath;
    /**
     * No unit conversion happens in this class. Callers must pass values already in the unit the
     * names state.
     */
    private long totalSpaceGB;
    private long usableSpaceGB;
    

    public AboutBean() {
        super();
    }

    /**
     * @return the appVersion
     */
    public float getAppVersion() {
        return appVersion;
    }

    /**
     * @param appVersion the appVersion to set
     */
    public void setAppVersion(float appVersion) {
        this.appVersion = appVersion;
    }

    /**
     * @return the dbVersion
     */
    public float getDbVersion() {
        return dbVersion;
    }

    /**
     * @param dbVersion the dbVersion to set
     */
    public void setDbVersion(float dbVersion) {
        this.dbVersion = dbVersion;
    }


    /**
     * @return the inceptDate
     */
    public Date getInceptDate() {
        return inceptDate;
    }

    /**
     * @param date the inceptDate to set
     */
    public void setInceptDate(Date date) {
        this.inceptDate = date;
    }

    /**
     * @return the javaVersion
     */
    public String getJavaVersion() {
        return javaVersion;
    }

    /**
     * @param java the javaVersion to set
     */
    public void setJavaVersion(String java) {
        this.javaVersion = java;
    }

    /**
     * @return the licenceKey
     */
    public String getLicenceKey() {
        return licenceKey;
    }

    /**
     * @param licenceKey the licenceKey to set
     */
    public void setLicenceKey(String licenceKey) {
        this.licenceKey = licenceKey;
    }

    /**
     * @return the licenceType
     */
    public String getLicenceType() {
        return licenceType;
    }

    /**
     * @param licenceType the licenceType to set
     */
    public void setLicenceType(String licenceType) {
        this.licenceType = licenceType;
    }

    /**
     * @return the productKey
     */
    public String getProductKey() {
        return productKey;
    }

    /**
     * @param productKey the productKey to set
     */
    public void setProductKey(String productKey) {
        this.productKey = productKey;
    }

    /**
     * @return the installPath
     */
    public String getInstallPath() {
        return installPath;
    }

    /**
     * @param installPath the installPath to set
     */
    public void setInstallPath(String installPath) {
        this.installPath = installPath;
    }

    /**
     * @return the totalSpaceGB
     */
    public long getTotalSpaceGB() {
        return totalSpaceGB;
    }

    /**
     * @param totalSpaceGB the totalSpaceGB to set
     */
    public void setTotalSpaceGB(long totalSpaceGB) {
        this.totalSpaceGB = totalSpaceGB;
    }

    /**
     * @return the usableSpaceGB
     */
    public long getUsableSpaceGB() {
        return usableSpaceGB;
    }

    /**
     * @param usableSpaceGB the usableSpaceGB to set
     */
    public void setUsableSpaceGB(long usableSpaceGB) {
        this.usableSpaceGB = usableSpaceGB;
    }
    
    

}
