/*
 * Holds two mails, an original and an envelope mail, hands out the envelope mail for transfer and
 * the original as the source, and closes both together.
 */
package com.fenmeto.everymail.journal.web.transfer.data;

import com.fenmeto.everymail.journal.web.interfaces.ITransferMailItem;
import com.fenmeto.mail.SMTPMail;

public class EnvelopeTransferMailItem implements ITransferMailItem {

    private SMTPMail originalMail = null;
    private SMTPMail envelopeMail = null;

    /**
     * The item takes both mails and closes them when it is closed. Either may be null, and close
     * skips a null mail.
     */
    public EnvelopeTransferMailItem(SMTPMail originalMail, SMTPMail envelopeMail) {
        this.originalMail = originalMail;
        this.envelopeMail = envelopeMail;
    }

    /**
     * The envelope mail closes first. The finally block closes the original mail even when closing
     * the envelope mail throws.
     */
    @Override
    public void close() throws Exception {
        try {
            if(this.envelopeMail != null) {
                envelopeMail.close();
            }
        } finally {
            if(this.originalMail != null) {
                originalMail.close();
            }
        }
    }

    @Override
    public SMTPMail getMailForTransfer() throws Exception {
        return this.envelopeMail;
    }

    @Override
    public SMTPMail getOriginalMail() throws Exception {
        return this.originalMail;
    }
}
