/*
 * Single-method callback that receives a ChangeEvent carrying its source object.
 */
package com.mirono;

interface ChangeListener {

		void onChange(ChangeEvent e);
		
	}
