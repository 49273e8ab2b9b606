/*
 * A multipart request entity that writes its body through a ThrottledOutputStream built with the
 * rate given to the constructor. One wrapper is reused for as long as the same target stream keeps
 * being passed in.
 */
package com.fenmeto.everymail.journal.web.transfer;

import com.fenmeto.io.ThrottledOutputStream;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.params.HttpMethodParams;

public class ThrottledRequestEntity extends MultipartRequestEntity {

    public ThrottledRequestEntity( Part[] parts, HttpMethodParams params, long rate) {
        super( parts, params);
        this.bitRate = rate;
    }
    
    
    @Override
    public synchronized void writeRequest(OutputStream out) throws IOException
    {
        // The wrapper is built for each new stream passed in, and later calls with the same
        // stream write through it.
        if(stream == null || target != out)
        {
            stream = new ThrottledOutputStream(out, bitRate);
            target = out;
        }
        // The parent writes every part into the wrapper, so all body bytes pass through the
        // throttled stream; synchronized so the stream and target fields stay paired under
        // concurrent calls.
        super.writeRequest(stream);
    }
 
    private OutputStream stream;
    private OutputStream target;
    /**
     * The -1 default is always replaced by the constructor's rate before any write.
     */
    private long bitRate = -1;
}
