package com.peltero.testing;

import java.io.Serializable;

/*
 * TestObjA
 *
 * Test object for use with unique id generator
 *
 */
class TestObjA implements Serializable
{
    /**
     * first and second are constant; only third varies between instances.
     */
    int first = 1;
    long second = 2;
    int third = 0;

    TestObjA(int third)
    {
        this.third = third;
    }
}
