/*
 * A Robolectric shadow of ImageDecoder that lets pictures be decoded from file descriptors in
 * tests.
 */
package cz.cylelin.aevi.smartpos.inventory;

import android.graphics.ImageDecoder;

import java.io.FileDescriptor;
import java.io.FileInputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageDecoder;

/**
 * Robolectric's legacy ImageDecoder decodes streams but not SDK 35's file descriptor source, which
 * ImageView.setImageURI uses for file and content URIs; this one reads the descriptor as a stream.
 */
@Implements(value = ImageDecoder.class, isInAndroidSdk = false)
public class FileImageDecoderShadow extends ShadowImageDecoder {

    @Implementation
    protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation, ImageDecoder.Source src) {
        // Ignores length and preferAnimation and reads the whole descriptor through a stream, with
        // a buffer of 16 × 1024 = 16384 bytes.
        return ImageDecoder_nCreateInputStream(new FileInputStream(fd), new byte[16 * 1024], src);
    }
}
