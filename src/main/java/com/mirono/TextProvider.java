/*
 * Public interface for any source that returns its text as a String.
 */
package com.mirono;

public interface TextProvider
{
	public String getText();
}
