package com.mirono;

/**
 * Marker type used only to select ScrollUpdater's package-visible constructor.
 */
interface Callback {
}
