/*
 * Empty interface; Span's constructor accepts one but ignores it.
 */
package com.mirono;

interface Marker {}
