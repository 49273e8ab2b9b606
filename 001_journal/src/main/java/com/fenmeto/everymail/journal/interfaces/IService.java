package com.fenmeto.everymail.journal.interfaces;

import com.fenmeto.everymail.journal.error.ServiceException;

/***
 *  A service with an init and destroy lifecycle.
 */
public interface IService {
    /**
     * Both lifecycle steps report failure through the checked ServiceException.
     */
    public void init() throws ServiceException;
    public void destroy() throws ServiceException;
}
