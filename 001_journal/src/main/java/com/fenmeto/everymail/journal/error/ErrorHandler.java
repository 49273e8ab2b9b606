/*
 * Static entry point for reporting failures. handleError and handleWarning log a throwable, with
 * or without its stack trace depending on the debug flag in the loaded settings. Each then passes
 * the throwable, its reason and a computed hash to the registered IErrorHandler instances, held in
 * a shared static TreeSet and visited in its order. The remaining methods build readable text: the
 * top stack frame plus the de-duplicated chain of cause messages, a first-line message, and
 * network prefixes chosen by walking the cause chain for connection-related exception types.
 */
package com.fenmeto.everymail.journal.error;

import com.fenmeto.everymail.journal.config.ApplicationProperties;
import com.fenmeto.everymail.journal.config.ServiceSettings;
import com.fenmeto.everymail.journal.interfaces.IErrorHandler;
import com.fenmeto.util.EmptyUtil;
import com.fenmeto.util.ErrorUtility;

import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.NoRouteToHostException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.TreeSet;

import org.apache.log4j.Logger;

public final class ErrorHandler {
	
	
	static Logger logger = Logger.getLogger(ErrorHandler.class);	
	
	/**
	 * A TreeSet without a comparator orders and de-duplicates by compareTo. Registered handlers
	 * must therefore be mutually Comparable, and two that compare equal count as one.
	 */
	private static Set<IErrorHandler> subErrorHandlers = new TreeSet<IErrorHandler>();

	
	
	public static void handleError(Throwable e, String reason) {
		
		try {			
			// Defaults to false, so if the settings cannot be loaded the error is still logged,
			// only without a stack trace.
			boolean debug = false;
			try {
				ServiceSettings settings = ApplicationProperties.getInstance().getSettings();
				debug = settings.isDebugMode();				
			} catch (Throwable error) {
				
				logger.error("Failed to load system settings", error);
			}
			
			if (debug) {				
					logger.error(reason, e);
			} else {
				//No stacktrace in log
				logger.error(new StringBuilder(String.valueOf(reason)).append(" - ").append(getErrorMessage(e)).toString());
			}
				
			if (!((subErrorHandlers == null || subErrorHandlers.size() == 0))) {

				
				// Computed once and shared by every handler. It stays null if ErrorUtility fails,
				// and the handlers are still called.
				String hash = null;
				try {
					hash = ErrorUtility.getExceptionHash(e);
				}catch (Exception ee) {
					logger.error("Error computing exception hash", ee);
				}

				// Each call runs in its own try, so a throwing handler is logged and the loop
				// moves on. Only a false return stops the remaining handlers.
				for (IErrorHandler handler : subErrorHandlers)
				try {
					if (!handler.handleError(e, reason, hash)) {
						break;
					}
				} catch (Throwable error) {					
					logger.error(new StringBuilder("Failure processing error handler [").append(
						handler.getClass().getSimpleName()).append("]").toString(), error);
				}
			} 
		} catch (Throwable t) {
			// Last resort: a failure in the reporting itself goes to standard error, so this
			// method never throws back into its caller.
			t.printStackTrace();
		}
	}

	
	
