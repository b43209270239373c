/*
 * Declares an empty public class with no fields or methods.
 */
package com.hg.start;

public class XRes {
}
