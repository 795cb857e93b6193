/*
 * Plain holder of a title, a content text and a date string.
 */
package com.prinoza.bean;

public class Verification {

	public String Title;
	public String Content;
	public String Date;
}
