// Stand-in for React Native's generated PackageList, which lists the autolinked libraries'
// packages. No autolinked library is served to this build, so the list is empty.
package com.facebook.react;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;

public class PackageList {
    /** The autolinked packages would be made for this application; there are none. */
    public PackageList(Application application) {
    }

    /** A new mutable list of the autolinked packages: empty here. */
    public List<ReactPackage> getPackages() {
        return new ArrayList<>();
    }
}
