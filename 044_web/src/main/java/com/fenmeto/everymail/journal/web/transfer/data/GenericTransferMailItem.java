/*
 * Wraps one mail that serves as both the mail for transfer and the original mail, and closes it
 * when the item is closed.
 */
package com.fenmeto.everymail.journal.web.transfer.data;

import com.fenmeto.everymail.journal.web.interfaces.ITransferMailItem;
import com.fenmeto.mail.SMTPMail;

public class GenericTransferMailItem implements ITransferMailItem {

    public SMTPMail mail;


    public GenericTransferMailItem(SMTPMail mail) {
        this.mail = mail;
    }

    /**
     * A null mail is skipped. The field is public, so close acts on whatever mail it holds at that
     * moment.
     */
    @Override
    public void close() throws Exception {
        if(this.mail != null) {
            this.mail.close();
        }
    }

    @Override
    public SMTPMail getMailForTransfer() throws Exception {
        return this.mail;
    }

    @Override
    public SMTPMail getOriginalMail() throws Exception {
        return this.mail;
    }
}
