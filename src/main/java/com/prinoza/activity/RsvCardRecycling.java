/*
 * Declares an empty class with no fields or methods.
 */
package com.prinoza.activity;

public class RsvCardRecycling {
}
