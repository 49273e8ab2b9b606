package com.fenmeto.everymail.journal.remote;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * IController defines the RMI control services for 
 * the server process
 * 
 *
 */
public interface IController extends Remote {

    /**
     * Issue a stop command to the Server
     * @throws RemoteException
     */
    public void stop() throws RemoteException;
    
    /**
     * Issue a restart command to the Server
     * @throws RemoteException
     */
    public void restart() throws RemoteException;
    
}
