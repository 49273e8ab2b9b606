/*
 * Serves an incremental tail of the most recently modified entry in the log directory, which a
 * page can poll with the position it last received. The handler finds the newest file and works
 * out a start offset from the position parameter. It reads from that offset through pipe and wraps
 * the text with getResponseString in a tail element that carries the start position, the text
 * length and the Base64-encoded text.
 */
package com.fenmeto.everymail.journal.web.controller.ajax;

import com.fenmeto.everymail.journal.error.ErrorHandler;
import com.fenmeto.everymail.journal.web.domain.Admin;
import com.fenmeto.everymail.journal.web.util.WebUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;
import org.hibernate.Session;

import java.util.Base64;

public class EventLogTailAjaxAction extends AuthenticatedAjaxAction
{
	/**
	 * Sets both the read chunk size and the size of the starting window when no usable position is
	 * given.
	 */
	private static final int MAX_BYTES_PER_REQUEST = 1024*2;
			
	@Override
	public boolean isDOMResponse()
	{
		return true;
	}
	
	@Override
	public String handleAjax(Session session, Admin admin, ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Throwable
	{
		String strResponse = "";
		long position = 0;
		try
		{
			String strPosition = request.getParameter("position");
			
			if(!isEmpty(strPosition))
			{
				try
				{
					// An unparsable position is logged and stays 0, which the reset below turns
					// into the start of the last window.
					position = Long.parseLong(strPosition);
				}
				catch(Exception e)
				{
					ErrorHandler.handleWarning(e,"Error parsing file position [" + strPosition + "] during log tail.");
				}
			}
			
			String path = WebUtils.getLogPath();
			
			
			File logs = new File(path);
			File log = null;
			if(logs.exists() && logs.isDirectory())
			{
				File[] files = logs.listFiles();
				long newest = 0L;
				if(!isEmpty(files))
				{
					// Picks the entry with the greatest lastModified time; a tie keeps the one
					// listed first.
					for(int i=0;i<files.length;i++)
					{
						if(files[i].lastModified()>newest)
						{
							newest=files[i].lastModified();
							log=files[i];
						}
					}
				}
			}
			
			if(log!=null && log.exists() && log.isFile())
			{
				
				RandomAccessFile raf = null;
				try
				{
					
					
					raf = new RandomAccessFile(log,"r");
					
					long fileLength = raf.length();
					
					if(position == fileLength)
					{
						// NO CHANGE IN FILE SIZE, JUST SEND AN EMPTY RESPONSE BACK
						return getResponseString(position,"");
					}
					
					// JUST IN CASE A BAD VALUE WAS PASSED AS POSITION, RESET BACK TO MAX BUFFER SIZE,
					// OR BEGINNING OF FILE
					if(position<=0 || (position>fileLength))
					{
						
						// Example: a 5000-byte file with position 0 or 6000 starts reading at 5000
						// - 2048 = 2952; a 1000-byte file starts at 0.
						long length = MAX_BYTES_PER_REQUEST;
	
						if(fileLength>length)
						{
							position = fileLength - length;
						}
						else
						{
							position = 0;
						}
						
					}
					// Position 0 needs no seek, because a newly opened file already reads from its
					// start.
					if(position>0 && position<raf.length())
					{
						raf.seek(position);
					}
					
					
					ByteArrayOutputStream bout = new ByteArrayOutputStream();
					// pipe reads to the end of the file, so a valid position far behind the end
					// returns everything after it, not just 2048 bytes.
					pipe(raf,bout,MAX_BYTES_PER_REQUEST);
					// The bytes are decoded with the platform default charset.
					String data = new String(bout.toByteArray());
					
					strResponse = getResponseString(position,data);
				}
				finally
				{
					if(raf != null)
					{
						raf.close();
					}
				}
			}
		}
		catch(Exception e)
		{
			ErrorHandler.handleWarning(e,"Error reading event log");
			// On failure, the log data itself carries the error text, so the client shows it in
			// the tail view.
			strResponse = getResponseString(position,"Error reading event log: " + e.getMessage() +"\n");
		}
		
		if(strResponse == null)
		{
			strResponse = getResponseString(position,"");
		}
		return strResponse;
	}
	
	/**
	 * The position is where this read started, not where it ended, and the length is the character
	 * count of the decoded text. The MIME Base64 text, including its line breaks, sits inside a
	 * CDATA section so log content is not parsed as XML.
	 */
	private String getResponseString(long position, String data)
	{
		StringBuffer buffer = new StringBuffer();
		buffer.append("<tail>");
		
		buffer.append("<position>");
		buffer.append(position);
		buffer.append("</position>");
		
		buffer.append("<length>");
		buffer.append(data.length());
		buffer.append("</length>");
		
		buffer.append("<logdata>");
		buffer.append("<![CDATA[");
		
		Base64.Encoder encoder = Base64.getMimeEncoder();
		data = encoder.encodeToString(data.getBytes());
		
		buffer.append(data);
		
		buffer.append("]]>");
		buffer.append("</logdata>");
		
		buffer.append("</tail>");
		
		return buffer.toString();
	}
	
	/**
	 * Copies until read returns -1, using bufferSize only as the chunk size, and returns the total
	 * byte count; handleAjax ignores that count.
	 */
	public long pipe(RandomAccessFile in, OutputStream out, int bufferSize) throws IOException
	{
        long written = 0;
        byte[] buffer = new byte[bufferSize];
        for (int count = -1; (count = in.read(buffer, 0, buffer.length)) != -1;)
        {
            out.write(buffer, 0, count);
            written += count;
        }
        out.flush();
        return written;
    }
}
