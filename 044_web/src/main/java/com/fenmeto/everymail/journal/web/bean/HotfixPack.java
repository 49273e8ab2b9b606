package com.fenmeto.everymail.journal.web.bean;

import com.fenmeto.everymail.journal.interfaces.IHotFix;

import java.io.File;
import java.io.Serializable;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Set;

/**
 * classes and hotfixes start null and are created on the first add, so their getters return null
 * until then.
 */
public class HotfixPack implements Serializable {
    private static final long serialVersionUID = -3616905550699246989L;

    private File file;
    private float version;
    /**
     * LinkedHashSet keeps first-added order and drops repeated class names.
     */
    private Set<String> classes;
    
    /**
     * Both flags start true, so a pack counts as successful until some step sets one false.
     */
    private boolean codeSuccess = true;
    private boolean scriptSuccess = true;
    
    private String scriptError;
    private String codeError;
    
    private Date dateApplied;
    
    private Collection<IHotFix> hotfixes;
    
    /**
     * @return the file
     */
    public File getFile() {
        return file;
    }

    /**
     * @param file the file to set
     */
    public void setFile(File file) {
        this.file = file;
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
     * Synchronized so that two concurrent first adds cannot each create a set and lose one of the
     * additions.
     */
    public synchronized void addClass(String aClass) {
        if(classes == null)
            classes = new LinkedHashSet<String>();
        classes.add(aClass);
    }

    /**
     * @return the classes
     */
    public Set<String> getClasses() {
        // Returns the live set, not a copy.
        return classes;
    }

    /**
     * @param classes the classes to set
     */
    public void setClasses(Set<String> classes) {
        // Replaces the set. Later addClass calls add to the set passed here, so it must accept
        // additions.
        this.classes = classes;
    }

    /**
     * @return the codeSuccess
     */
    public boolean isCodeSuccess() {
        return codeSuccess;
    }

    /**
     * @param succeeded the codeSuccess to set
     */
    public void setCodeSuccess(boolean succeeded) {
        this.codeSuccess = succeeded;
    }

    /**
     * @return the scriptError
     */
    public String getScriptError() {
        return scriptError;
    }

    /**
     * @param error the scriptError to set
     */
    public void setScriptError(String error) {
        this.scriptError = error;
    }

    /**
     * @return the scriptSuccess
     */
    public boolean isScriptSuccess() {
        return scriptSuccess;
    }

    /**
     * @param scriptSuccess the scriptSuccess to set
     */
    public void setScriptSuccess(boolean scriptSuccess) {
        this.scriptSuccess = scriptSuccess;
    }

    /**
     * @return the hotfixes
     */
    public Collection<IHotFix> getHotfixes() {
        return hotfixes;
    }

    /**
     * @param hotfixes the hotfixes to set
     */
    public void setHotfixes(Collection<IHotFix> hotfixes) {
        this.hotfixes = hotfixes;
    }
    
    /**
     * Uses a LinkedList, so iteration follows add order and duplicates are kept.
     */
    public synchronized void addHotFix(IHotFix hotfix) {
        if(hotfixes == null)
            hotfixes = new LinkedList<IHotFix>();
        hotfixes.add(hotfix);
    }

    /**
     * @return the dateApplied
     */
    public Date getDateApplied() {
        return dateApplied;
    }

    /**
     * @param dateApplied the dateApplied to set
     */
    public void setDateApplied(Date dateApplied) {
        this.dateApplied = dateApplied;
    }

    /**
     * @return the codeError
     */
    public String getCodeError() {
        return codeError;
    }

    /**
     * @param codeError the codeError to set
     */
    public void setCodeError(String codeError) {
        this.codeError = codeError;
    }
    
    
}
