/*
 * Empty interface, the type of StatusLabelUpdater's extra constructor parameter.
 */
package com.chat.ui;

interface ChatAccessToken { }
