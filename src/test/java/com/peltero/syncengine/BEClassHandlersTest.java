package com.peltero.syncengine;

import junit.framework.TestCase;

public class BEClassHandlersTest extends TestCase {
    public void testRegistryBuildsWithOrderHandler() throws Exception {
        assertTrue(BEClassHandlers.getInstance().getHandlerByClassName("com.peltero.datamodel.Order", true) instanceof BEOrderHandler);
    }
}
