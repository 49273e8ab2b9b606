package com.fenmeto.everymail.journal.util;

import com.fenmeto.everymail.journal.config.ApplicationProperties;
import com.fenmeto.everymail.journal.config.ServiceSettings;
import com.fenmeto.everymail.journal.error.ExchangeSyncException;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Enumeration;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * A collection of generic utility methods used throughout the system
 *
 *
 */
public class Utils {

    private static final Logger logger = Logger.getLogger(Utils.class);

    /**
     * We don't want to have to keep doing this scanning on each invocation of getRoot
     * particularly if it is called in a loop at runtime where lots of logging is being done.
     */
    private static File rootPathFound = null;

    /**
     * Return a String representation of a path that is rooted from
     * the application working directory. Effectively we walk up the tree
     * looking for a 'magic marker' file called '.root' as a centric point from
     * which to start referencing paths. This makes the application relocatable to
     * different drives, directories and platforms and IDEs without having to
     * reconfigure any absolute paths
     *
     * @param path - The path from the root from which to build a path
     */
    public static String getPathFromRoot(String path) {
        String root = getRootPath();
        if (path != null) {
            // A lone "/" is left as it is. Only one leading separator is removed, so "/logs/a.txt"
            // becomes root + separator + "logs/a.txt", while "//x" keeps one slash.
            if (path.length() > 1) {
                // just make sure that we cannot have more than one separator at the start
                if (path.startsWith("/") || path.startsWith("\\")) {
                    path = path.substring(1, path.length());
                }
            }
            // A null path returns the root itself. An empty path gives the root with a trailing
            // separator.
            return root + System.getProperty("file.separator") + path;
        }

        return root;
    }

    /**
     * Gets the application root folder
     *
     * @return The absolute path to the application root folder
     */
    public static String getRootPath() {
        return getRootFile().getAbsolutePath();
    }

    /**
     * Gets the root folder of the application
     *
     * @return The root File object
     */
    public static File getRootFile() {

        // findRoot sets this only on success, so a failed search is repeated on every call.
        if (rootPathFound != null) {
            return rootPathFound;
        }

        File file = new File(System.getProperty("user.dir"));

        File root = findRoot(file);
        // fall back to the location of the class path
        if (root == null) {
            // Fallback is the directory the context class loader resolves "" to. When that is
            // null, only the final exception below applies.
            final ClassLoader classloader = Thread.currentThread().getContextClassLoader();
            final URL url = classloader.getResource("");
            if (url != null) {
                try {
                    // toURI decodes escapes such as %20 so the File matches the real directory
                    // name.
                    file = new File(url.toURI());
                    root = findRoot(file);
                } catch (URISyntaxException e) {
                    throw new RuntimeException("Could not locate application root (" + e.getMessage() + ")");
                }
            }
        }

        if (root == null) {
            throw new RuntimeException("Could not locate application root.");
        }
        return root;
    }

    /**
     * Attempt to find the root directory relative to the given file path.
     * Work back up the tree until we either find the .root file somewhere up the
     * file system tree or we reach the root partition directory of the O/S
     *
     * @param start
     *            The current location to start the search
     * @return The parent folder that contains the '.root' marker file
     */
    private final static File findRoot(File start) {
        File root = null;
        File match = null;
        while (start != null) {
            if (start.isDirectory()) {
                // The marker must be a regular file named .root. A directory with that name does
                // not count.
                root = new File(start.getAbsolutePath() + System.getProperty("file.separator") + ".root");
                if (root.exists() && root.isFile()) {
                    match = start;
                    break;
                }
            }
            // getParentFile returns null above the file-system root, which ends the walk.
            start = start.getParentFile();
        }
        
        if (match != null) {
            logger.info("Found .root in " + match);
            // The first successful search becomes the cached root for all later calls.
            rootPathFound = match;
        }
        
        return match;
    }

