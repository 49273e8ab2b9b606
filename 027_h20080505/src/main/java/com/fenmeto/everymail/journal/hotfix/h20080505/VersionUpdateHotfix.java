/*
 * Provides a hotfix whose apply step is empty, so running it changes nothing and never throws
 * HotFixException.
 */
package com.fenmeto.everymail.journal.hotfix.h20080505;

import com.fenmeto.everymail.journal.error.HotFixException;
import com.fenmeto.everymail.journal.web.hotfix.AbstractHotFix;

public class VersionUpdateHotfix extends AbstractHotFix
{

    private static final long serialVersionUID = 5653183165201669145L;

    /**
     * This hotfix has nothing to apply.
     */
    @Override
    public void applyHotFix() throws HotFixException
    {
    }

}
