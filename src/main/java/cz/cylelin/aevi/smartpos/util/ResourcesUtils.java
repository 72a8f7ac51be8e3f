package cz.cylelin.aevi.smartpos.util;

import android.content.res.Resources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

public class ResourcesUtils {

    public static String readRawResource(Resources res, int resId) throws IOException {

        InputStream inputStream = res.openRawResource(resId);

        // create a buffered reader that wraps an input stream reader that wraps the file's
        // input stream, reading it as UTF-8.
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, Charset.forName("UTF-8")));
        StringBuilder result = new StringBuilder();
        do {
            String line = reader.readLine();
            if (line != null) result.append(line).append('\n');
            else break;
        } while ( true );

        return result.toString();
    }
}
