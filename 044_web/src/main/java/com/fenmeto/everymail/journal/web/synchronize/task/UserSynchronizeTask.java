/*
 * A task with no fields whose name is always the fully qualified name of its runtime class.
 */
package com.fenmeto.everymail.journal.web.synchronize.task;

import com.fenmeto.everymail.journal.web.interfaces.ISynchronizerTask;

public class UserSynchronizeTask implements ISynchronizerTask {

    public UserSynchronizeTask() {
    }

    private static final long serialVersionUID = -3822119702550505097L;

    @Override
    public String getName() {
        // Uses getClass, so a subclass reports its own class name.
        return getClass().getName();
    }

}
