/*
 * Captures a file's name, length and last-modified time as a serializable snapshot, and turns an
 * array of files into a list sorted by modification date.
 */
package com.fenmeto.everymail.journal.web.bean;

import java.io.File;
import java.io.Serializable;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Vector;

public class FileBean implements Serializable, Comparable<FileBean> {
    private static final long serialVersionUID = -8369453824173666421L;

    private String name;
    private long size;
    private Date dateModified;
    
    public FileBean() {
        super();
    }
    
    
    /**
     * Reads the file once here, so later changes to it are not reflected; for a missing file File
     * reports 0 for both length and modification time, giving a date at the epoch.
     */
    public FileBean(File file) {
        super();
        this.name = file.getName();
        this.size = file.length();
        Date m = new Date();
        m.setTime(file.lastModified());
        this.dateModified = m;
    }


    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @param name the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return the size
     */
    public long getSize() {
        return size;
    }

    /**
     * @param size the size to set
     */
    public void setSize(long size) {
        this.size = size;
    }

    /**
     * @return the dateModified
     */
    public Date getDateModified() {
        return dateModified;
    }

    /**
     * @param dateModified the dateModified to set
     */
    public void setDateModified(Date dateModified) {
        this.dateModified = dateModified;
    }
    
    /* (non-Javadoc)
     * @see java.lang.Comparable#compareTo(java.lang.Object)
     */
    @Override
    public int compareTo(FileBean o) {
        // Order is reversed by comparing the argument's date against this one's; a bean with a
        // null date makes this throw NullPointerException.
        return o.getDateModified().compareTo(dateModified);
    }
    
    public static List<FileBean> getBeans(File[] files) {
        List<FileBean> beans = null;
        
        // A null array, as File.listFiles gives for a path that is not a directory, yields null
        // rather than an empty list; an empty array yields an empty list.
        if(files != null) {
            beans = new Vector<FileBean>(files.length);
            for(int i = 0; i < files.length; i++) {
                beans.add(new FileBean(files[i]));
            }
            // newest first
            Collections.sort(beans);
            return beans;
        }
        return beans;
    }

}
