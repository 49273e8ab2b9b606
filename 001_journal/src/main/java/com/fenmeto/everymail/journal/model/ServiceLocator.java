package com.fenmeto.everymail.journal.model;

import com.fenmeto.everymail.journal.error.ErrorHandler;
import com.fenmeto.everymail.journal.error.ServiceException;
import com.fenmeto.everymail.journal.interfaces.IService;
import com.fenmeto.util.EmptyUtil;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Pure Java Service Locator implementation. Entering the world of unmanaged
 * beans. This is a very natural way to store common service references to be used
 * across the app at different levels. A Map is used to reference the service instances.
 * 
 *
 */
public final class ServiceLocator {

    private org.apache.log4j.Logger logger = org.apache.log4j.Logger.getLogger(ServiceLocator.class);

    private static ServiceLocator instance;
    private Map<Class, IService> services;
    private boolean destroyed = false;
    private Cleaner cleaner;

    private ServiceLocator() {
        // Hashtable with capacity 10 and load factor 1, so it rehashes only when an 11th service
        // is added.
        services = new Hashtable<Class, IService>(10, 1);
        this.cleaner = new Cleaner("Service Locator Shutdown Hook");
        // One hook per locator. On JVM exit it destroys every cached service.
        Runtime.getRuntime().addShutdownHook(this.cleaner);        
    }

    /**
     * @TODO We should use a thread factory here
     *
     */
    private final class Cleaner extends Thread {

        /**
         * Set as soon as the hook starts. locate() then refuses lookups during shutdown instead of
         * creating services that nothing would destroy.
         */
        private boolean ran = false;

        public Cleaner() {
            super();
        }

        /**
         * @param name
         */
        public Cleaner(String name) {
            super(name);
        }

        /* (non-Javadoc)
         * @see java.lang.Thread#run()
         */
        @Override
        public void run() {
            synchronized (ServiceLocator.class) {
                this.ran = true;
                // we locate an instance of the locator because
                // if there is no instance then it has nothing to tidy up
                if (instance != null) {
                    instance.destroy();
                }
            }
        }

        /**
         * @return the ran
         */
        public boolean isRan() {
            return ran;
        }

    }

    /**
     * Destroys all services and removes them from the cache
     */
    private synchronized void destroy() {
        // Makes destroy idempotent, because both the shutdown hook and shutdown() can call it.
        if (!destroyed) {
            if (services != null) {
                Collection<IService> vals = services.values();
                if (!EmptyUtil.isEmpty(vals)) {
                    for (IService service : vals) {
                        try {
                            logger.info("Destroying " + service.getClass().getSimpleName());
                            service.destroy();
                        } catch (Exception e) {
                            ErrorHandler.handleWarning(e, "Failed to destroy service [" + service.getClass().getSimpleName() + "]");
                        }
                    }
                } else {
                    logger.info("No services to destroy");
                }
                // Emptying the cache means a later locate() builds and initialises fresh
                // instances.
                services.clear();
                this.destroyed = true;
            }
        }
        // Wakes threads waiting on the locator's monitor, whether or not anything was destroyed on
        // this call.
        notifyAll();
    }

    /**
     * Holds one cached instance per class, created on first request. The class lock serialises
     * creation, so init() runs once per cached instance.
     */
    public static final synchronized <T extends IService> T locate(Class<T> clazz) throws ServiceException {
        T service = null;
        if (instance == null) {
            instance = new ServiceLocator();
        }        
        // After the shutdown hook has run, every lookup fails, even for services that are still
        // cached.
        if (instance.cleaner != null && instance.cleaner.isRan()) {
            throw new ServiceException("Cannot locate service after locator has been destroyed");
        }
        service = (T) instance.services.get(clazz);
        
        if (service == null) {
            try {
                // this is important. If we are locating after we have
                // destroyed then we clearly need to do some more initialisations
                instance.destroyed = false; 
                instance.logger.info("Initialising " + clazz.getSimpleName());
                // Services need an accessible no-argument constructor. If init() throws, nothing
                // is cached and the next locate() tries again.
                service = clazz.newInstance();
                service.init();
                // put the service in the cache so we don't have to do this again
                instance.services.put(clazz, service);
            } catch (InstantiationException e) {
                throw new ServiceException(e);
            } catch (IllegalAccessException e) {
                throw new ServiceException(e);
            }
        }
        return service;
    }

    /**
     * Shut down the service  
     */
    public synchronized static void shutdown() {
        // Does nothing if locate() was never called.
        if (instance != null) {
            instance.destroy();
        }
    }

}
