/*
 * Acts as an RMI remote object that passes stop and restart commands on to the IProcess it wraps.
 * Both commands are synchronized, so calls on one controller run one at a time. Any failure is
 * reported through ErrorHandler and sent back to the caller as a RemoteException.
 */
package com.fenmeto.everymail.journal.service;

import com.fenmeto.everymail.journal.error.ErrorHandler;
import com.fenmeto.everymail.journal.interfaces.IProcess;
import com.fenmeto.everymail.journal.remote.IController;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

import org.apache.log4j.Logger;

/**
 *
 * The Process Contoller is a proxy for sending command messages to a running instance of the main
 * process
 *
 */
 public class ProcessController extends UnicastRemoteObject implements IController {

    static Logger logger = Logger.getLogger(ProcessController.class);
    /** The serialVersionUID */
    private static final long serialVersionUID = 344211791871769967L;

    private IProcess service;

    /**
     * The UnicastRemoteObject constructor exports this object when it is built, which is why it
     * can throw RemoteException.
     */
    public ProcessController(IProcess service) throws RemoteException {
        this.service = service;
    }

    /* (non-Javadoc)
     * @see com.fenmeto.everymail.journal.remote.IController#stop()
     */
    @Override
    public synchronized void stop() throws RemoteException {
        try {
            logger.info("Remote Process STOP Issued");
            this.service.stop();
            try {
                logger.info("Unloading RMI object");
                // Passing true forces removal even while calls are in progress, including this
                // one. A failure here is ignored because the process has already stopped.
                unexportObject(this, true);
            } catch (Exception e) {
            }
        } catch (Exception e) {
            ErrorHandler.handleError(e, "Failed to stop process");
            // Only the text of the exception is passed on, so the client does not need the cause's
            // classes.
            throw new RemoteException(e.toString());
        }
    }

    /* (non-Javadoc)
     * @see com.fenmeto.everymail.journal.remote.IController#restart()
     */
    @Override
    public synchronized void restart() throws RemoteException {
        try {
            logger.info("Remote Process RESTART Issued");
            this.service.restart();
        } catch (Exception e) {
            ErrorHandler.handleError(e, "Failed to restart process");
            throw new RemoteException(e.toString());
        }
    }
}
