/*
 * Adds to BasePage a PagesCommunicator that subclasses can set and then use.
 */
package com.calldorado.optin.pages;

public abstract class BaseInfoPage extends BasePage {

    protected PagesCommunicator communicator;

    protected void setCommunicator(PagesCommunicator communicator) {
        this.communicator = communicator;
    }
}
