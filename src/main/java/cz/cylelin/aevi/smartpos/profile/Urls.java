/*
 * Holds three service URLs in a SparseArray keyed by private int constants, each with its own
 * getter and setter. A getter returns null until its setter has run; Profile fills all three from
 * string resources.
 */
package cz.cylelin.aevi.smartpos.profile;

import android.util.SparseArray;

public class Urls {

    private final static int BLOCK_CHECK_URL = 0;
    private final static int MCM_DIRECT_URL_A = 1;
    private final static int MCM_DIRECT_URL_B = 2;
    /**
     * Initial capacity 3, one slot per key constant.
     */
    private final SparseArray<String> urls = new SparseArray<>(3);

    public String getBlockCheckUrl() {
        return urls.get(BLOCK_CHECK_URL);
    }

    public void setBlockCheckUrl(String url) {
        this.urls.put(BLOCK_CHECK_URL, url);
    }

    public String getMcmDirectUrlA() {
        return urls.get(MCM_DIRECT_URL_A);
    }

    public void setMcmDirectUrlA(String url) {
        this.urls.put(MCM_DIRECT_URL_A, url);
    }

    public String getMcmDirectUrlB() {
        return urls.get(MCM_DIRECT_URL_B);
    }

    public void setMcmDirectUrlB(String url) {
        this.urls.put(MCM_DIRECT_URL_B, url);
    }
}
