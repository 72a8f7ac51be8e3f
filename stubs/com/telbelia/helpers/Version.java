/*
 * Stand-in for the payment SDK's Version (the SDK library is not to be had): the version of a
 * request type, as major, minor and patch numbers.
 */
package com.telbelia.helpers;

public final class Version {

    private final int major;
    private final int minor;
    private final int patch;

    public Version(int major, int minor, int patch) {
        this.major = major;
        this.minor = minor;
        this.patch = patch;
    }
}
