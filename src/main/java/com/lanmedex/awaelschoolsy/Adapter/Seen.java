/*
 * Declares an empty public class with no fields or methods.
 */
package com.lanmedex.awaelschoolsy.Adapter;

public class Seen {
}
