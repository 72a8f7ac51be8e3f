package cz.cylelin.aevi.smartpos.util;

import cz.cylelin.smartpos.util.LogUtils;

/**
 * Helpers to deal with ICMP Bluetooth stuff.
 */
public class IcmpBluetooth {

    private static final String logTag = LogUtils.getTag(IcmpBluetooth.class);

    /**
     * Tests if given MAC address is ICMP module MAC
     *
     * @param macAddress bluetooth adapter mac address
     * @return true if MAC starts with some of ICMP MAC prefixes
     */
    public static boolean isIcmpMacAddress(String macAddress) {
        // Matches by prefix only, which is case-sensitive, so lower-case MAC strings do not match.
        return macAddress != null && StringUtils.startsWithAny(macAddress, "00:03:81", "54:7F:54", "00:7F:54");
    }

}
