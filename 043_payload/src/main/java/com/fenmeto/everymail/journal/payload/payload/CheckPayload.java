/*
 * Payload whose getCommand() always returns "check", whatever setCommand stored; it adds one
 * string field, maxSystemMessageId, to those inherited from AuthPayload.
 */
package com.fenmeto.everymail.journal.payload.payload;

import com.fenmeto.everymail.journal.payload.interfaces.IPayload;

public class CheckPayload extends AuthPayload {
    private static final long serialVersionUID = 8020724927050227575L;
    private String            maxSystemMessageId;
    
    @Override
    public String getCommand() {
        return IPayload.COMMAND_CHECK;
    }
    
    public String getMaxSystemMessageId() {
        return maxSystemMessageId;
    }
    
    public void setMaxSystemMessageId(String maxSystemMessageId) {
        this.maxSystemMessageId = maxSystemMessageId;
    }
}
