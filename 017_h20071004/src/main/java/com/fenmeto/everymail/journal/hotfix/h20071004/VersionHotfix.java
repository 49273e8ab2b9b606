/*
 * Hotfix type built on AbstractHotFix whose applyHotFix override returns without doing anything.
 */
package com.fenmeto.everymail.journal.hotfix.h20071004;

import com.fenmeto.everymail.journal.error.HotFixException;
import com.fenmeto.everymail.journal.web.hotfix.AbstractHotFix;

public class VersionHotfix extends AbstractHotFix {
  /**
   * Fixed identifier keeps serialized instances compatible across recompiles.
   */
  private static final long serialVersionUID = -8837187829751795607L;

  @Override
  public void applyHotFix() throws HotFixException {
  }
}
