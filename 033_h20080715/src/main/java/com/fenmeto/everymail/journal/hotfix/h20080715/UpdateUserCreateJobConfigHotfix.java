/*
 * Overwrites three settings in the shared ApplicationProperties instance with fixed string values,
 * then saves them, turning a failed save into a HotFixException.
 */
package com.fenmeto.everymail.journal.hotfix.h20080715;

import com.fenmeto.everymail.journal.config.ApplicationProperties;
import com.fenmeto.everymail.journal.error.ExchangeSyncException;
import com.fenmeto.everymail.journal.error.HotFixException;
import com.fenmeto.everymail.journal.web.hotfix.AbstractHotFix;

public class UpdateUserCreateJobConfigHotfix extends AbstractHotFix {

    private static final long serialVersionUID = 3192338717641740723L;

    public void applyHotFix() throws HotFixException {
        ApplicationProperties.getInstance().setProperty("user.create.batch", "200");
        ApplicationProperties.getInstance().setProperty("user.create.wait", "30000");
        ApplicationProperties.getInstance().setProperty("import.batch.size", "10");

        try {
            // Saving once, after all three setProperty calls, persists the whole set in a single
            // write.
            ApplicationProperties.getInstance().save();
        } catch (ExchangeSyncException e) {
            // Wrapping keeps the declared HotFixException contract; values already set above are
            // not reverted here.
            throw new HotFixException(e);
        }
    }

}
