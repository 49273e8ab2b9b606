/*
 * Holds one folder exclusion as a path plus a flag marking public folder exclusions, with equality
 * defined so duplicate exclusions can be detected in collections.
 */
package com.fenmeto.everymail.journal.web.bean;

import java.io.Serializable;
import java.util.Locale;

public class ExcludedFolderBean implements Serializable {
    private static final long serialVersionUID = 86316298996600220L;

    private String path;
    private boolean publicFolderExclusion;

    
    /**
     * Leaves path null; hashCode on such a bean throws NullPointerException until setPath is
     * called.
     */
    public ExcludedFolderBean() {
        super();
    }

    /**
     * @param path
     * @param publicFolderExclusion
     */
    public ExcludedFolderBean(String path, boolean publicFolderExclusion) {
        super();
        this.path = path;
        this.publicFolderExclusion = publicFolderExclusion;
    }

    /**
     * @return the path
     */
    public String getPath() {
        return path;
    }

    /**
     * @param path the path to set
     */
    public void setPath(String path) {
        this.path = path;
    }

    /**
     * @return the publicFolderExclusion
     */
    public boolean isPublicFolderExclusion() {
        return publicFolderExclusion;
    }

    /**
     * @param publicFolderExclusion the publicFolderExclusion to set
     */
    public void setPublicFolderExclusion(boolean publicFolderExclusion) {
        this.publicFolderExclusion = publicFolderExclusion;
    }
    
    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        // Beans match when paths are equal ignoring case and flags agree, so "Inbox/Old" and
        // "INBOX/old" with the same flag are equal, while one path with different flags is not.
        if( ((ExcludedFolderBean)obj).getPath().equalsIgnoreCase(this.path)
            && ((ExcludedFolderBean)obj).isPublicFolderExclusion() == this.publicFolderExclusion)
            return true;
        return false;
    }
    
    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        // case-insensitive to match equals
        return path.toLowerCase(Locale.ROOT).hashCode();
    }
    
}
