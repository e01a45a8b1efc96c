package com.peltero.cerner;

import com.peltero.backenddatahandler.HttpTransport;

/**
 * This is an extended version of the HttpTransport class that treats a Cerner directory error in the response as
 * retryable.
 */
public class CernerTransport2 extends HttpTransport {
    public boolean isRetryableError(String reply) {
        // Replies shorter than 250 characters are searched whole. A tag that starts before 250 but
        // ends after it is not matched.
        reply = reply.substring(0, Math.min(250, reply.length()));
        // only the start of the reply is checked for the directory error
        int index = reply.indexOf("<ErrorType>com.cerner.foundation.DirectoryException</ErrorType>");
        return index >= 0;
    }

}