    /**
     * The new path is prepended, so it is searched before the existing entries. The method relies
     * on the JDK-internal ClassLoader.sys_paths field and throws NoSuchFieldException where that
     * field does not exist.
     */
    public static void setLibraryPath(String path) throws IllegalArgumentException, IllegalAccessException, SecurityException, NoSuchFieldException {
        final String newLibPath = path +
                File.pathSeparator +
                System.getProperty("java.library.path");

        System.setProperty("java.library.path", newLibPath);

        // clearing the cached paths forces the class loader to re-read java.library.path
        final Field fieldSysPath =
                ClassLoader.class.getDeclaredField("sys_paths");

        if(fieldSysPath != null) {
            fieldSysPath.setAccessible(true);
            // sys_paths is static, so the target argument is ignored. Nulling it makes the next
            // loadLibrary re-read java.library.path.
            fieldSysPath.set(System.class.getClassLoader(), null);
        }

    }

    /**
     * Opens a URL in the default web browser. <p> This utility is useful for opening external links without
     * worrying about SWT.
     *
     * @param url
     *            The address to open
     * @exception IOException
     *                if the browser could not be started
     */
    public static void showWin32Browser(String url) throws java.io.IOException {

        String cmd = null;
        String WIN_PATH = "rundll32";
        String WIN_FLAG = "url.dll,FileProtocolHandler";

        // Runtime.exec(String) splits the command on whitespace, so the URL must contain no
        // spaces.
        cmd = WIN_PATH + " " + WIN_FLAG + " " + url;

        Runtime.getRuntime().exec(cmd);
    }

    /**
     * Return the default library path
     *
     * @return
     */
    public static final String getLibPath() {
        String root = getRootPath();
        String libraryPath = root + System.getProperty("file.separator") + "lib";
        // The folder is created on demand. The path is returned whatever assertPathExists reports.
        assertPathExists(libraryPath);
        return libraryPath;
    }

    /**
     * Get the standard log path
     *
     * @return The absolute path to the primary log directory
     */
    public static final String getLogPath() {
        String root = getRootPath();
        String logPath = root + System.getProperty("file.separator") + "logs";
        assertPathExists(logPath);
        return logPath;
    }

    public static final String getBackupPath() {
        String root = getRootPath();
        String backupPath = root + System.getProperty("file.separator") + "backups";
        assertPathExists(backupPath);
        return backupPath;
    }

    public static final String getUpdatePath() {
        String root = getRootPath();
        String backupPath = root + System.getProperty("file.separator") + "updates";
        assertPathExists(backupPath);
        return backupPath;
    }

    public static final String getUploadUpdatePath() {
        String root = getRootPath();
        String backupPath = root + System.getProperty("file.separator") + "updatesuploaded";
        assertPathExists(backupPath);
        return backupPath;
    }

    public static final String getProcessedUpdatePath() {
        String root = getRootPath();
        String backupPath = root + System.getProperty("file.separator") + "updatesprocessed";
        assertPathExists(backupPath);
        return backupPath;
    }

    public static final String getTempPath() {
        String root = getRootPath();
        String backupPath = root + System.getProperty("file.separator") + "temp";
        assertPathExists(backupPath);
        return backupPath;
    }

    /**
     * Returns the transfer path used for storing items for an overflow transfer / backup operation.
     *
     * @return The absolute default transfer path as defined in the application root
     */
    @Deprecated
    public static String getTransferPath() {
    	// Same result as getDefaultTransferPath.
    	return getDefaultTransferPath();
    }

    /**
     * Returns the transfer path used for storing items for an overflow transfer / backup operation.
     *
     * @return The absolute default transfer path as defined in the application root
     */
    public static final String getDefaultTransferPath() {
        String root = getRootPath();
        String backupPath = root + System.getProperty("file.separator") + "transfer";
        assertPathExists(backupPath);
        return backupPath;
    }

    /**
     * Check to see if the specified path exists and if it does not it will be created
     *
     * @param path
     * @return TRUE if the path exists / created
     */
    protected static boolean assertPathExists(String path) {
        File file = new File(path);
        if (!file.exists()) {
            // mkdirs also creates missing parents and returns false if creation fails. An existing
            // regular file at the path counts as existing.
            return file.mkdirs();
        }

        return true;
    }

