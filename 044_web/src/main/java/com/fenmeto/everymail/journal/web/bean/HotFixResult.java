/*
 * Carries the outcome of applying hotfixes: a success flag, whether any hotfixes were applied, a
 * version number and a message, built mostly through the Result factories.
 */
package com.fenmeto.everymail.journal.web.bean;

import java.io.Serializable;

public class HotFixResult implements Serializable {
    private static final long serialVersionUID = 6703722762916315360L;
    private boolean success;
    /**
     * Default text kept when a successful result is built without a message; success itself starts
     * false.
     */
    private String message = "HotFix applied successfully";
    private boolean hotfixesApplied = false;
    
    private float version;
    
    public String getMessage() {
        return message;
    }
    public void setMessage(String message) {
        this.message = message;
    }
    public boolean isSuccess() {
        return success;
    }
    public void setSuccess(boolean success) {
        this.success = success;
    }
    
    /**
     * @return the hotfixesApplied
     */
    public boolean isHotfixesApplied() {
        return hotfixesApplied;
    }
    /**
     * @return the version
     */
    public float getVersion() {
        return version;
    }
    /**
     * @param version the version to set
     */
    public void setVersion(float version) {
        this.version = version;
    }
    /**
     * @param hotfixesApplied the hotfixesApplied to set
     */
    public void setHotfixesApplied(boolean hotfixesApplied) {
        this.hotfixesApplied = hotfixesApplied;
    }
    
    
    
    /**
     * Delegates with a null message, so the text comes from the default or the failure rule below.
     */
    public static HotFixResult Result(boolean ok, boolean hotfixesApplied, float version) {
        return Result(ok, hotfixesApplied, version, null);
    }
    
    public static HotFixResult Result(boolean ok, boolean hotfixesApplied, float version, String message) {
        HotFixResult result = new HotFixResult();
        result.setSuccess(ok);
        result.setVersion(version);
        result.setHotfixesApplied(hotfixesApplied);
        // An explicit message always wins; without one, ok=false gives "Unknown Error" and ok=true
        // keeps the success default, so Result(false, false, 2.1f) carries "Unknown Error".
        if(message != null)
            result.setMessage(message);
        else if(!ok)
                result.setMessage("Unknown Error");
        return result;
    }
    
    
    
}
