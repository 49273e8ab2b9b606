/*
 * Lists, inspects and interrupts the threads running in the JVM so they can be shown and managed.
 * Each lookup climbs from the current thread's group to the root group, collects every thread
 * below it into an array padded with trailing nulls, and then maps them to ThreadBeans, finds one
 * by id, or renders its stack trace. toXMLNode turns a ThreadBean into a small XML fragment.
 */
package com.fenmeto.everymail.journal.web.model;

import com.fenmeto.everymail.journal.web.bean.ThreadBean;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang.StringEscapeUtils;

public class ThreadService extends ServiceBase
{
	
	public ThreadService()
	{
		
	}
	
	/**
	 * The beans are sorted by ThreadBean's own ordering before they are returned.
	 */
	public List<ThreadBean> listActiveThreads()
	{
		List<ThreadBean> threads  = new LinkedList<ThreadBean>();
		
		ThreadGroup group = getRootThreadGroup();
		Thread[] all = enumerate(group);
		if(all != null)
		{
			Thread t = null;
			for(int i=0; i < all.length; i++)
			{
				t =all[i];
				// The array is larger than the number of threads, so the first null marks the end
				// of the entries.
				if(t == null)
					break;
				
				threads.add(toThreadBean(t));
			}
			Collections.sort(threads);
		}
		
		return threads;
	}
	
	public ThreadBean toThreadBean(Thread t)
	{
		ThreadBean bean = new ThreadBean();
		bean.setAlive(t.isAlive());
		bean.setDaemon(t.isDaemon());
		bean.setId(t.getId());
		bean.setPriority(t.getPriority());
		bean.setName(t.getName());
		bean.setState(t.getState().name());
		if(t.getThreadGroup() != null)
		    bean.setGroupName(t.getThreadGroup().getName());
		
	    return bean;
			
	}
	
	/**
	 * Returns null when no thread has the given id.
	 */
	public Thread locate(long id)
	{
		Thread match = null;
		
		ThreadGroup group = getRootThreadGroup();
		Thread[] all = this.enumerate(group);
		Thread t = null;
		for(int i=0; i < all.length; i++)
		{
			t =all[i];
			if(t == null)
				break;
			
			if(t.getId() == id)
			{
				match = t;
				break;
			}
		}
		
		return match;
	}
	
	public ThreadGroup getRootThreadGroup()
	{
		Thread t = Thread.currentThread();
		return getRootThreadGroup(t);
	}
	
	/**
	 * Follows getParent until it returns null and keeps the last group seen, which is the root; a
	 * thread with no group gives null.
	 */
	public ThreadGroup getRootThreadGroup(Thread thread)
	{
		ThreadGroup root = thread.getThreadGroup();
		ThreadGroup previous = root;
		while(root != null)
		{
			previous = root;
			root = root.getParent();
		}
		return previous;
	}
	
	/**
	 * activeCount is only an estimate, so the array starts at twice that size and grows by one
	 * more multiple each time enumerate fills it; with 10 active threads it tries 20 slots, then
	 * 30 if all 20 were filled.
	 */
	public Thread[] enumerate(ThreadGroup group)
	{
		int numThreads = group.activeCount();
		int dimension  = 2;
		
		// grow the array until it has room left over, so no thread was cut off
		Thread[] all = new Thread[numThreads*dimension];
		int count    = group.enumerate(all);
		while(count>= all.length)
		{
			dimension++;
			all   = new Thread[numThreads*dimension];
			count = group.enumerate(all);
		}
		
		return all;
	}
	
	public String getThreadTraceString(long id)
	{
		String traceString = "";
		Thread t = this.locate(id);
		if(t != null)
			traceString = getThreadTraceString(t);
		
		return traceString;
	}
	
	/**
	 * Frames are joined with "<br/>" and the method name is XML-escaped; a native frame shows
	 * "Native Code", a frame with a known file shows "file:line", and otherwise the parentheses
	 * stay empty, as in "java.lang.Thread.sleep(Native Code)".
	 */
	public String getThreadTraceString(Thread t)
	{
		StackTraceElement[] trace = t.getStackTrace();
		StringBuffer buffer = new StringBuffer();
		if(trace != null)
		{
			for(int i =0; i < trace.length; i++)
			{
				if(i > 0)
					buffer.append("<br/>");
				
				buffer.append(trace[i].getClassName());
				buffer.append(".");
				buffer.append(StringEscapeUtils.escapeXml(trace[i].getMethodName()));
				buffer.append("(");
				if(trace[i].isNativeMethod())
					buffer.append("Native Code");
				else if(trace[i].getFileName() != null)
				{
					buffer.append(trace[i].getFileName());
					buffer.append(":");
					buffer.append(trace[i].getLineNumber());
				}
				buffer.append(")");
			}
		}
		
		return buffer.toString();
	}
	
	public void killThread(long id)
	{
		Thread t = this.locate(id);
		if(t != null)
			killThread(t);
	}
	
	/**
	 * interrupt only sets the thread's interrupt flag; the thread stops only if its own code
	 * responds to it.
	 */
	public void killThread(Thread t)
	{
		t.interrupt();
	}
	
	/**
	 * Name and group name are XML-escaped, while numbers, state and booleans are appended as they
	 * are; a bean with no group name writes the text "null".
	 */
	public String toXMLNode(ThreadBean bean)
	{
		StringBuffer  buffer = new StringBuffer();
		buffer.append("<thread>");
		
		buffer.append("<id>");
		buffer.append(bean.getId());
		buffer.append("</id>");
		
		buffer.append("<name>");
		buffer.append(StringEscapeUtils.escapeXml(bean.getName()));
		buffer.append("</name>");
		
		buffer.append("<groupname>");
		buffer.append(StringEscapeUtils.escapeXml(bean.getGroupName()));
		buffer.append("</groupname>");
		
		buffer.append("<priority>");
		buffer.append(bean.getPriority());
		buffer.append("</priority>");
		
		buffer.append("<state>");
		buffer.append(bean.getState());
		buffer.append("</state>");
		
		buffer.append("<alive>");
		buffer.append(bean.isAlive());
		buffer.append("</alive>");
		
		buffer.append("<daemon>");
		buffer.append(bean.isDaemon());
		buffer.append("</daemon>");
		
		buffer.append("</thread>");
		return buffer.toString();
	}
}
