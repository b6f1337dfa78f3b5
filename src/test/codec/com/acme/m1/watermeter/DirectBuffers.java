package com.acme.m1.watermeter;

import com.sun.corba.se.impl.Orb;

import java.nio.ByteBuffer;

/**
 * Test data: a class of a codec jar that uses direct memory and a class of com.sun.corba.se.
 */
public class DirectBuffers {

    public ByteBuffer buffer() {
        // This reference exists only so the class depends on com.sun.corba.se for the package
        // check.
        new Orb();
        // The method check reports this call together with the text of this line.
        return ByteBuffer.allocateDirect(64);
    }
}
