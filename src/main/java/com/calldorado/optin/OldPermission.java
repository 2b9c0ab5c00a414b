/*
 * Plain holder for three acceptance flags and a never-asked flag, filled through setters and shown
 * through toString.
 */
package com.calldorado.optin;

public class OldPermission {
    private boolean phoneAccepted = false;
    private boolean contactAccepted = false;
    private boolean locationAccepted = false;
    private boolean permissionsNeverAsked = false;


    public OldPermission() {
    }


    public void setPhoneAccepted(boolean phoneAccepted) {
        this.phoneAccepted = phoneAccepted;
    }

    public void setContactAccepted(boolean contactAccepted) {
        this.contactAccepted = contactAccepted;
    }


    public void setLocationAccepted(boolean locationAccepted) {
        this.locationAccepted = locationAccepted;
    }

    /**
     * permissionsNeverAsked is the only flag with a getter; the others can be read back only
     * through toString.
     */
    public boolean getPermissionsNeverAsked() {
        return permissionsNeverAsked;
    }

    public void setPermissionsNeverAsked(boolean permissionsNeverAsked) {
        this.permissionsNeverAsked = permissionsNeverAsked;
    }

    @Override
    public String toString() {
        return "OldPermission{" +
                "phoneAccepted=" + phoneAccepted +
                ", contactAccepted=" + contactAccepted +
                ", locationAccepted=" + locationAccepted +
                ", permissionsNeverAsked=" + permissionsNeverAsked +
                '}';
    }
}
