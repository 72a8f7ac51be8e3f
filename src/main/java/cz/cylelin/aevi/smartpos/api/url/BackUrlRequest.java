/*
 * Implemented by both URI-built request types so a caller can read the back URL.
 */
package cz.cylelin.aevi.smartpos.api.url;

import android.net.Uri;

public interface BackUrlRequest {
    Uri getBackUrl();
}
