/*
 * Copies a mail input stream into a file under a purge flag whose effect rests with the
 * implementation; I/O failures surface as IOException.
 */
package com.fenmeto.everymail.journal.web.interfaces;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public interface IMailFileWriter
{
  public void write(InputStream inputStream, File file, boolean purge) throws IOException;
}
