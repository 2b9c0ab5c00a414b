/*
 * Looks up a page in the list by its page name, returning the first match or null when none
 * matches.
 */
package com.calldorado.optin.lists;

import com.calldorado.optin.pages.BasePage;

import java.util.ArrayList;

public class PageList extends ArrayList<BasePage> {
    public BasePage getPageByName(String name) {
        for (BasePage basePage : this) {
            if (basePage.getPageName().equals(name)) {
                return basePage;
            }
        }
        return null;
    }
}
