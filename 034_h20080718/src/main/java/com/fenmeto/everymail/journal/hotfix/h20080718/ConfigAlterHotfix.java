/*
 * Replaces the "user.create.schedule" application property with a fixed comma-separated list and
 * persists it, turning a sync failure during the update into the hot-fix error type.
 */
package com.fenmeto.everymail.journal.hotfix.h20080718;

import com.fenmeto.everymail.journal.config.ApplicationProperties;
import com.fenmeto.everymail.journal.error.ExchangeSyncException;
import com.fenmeto.everymail.journal.error.HotFixException;
import com.fenmeto.everymail.journal.web.hotfix.AbstractHotFix;

public class ConfigAlterHotfix extends AbstractHotFix {

    private static final long serialVersionUID = 1905537062340056681L;

    public void applyHotFix() throws HotFixException {
        try {
            // The value must be set before save runs, so the new list is what gets persisted.
            ApplicationProperties.getInstance().setProperty("user.create.schedule", "0,1,5,15,30,60,180,480,1440,7200");
            ApplicationProperties.getInstance().save();
        } catch (ExchangeSyncException e) {
            // Keeps the original exception as the cause.
            throw new HotFixException(e);
        }
    }
}
