/*
 * Tests whether a TCP connection can be opened to the host and port in the request, answering ACK
 * on connect and otherwise the exception's message.
 */
package com.fenmeto.everymail.journal.web.controller.ajax;

import com.fenmeto.everymail.journal.web.domain.Admin;

import java.net.InetAddress;
import java.net.Socket;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;
import org.hibernate.Session;

public class SocketConnectionTestAjaxAction extends AuthenticatedAjaxAction {
	public SocketConnectionTestAjaxAction() {
		
	}

	public String handleAjax(Session session,Admin currentUser,ActionMapping mapping,ActionForm formx,HttpServletRequest request,HttpServletResponse response) throws Throwable {
		String host = request.getParameter("host");
		String port = request.getParameter("port");
		if (!isEmpty(host) && !isEmpty(port)) {
			// A non-numeric port throws NumberFormatException here, before the try, so it is not
			// turned into a message.
			int iPort = Integer.parseInt(port);
			Socket s = null;

			try {
				s = new Socket(InetAddress.getByName(host),iPort);
			}
			catch(Exception e) {
				// Unknown hosts, refused connections and invalid ports all end here, and their
				// messages go back to the client unchanged.
				return e.getMessage();
			}
			finally {
				// The socket only proves that the connect works, so it is closed at once and any
				// error from closing is ignored.
				if((s != null)) {
					try {
						s.close();
					}
					catch(Exception ignored) {
						;
					}
				}
			}

			return "ACK";
		}

		return "Host or port not specified";
	}
}
