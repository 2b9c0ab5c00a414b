/*
 * A single-method callback that an info page calls when it goes away.
 */
package com.calldorado.optin.pages;

/**
 * Lets an info page tell the page that opened it that it has closed.
 */
public interface PagesCommunicator {

    void onPageDismissed();
}
