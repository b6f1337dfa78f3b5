package com.sun.corba.se.impl;

/**
 * Test data: stands for a class of com.sun.corba.se, which the codec jar does not hold.
 */
public class Orb {
}
