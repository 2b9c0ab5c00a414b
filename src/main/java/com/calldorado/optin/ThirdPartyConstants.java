/*
 * A fixed set of provider names, used through the enum's default toString, which returns the
 * constant's name.
 */
package com.calldorado.optin;

/**
 * Names of the third parties the optin asks consent for; a provider's toString() is the name
 * stored in its ThirdParty.
 */
public class ThirdPartyConstants {

    public enum Providers {
        OPEN_SIGNAL, CUEBIQ, P3, TUTELA, TENJIN
    }
}
