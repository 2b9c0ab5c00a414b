/*
 * A mutable holder for one PackageList. It starts null, and each set replaces the previous value
 * without merging.
 */
package core;

import com.calldorado.data.PackageList;

/**
 * Holds the newest package list that other apps have broadcast.
 */
public class PackageCache {
    private PackageList packageList;

    public PackageList getPackageList() {
        return packageList;
    }

    public void setPackageList(PackageList packageList) {
        this.packageList = packageList;
    }
}
