package com.fenmeto.everymail.journal.web.transfer.io;

import com.fenmeto.everymail.journal.web.interfaces.IMailFileWriter;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import org.apache.log4j.Logger;

/**
 * An IMailFileWriter implementation for mail files whose content may begin
 * with the SMTP envelope lines 'mail from:' and 'rcpt to:' in front of the
 * actual message.<p/>
 * 
 * The input is copied line by line to the output file with CRLF line endings.
 * Leading blank lines are skipped, as are blank lines following a 'mail from:'
 * or 'rcpt to:' line. The envelope lines themselves are written to the output.
 */
public class ExchangeMailFileWriter implements IMailFileWriter {

	static Logger logger = Logger.getLogger(ExchangeMailFileWriter.class);
	
	/**
	 * Copies in to localFile, replacing any existing content. The input is closed only when
	 * closeIn is true, and closing the reader closes in as well; the output file is always closed.
	 */
	public void write(InputStream in, File localFile, boolean closeIn) throws IOException {
		BufferedReader reader = null;
		BufferedWriter writer = null;
		boolean mailFrom = false;
		boolean rcptTo = false;
		
		try {
			reader = new BufferedReader(new InputStreamReader(in));
			writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(localFile)));
			
			String line = reader.readLine();
			String tmp = null;
			
			// First remove blank lines
			line = skipNewLines(line,reader);
			
			// Envelope lines are recognized only before the first body line, with case and
			// surrounding whitespace ignored. 'rcpt to:' counts only after a 'mail from:'; a
			// leading 'rcpt to:' line is treated as body.
			while (line != null) {
				tmp = line.trim().toLowerCase();
				if (tmp.startsWith("mail from:")) {
					logger.info("Found erroneous MAIL FROM in message.  Filter executing.");
					mailFrom = true;
					writer.write(line);
					writer.write("\r\n");
					line = reader.readLine();
					line = skipNewLines(line,reader);
				} else {
					// Any other line
					if (!mailFrom) {
						// Without a preceding 'mail from:' nothing else is filtered, so blank
						// lines inside the body are kept.
						stream(line, reader, writer);
						break;
					} else {
						// 'mail from:' found, check for 'rcpt to:'
						if (tmp.startsWith("rcpt to:")) {
							logger.info("Found erroneous RCPT TO: in message.  Filter executing.");
							rcptTo = true;
							writer.write(line);
							writer.write("\r\n");
							line = reader.readLine();
							line = skipNewLines(line,reader);
						} else {
							// Not 'rcpt to' so stream until end
							if (rcptTo) {
								// Strip off second set of blank lines
								line = skipNewLines(line,reader);
							}
							stream(line,reader,writer);
							break;
						}
						
					}
				}
			}
			
			writer.flush();
		} finally {
			// Nested finally so the writer is still closed when closing the reader throws.
			try {
				if (closeIn && reader != null) {
					reader.close();
				}
			} finally {
				if (writer != null) {
					writer.close();
				}
			}
		}
		
		
		
	}

	/**
	 * Writes line and every remaining line, each ended with CRLF whatever the input's endings
	 * were. A null line writes nothing.
	 */
	private void stream(String line, BufferedReader reader, BufferedWriter writer)
			throws IOException {
		while (line != null) {
			writer.write(line);
			writer.write("\r\n");
			line = reader.readLine();
		}
	}

	/**
	 * Returns the first line that is not blank after trimming, or null at end of input.
	 */
	private String skipNewLines(String line, BufferedReader reader) throws IOException {
		String tmp = null;
		while (line != null) {
			tmp = line.trim().toLowerCase();
			if (tmp.length() != 0)
				break;
			line = reader.readLine();
		}
		return line;
	}

}
