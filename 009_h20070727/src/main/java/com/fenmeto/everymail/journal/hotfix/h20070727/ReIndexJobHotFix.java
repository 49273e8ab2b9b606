/*
 * Defines an AbstractHotFix subclass whose applyHotFix override returns at once, doing no work and
 * throwing nothing.
 */
package com.fenmeto.everymail.journal.hotfix.h20070727;

import com.fenmeto.everymail.journal.error.HotFixException;
import com.fenmeto.everymail.journal.web.hotfix.AbstractHotFix;

public class ReIndexJobHotFix extends AbstractHotFix {
    /**
     * A fixed serialization version keeps stored instances readable after compatible class
     * changes.
     */
    private static final long serialVersionUID = -6526198881912684827L;

    @Override
    public void applyHotFix() throws HotFixException {
    }
}
