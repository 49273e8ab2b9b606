/*
 * Filter that accepts every message: it ignores the mail item, message and session and returns a
 * new positive verdict, with none of the folder, header or DSN checks the other filters in this
 * package apply.
 */
package com.fenmeto.everymail.journal.web.synchronize.filter;

import com.fenmeto.everymail.journal.web.domain.Message;
import com.fenmeto.everymail.journal.web.interfaces.IMessageTransferFilterResult;
import com.fenmeto.everymail.journal.web.interfaces.ITransferFilter;
import com.fenmeto.everymail.journal.web.interfaces.ITransferMailItem;

import org.hibernate.Session;

public class ImportTransferFilter implements ITransferFilter
{

	@Override
	public IMessageTransferFilterResult checkTransfer(ITransferMailItem mail,
			Message message, Session session) throws Exception
	{
		return GenericTransferFilterResult.Transfer();
	}

}
