package com.fenmeto.everymail.journal.web.synchronize.task;

import com.fenmeto.everymail.journal.web.interfaces.ISynchronizerTask;

/**
 * Task for one import source. The source id is 0 and the name is null until their setters are
 * called.
 */
public class ImportSynchronizeTask implements ISynchronizerTask {

    private static final long serialVersionUID = 5716302958864417930L;
    private int importSourceId;
    private String name;

    public int getImportSourceId() {
        return importSourceId;
    }

    public void setImportSourceId(int importSourceId) {
        this.importSourceId = importSourceId;
    }

    /* (non-Javadoc)
     * @see com.fenmeto.everymail.journal.web.interfaces.ISynchronizerTask#getName()
     */
    @Override
    public String getName() {
        return name;
    }

    /**
     * @param name the name to set
     */
    public void setName(String name) {
        this.name = name;
    }
}
