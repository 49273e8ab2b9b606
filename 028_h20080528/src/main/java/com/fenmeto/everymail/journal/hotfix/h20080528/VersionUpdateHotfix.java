/*
 * Defines a hotfix built on AbstractHotFix whose apply step performs no work and never throws.
 */
package com.fenmeto.everymail.journal.hotfix.h20080528;

import com.fenmeto.everymail.journal.error.HotFixException;
import com.fenmeto.everymail.journal.web.hotfix.AbstractHotFix;

/**
 * <p>Title: Hotfix</p>
 */
public class VersionUpdateHotfix extends AbstractHotFix {

  /**
   * A fixed serialization identifier keeps saved instances readable across rebuilds of this class.
   */
  private static final long serialVersionUID = -1688008936634502810L;

  public VersionUpdateHotfix() {
    super();
  }

  public void applyHotFix() throws HotFixException {
    // Intentionally does nothing.
  }

}
