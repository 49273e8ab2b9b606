/*
 * Named unit of synchronizer work, Serializable so tasks can be stored or sent.
 */
package com.fenmeto.everymail.journal.web.interfaces;

import java.io.Serializable;

public interface ISynchronizerTask extends Serializable
{
    public String getName();
}
