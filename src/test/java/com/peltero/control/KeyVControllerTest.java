package com.peltero.control;

import com.peltero.central.Const;
import com.peltero.central.PelteRoLoginException;
import com.peltero.datamodel.User;
import com.peltero.utils.MultipartRequest;

import java.lang.reflect.Proxy;

import javax.servlet.http.HttpServletRequest;

import junit.framework.TestCase;

public class KeyVControllerTest extends TestCase {
    /** A KEYV with no KEYS before it on the session is refused like a login step sent out of turn. */
    public void testKeyVWithoutKeysIsRefused() throws Exception {
        Const.LOGPATH = "target/test-stores/KeyVControllerTest/log/";
        SyncSession session = new SyncSession(false, new User(), null);
        String part = "--b\r\nContent-Disposition: form-data; name=\"";
        final MultipartRequest multi = new MultipartRequest((part + "userid\"\r\n\r\ndoctor\r\n"
            + part + "u_be_key.bin\"; filename=\"a\"\r\n\r\nkey\r\n"
            + part + "u_be_key_sig.bin\"; filename=\"b\"\r\n\r\nsig\r\n--b--\r\n").getBytes("ISO-8859-1"));
        HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class[] {HttpServletRequest.class}, (p, m, a) -> m.getName().equals("getAttribute") ? multi : null);
        try {
            new KeyVController(session, session.getLog().getStack(), request, "KEYV").init();
            fail("KEYV accepted without KEYS");
        } catch (PelteRoLoginException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("KEYS request not sent"));
        }
    }
}
