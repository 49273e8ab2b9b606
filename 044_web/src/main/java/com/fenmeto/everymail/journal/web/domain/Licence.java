package com.fenmeto.everymail.journal.web.domain;

import com.fenmeto.everymail.journal.domain.DomainObject;

import java.util.Date;

/**
 * Plain holder for licence data. No setter checks that the keys are present or that dateExpired
 * falls after dateAcquired. The Date getters and setters pass the caller's own mutable Date object
 * in and out.
 */
public class Licence extends DomainObject
{
    private static final long serialVersionUID = -81942293510565145L;

    private Date     dateAcquired;
    private Date     dateExpired;
    private String   licenceKey;
    private String   productKey;

    /**
     * @return the dateAcquired
     */
    public Date getDateAcquired()
    {
        return dateAcquired;
    }

    /**
     * @param dateAcquired
     *            the dateAcquired to set
     */
    public void setDateAcquired(Date dateAcquired)
    {
        this.dateAcquired = dateAcquired;
    }

    /**
     * @return the dateExpired
     */
    public Date getDateExpired()
    {
        return dateExpired;
    }

    /**
     * @param dateExpired
     *            the dateExpired to set
     */
    public void setDateExpired(Date dateExpired)
    {
        this.dateExpired = dateExpired;
    }

    /**
     * @return the licenceKey
     */
    public String getLicenceKey()
    {
        return licenceKey;
    }

    /**
     * @param licenceKey
     *            the licenceKey to set
     */
    public void setLicenceKey(String licenceKey)
    {
        this.licenceKey = licenceKey;
    }

    /**
     * @return the productKey
     */
    public String getProductKey()
    {
        return productKey;
    }

    /**
     * @param productKey
     *            the productKey to set
     */
    public void setProductKey(String productKey)
    {
        this.productKey = productKey;
    }


}