	/**
	 * Same flow as handleError, but it logs at warn level and ignores return values, so every
	 * registered handler is called.
	 */
	public static void handleWarning(Throwable e, String reason) {
		
		try {						
			boolean debug = false;
			try {
				ServiceSettings settings = ApplicationProperties.getInstance().getSettings();
				debug = settings.isDebugMode();				
			} catch (Throwable error) {
				logger.error("Failed to load system settings", error);
			}
			
			if (debug) {				
					logger.warn(reason, e);
			} else {
				//No stacktrace in log
				logger.warn(new StringBuilder(String.valueOf(reason)).append(" - ").append(getErrorMessage(e)).toString());
			}
			
			if (!((subErrorHandlers == null || subErrorHandlers.size() == 0))) {
				
				String hash = null;
				try {
					hash = ErrorUtility.getExceptionHash(e);
				}catch (Exception ee) {
					logger.error("Error computing exception hash", ee);
				}

				for (IErrorHandler handler : subErrorHandlers)
				try {
					handler.handleWarning(e, reason, hash);
				} catch (Throwable error) {														
					logger.error(new StringBuilder("Failure processing error handler [").append(
						handler.getClass().getSimpleName()).append("]").toString(), error);
				}
			} 
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	
	public static String getErrorMessage(Throwable e) {
		StringBuffer buffer = new StringBuffer();
		
		StackTraceElement elements[] = e.getStackTrace();
		// An empty stack trace leaves only ": " before the messages.
		if (elements != null && elements.length > 0) {
			buffer.append(elements[0].getFileName());
			buffer.append(":");
			buffer.append(elements[0].getMethodName());
			buffer.append(",");
			buffer.append(elements[0].getLineNumber());			
		}
		
		buffer.append(": ");
		buffer.append(getDetailedErrorMessage(e));

		return buffer.toString();
	}
	

	/**
	 * Tests this throwable and then recurses into its cause. Recursion stops when the cause is
	 * null or the throwable is its own cause.
	 */
	public static boolean isNetException(Throwable e) {

		boolean isNet = e instanceof ConnectionException || 
		e instanceof UnknownHostException || 
		e instanceof NoRouteToHostException || 
		e instanceof MalformedURLException ||
		e instanceof SocketTimeoutException ||
		e instanceof SocketException ||
		e instanceof ConnectException ||
		e instanceof ProtocolException ||
		e instanceof URISyntaxException;

		if (!isNet) {

			Throwable cause = e.getCause();
			if (cause != null && !cause.equals(e)) {
				
				isNet = isNetException(cause);				
			} 	
		}

		return isNet;

	}

	/**
	 * Returns the first throwable in the chain, starting with e itself, that matches the listed
	 * types, or null. It uses the same list and walk as isNetException, so that method is true
	 * exactly when this one returns non-null.
	 */
	public static Throwable getNetException(Throwable e) {

		Throwable net = null;
		
		boolean isNet = e instanceof ConnectionException || 
			e instanceof UnknownHostException || 
			e instanceof NoRouteToHostException || 
			e instanceof MalformedURLException ||
			e instanceof SocketTimeoutException ||
			e instanceof SocketException ||
			e instanceof ConnectException ||
			e instanceof ProtocolException ||
			e instanceof URISyntaxException;
		
		if (!isNet) {
			
			Throwable cause = e.getCause();
			if (cause != null && !cause.equals(e)) {
				
				net = getNetException(cause);				
			} 	
		} else {
			net = e;
		}
			
		return net;

	}

	
	public static String getNetErrorMessage(Throwable e) {
		
		int code = 0;
		
		if (e instanceof ConnectionException) {
			
			ConnectionException ce = (ConnectionException)e;
			
			// A set flag means the message is already prepared, so it is returned as is and both
			// the code and the cause chain are skipped.
			if (ce.isNetExceptionExtracted()) {
				return ce.getMessage();
			}
		
			code = ce.getErrorCode();
		}
		
		String reason = null;
		// Only a ConnectionException can supply a positive code. For example, code 404 gives
		// HTTPResponseException's explanation followed by " (Error code: 404)".
		if (code > 0) {

			HTTPResponseException httpError = HTTPResponseException.parseHTTPException(code,	e.getMessage());			
			reason = new StringBuilder(String.valueOf(httpError.getExplanation())).append(
					" (Error code: ").append(code).append (")").toString();
			
		} else {
			
			// The prefix comes from the first network type found in the cause chain, but the text
			// after it is e's own first message line. A wrapper saying "sync failed" around an
			// UnknownHostException gives "Cannot locate host: sync failed".
			reason = getSimpleErrorMessage(e);
			
			if (isNetException(e)) {
				Throwable cause = getNetException(e);

				if (cause instanceof UnknownHostException) {

					reason = new StringBuilder("Cannot locate host: ").append(reason).toString();

				} else if (cause instanceof NoRouteToHostException) {

					reason = new StringBuilder("No route to host: ").append(reason).toString();

				} else if (cause instanceof MalformedURLException) {

					reason = new StringBuilder("Invalid host url: ").append(reason).toString();

				} else if (cause instanceof SocketTimeoutException) {

					reason = new StringBuilder("Cannot connect to host: ").append(reason).toString();

				} else if (cause instanceof SocketException) {

					reason = new StringBuilder("Cannot connect to host: ").append(reason).toString();

				} else if (cause instanceof ConnectException) {

					reason = new StringBuilder("Cannot connect to host: ").append(reason).toString();

				} else if (cause instanceof ProtocolException) {

					reason = new StringBuilder("Protocol error connecting to host: ").append(reason).toString();

				} else if (cause instanceof URISyntaxException) {

					reason = new StringBuilder("Invalid host url: ").append(reason).toString();

				}
			}

		}
		return reason;
	}
	
	
	public static void registerHandler(IErrorHandler handler) {
		
		logger.info(new StringBuilder("Registering ErrorHandler ").append(handler.getClass().getName()).toString());
		// Adding a handler that compares equal to one already registered leaves the set unchanged.
		subErrorHandlers.add(handler);
	}

	public static void unRegisterHandler(IErrorHandler handler) {
				
		logger.info(new StringBuilder("Unregistering ErrorHandler ").append(handler.getClass().getName()).toString());
		subErrorHandlers.remove(handler);
	}	
	
		

	public static String getDetailedErrorMessage(Throwable e) {

		String msg = null;
		Throwable cause = null;
		
		StringBuffer buffer = new StringBuffer();
		
		// LinkedHashSet keeps chain order and drops repeats. A wrapper built with
		// ExchangeSyncException(Throwable), which copies its cause's message, therefore adds one
		// line, not two.
		Set<String> messages = new LinkedHashSet<String>(); 
		String errorMessage = null;
		
		int i = 0;
		Throwable current = e;

		while (current != null) {
			
			errorMessage = current.getMessage();
			
			// A message that EmptyUtil reports empty is replaced by the class's simple name, so a
			// message-less NullPointerException contributes "NullPointerException".
			if (EmptyUtil.isEmpty(errorMessage)) {
				errorMessage = current.getClass().getSimpleName();
			}	
			
			messages.add(errorMessage);
			
			cause = current.getCause();
			if (cause != null && !cause.equals(current)) {
				current = cause;
			} else break;
	        
		}	
		
		for (String message : messages) {
			
			if (i>0) {
				buffer.append(System.getProperty("line.separator"));
			}
			buffer.append(message);
			i++;
		}
		
		
		msg = buffer.toString();
		if (EmptyUtil.isEmpty(msg)) {
			msg = "Unknown Error.  See Logs.";
		}

		return msg;

	}
	
	
	public static String getSimpleErrorMessage(Throwable e) {
		
		String msg = e.getMessage();
		
		// Null or whitespace-only messages become the fallback text. Otherwise only the first line
		// is kept, so "refused\nat host" gives "refused"; the kept text is not trimmed.
		if (msg == null || msg.trim().length() == 0) {
			msg = "Unknown Error.  See Logs.";
		} else if (msg.indexOf('\n') > -1) {
			msg = msg.substring(0, msg.indexOf('\n'));
		}
		
		return msg;
		
	}	
}
