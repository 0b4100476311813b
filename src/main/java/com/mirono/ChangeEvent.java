/*
 * Event that carries only its source object, passed to ChangeListener.onChange.
 */
package com.mirono;

import java.util.EventObject;

class ChangeEvent extends EventObject
	{
	public ChangeEvent( Object generator )
		{
		super( generator );
		}
	}
