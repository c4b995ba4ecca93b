/*
 * Declares an empty class with no fields, methods or behaviour.
 */
package com.talletix.mifm.bean;

public class test {
}
