package com.peltero.testing;

import java.io.Serializable;

/*
 * TestObjB
 *
 * Test object for use with unique id generator
 *
 */
class TestObjB implements Serializable
{
    /**
     * first and second are constant; only third varies between instances.
     */
    int first = 1;
    long second = 2;
    int third = 0;

    TestObjB(int third)
    {
        this.third = third;
    }
}
