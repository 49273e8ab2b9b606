package com.fenmeto.everymail.journal.web.bean;

import java.io.Serializable;
import java.util.Date;

/**
 * Identity rests on errorHash alone. equals, hashCode and compareTo ignore the dates, the count
 * and the sent flag.
 */
public class ErrorHistory implements Serializable, Comparable<ErrorHistory> {
    private static final long serialVersionUID = 3857099443386403095L;
    private Date dateFirstReported;
    private Date dateLastReported;
    private int numReports = 0;
    private String errorHash;
    private boolean sent = false;
    
    /**
     * The hash must be non-null before equals, hashCode or compareTo is called, or they throw
     * NullPointerException.
     */
    public ErrorHistory(String hash) {
        super();
        errorHash = hash;
    }

    /**
     * @return the dateFirstReported
     */
    public Date getDateFirstReported() {
        return dateFirstReported;
    }

    /**
     * @param dateFirstReported the dateFirstReported to set
     */
    public void setDateFirstReported(Date dateFirstReported) {
        this.dateFirstReported = dateFirstReported;
    }

    /**
     * @return the dateLastReported
     */
    public Date getDateLastReported() {
        return dateLastReported;
    }

    /**
     * @param dateLastReported the dateLastReported to set
     */
    public void setDateLastReported(Date dateLastReported) {
        this.dateLastReported = dateLastReported;
    }

    /**
     * @return the numReports
     */
    public int getNumReports() {
        return numReports;
    }

    /**
     * @param numReports the numReports to set
     */
    public void setNumReports(int numReports) {
        this.numReports = numReports;
    }

    /**
     * @return the errorHash
     */
    public String getErrorHash() {
        return errorHash;
    }

    /**
     * @param errorHash the errorHash to set
     */
    public void setErrorHash(String errorHash) {
        // Changing the hash while this object is a HashSet member or HashMap key leaves it filed
        // under its old hash.
        this.errorHash = errorHash;
    }

    /* (non-Javadoc)
     * @see java.lang.Comparable#compareTo(java.lang.Object)
     */
    @Override
    public int compareTo(ErrorHistory o) {
        // Argument and receiver are swapped, so sorting gives descending hash order, for example
        // "b" before "a".
        return o.errorHash.compareTo(errorHash);
    }
    
    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        return errorHash.equals(((ErrorHistory)obj).errorHash);
    }
    
    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        return errorHash.hashCode();
    }
    
    
    public void incrementCount() {
        numReports++;
    }
    
    /**
     * Only the count is touched. The report dates and the sent flag keep their values.
     */
    public void resetCount() {
        numReports = 0;
    }

    /**
     * @return the sent
     */
    public boolean isSent() {
        return sent;
    }

    /**
     * @param sent the sent to set
     */
    public void setSent(boolean sent) {
        this.sent = sent;
    }
}
