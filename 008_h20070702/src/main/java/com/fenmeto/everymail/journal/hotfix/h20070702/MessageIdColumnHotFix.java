/*
 * Declares a hot fix for the journal hot-fix framework by extending AbstractHotFix and supplying
 * its own applyHotFix override.
 */
package com.fenmeto.everymail.journal.hotfix.h20070702;

import com.fenmeto.everymail.journal.error.HotFixException;
import com.fenmeto.everymail.journal.web.hotfix.AbstractHotFix;

public class MessageIdColumnHotFix extends AbstractHotFix {

    private static final long serialVersionUID = -8040553662272530126L;

    @Override
    public void applyHotFix() throws HotFixException {
    }
}