    /**
     * Creates and returns a string representing a shortcut to a website
     * 
     * @param path
     * @param icon
     * @return WebShortCut
     */
    // TODO: look at converting to a resource bundle
    public static final String createWebShortCut(String path, String icon) {
        StringBuffer buffer = new StringBuffer();
        final String newLine = System.getProperty("line.separator");
        buffer.append("[InternetShortcut]");
        buffer.append(newLine);
        buffer.append("URL=");
        buffer.append(path);
        buffer.append(newLine);
        buffer.append("IDList=");
        buffer.append(newLine);
        if (icon != null) {
            buffer.append("IconFile=");
            buffer.append(icon);
            buffer.append(newLine);
        }
        buffer.append("IconIndex=0");
        buffer.append(newLine);
        return buffer.toString();
    }
    
    /**
     * Get a safe host reference for a server.
     * 
     * <li>If the host is 'localhost' return the local IP
     * 
     * @return
     * @throws UnknownHostException 
     */
    public static String getHostSafe(String host) throws UnknownHostException {
    	if (host != null) {
    		host = host.toLowerCase().trim();
    		if (host.equals("localhost")) {
    			host = InetAddress.getLocalHost().getHostAddress();
    		}
    	}
    	return host;
    }

    /**
     * This is hard coded to work with the default settings as loaded from file by the application properties class
     * 
     * @throws ExchangeSyncException
     */
    public static void setGlobalLogLevel() throws ExchangeSyncException {
        ServiceSettings settings = ApplicationProperties.getInstance().getSettings();
        setGlobalLogLevel(settings);
    }
    
    /**
     * Set the global log level. This is hard coded to work with the settings as they are loaded from file by the application properties class
     * 
     * @param settings
     * @throws ExchangeSyncException
     */
    public static void setGlobalLogLevel(ServiceSettings settings) throws ExchangeSyncException {
        ServiceSettings.LogLevel configLevel = settings.getLogLevel();
        boolean debug = false;
        logger.warn("Setting logging level to " + configLevel);
        // Only loggers that already exist are changed. The root logger is not in this enumeration,
        // and loggers created later inherit from their parents.
        Enumeration<Logger> loggers = Logger.getRootLogger().getLoggerRepository().getCurrentLoggers();

        Logger toBeSet = null;
        // A null level changes nothing and saves nothing.
        if (configLevel != null) {
            while (loggers.hasMoreElements()) {
                toBeSet = loggers.nextElement();
                switch (configLevel) {
                    case MINIMUM:
                        toBeSet.setLevel(Level.WARN);
                        break;
                    case NORMAL:
                        toBeSet.setLevel(Level.INFO);
                        break;
                    case DEBUG:
                        // DEBUG also switches on the settings' debug flag. Every other level
                        // clears it.
                        debug = true;
                        toBeSet.setLevel(Level.DEBUG);
                        break;
                    case OFF:
                        toBeSet.setLevel(Level.OFF);
                }
            }
            settings.setDebugMode(debug);
            // Every level change is written back to the stored settings.
            ApplicationProperties.getInstance().save(settings);
        }
    }

    /**
     * Remove a directory including all sub-folder contents
     * 
     * @param path
     * @return
     */
    public static final long deleteDirectory(File path, boolean includeSource) {
        // Returns the number of files and folders actually deleted. When includeSource is false,
        // the top folder is emptied but kept.
        return deleteDirectory(path, path, includeSource);
    }
    
    /**
     * Remove a directory including all sub-folder contents
     * 
     * @param path
     * @return
     */
    private static final long deleteDirectory(File source, File path, boolean includeSource) {
        // source passes through the recursion unchanged, so only the top folder can be exempt from
        // deletion.
        long deleted = 0;
        if( path.exists() ) {
          File[] files = path.listFiles();
          for(int i=0; i<files.length; i++) {
             if(files[i].isDirectory()) {
               deleted += deleteDirectory(source, files[i], includeSource);
             }
             else {
               // A failed delete is not counted and does not stop the walk. The parent folder's
               // own delete then fails because it is not empty.
               if (files[i].delete()) {
                 deleted++;
               }
             }
          }
        }
        // Sub-folders are always removed. Only the top folder depends on includeSource.
        if (includeSource || !path.equals(source)) {
            if (path.delete()) {
                deleted++;
            }
        }
        return deleted;
    }

}
