package cz.cylelin.aevi.smartpos.printing.model;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A class that represent content from application to send to a printer.
 *
 */
public class PrintPayload implements Parcelable {

    /**
     * Objects are kept in insertion order, which is the order they are written to the parcel.
     */
    private List<PrintObject> objects = new ArrayList<PrintObject>();
    /**
     * Tracks the most recent object so that consecutive addText calls can merge into one
     * TextObject.
     */
    private PrintObject lastObject;

    public PrintPayload() {
    }

    protected PrintPayload(Parcel in) {
        super();
        if (in == null) {
            throw new IllegalArgumentException("parcel must not be null");
        }
        // No count is stored in the parcel. Reading stops at the first null entry.
        readObjects(in);
    }

    /**
     * Append an image to print.
     *
     * @param image a bitmap to print
     * @return an {@link cz.cylelin.aevi.smartpos.printing.model.ImageObject} for further configuration
     */
    public ImageObject addImage(Bitmap image) {
        if (image == null) {
            throw new IllegalArgumentException("image must not be null");
        }
        ImageObject imageObject = new ImageObject(image);
        // Images start centred. The caller can change this on the returned object.
        imageObject.setAlignment(Alignment.CENTER);
        objects.add(imageObject);
        lastObject = imageObject;
        return imageObject;
    }

    /**
     * Append a text to print.
     *
     * @param text a string to print
     * @return an {@link cz.cylelin.aevi.smartpos.printing.model.TextObject} for further configuration
     */
    public TextObject addText(String text) {
        if (text == null) {
            throw new IllegalArgumentException("text must not be null");
        }
        TextObject textObject;
        // The first text creates a new TextObject. Text directly after another text is appended to
        // it, and text after an image starts a new object.
        if (lastObject == null) {
            textObject = new TextObject(text);
            lastObject = textObject;
            objects.add(lastObject);
        } else if (lastObject instanceof TextObject) {
            textObject = (TextObject) lastObject;
            // The same TextObject is returned again, so styling it also affects text appended
            // earlier.
            textObject.append(text);
        } else {
            textObject = new TextObject(text);
            lastObject = textObject;
            objects.add(lastObject);
        }
        return textObject;
    }

    void readObjects(Parcel in) {
        PrintObject parcelable;
        // reads objects until no further one is available
        while ((parcelable = in.<PrintObject>readParcelable(PrintObject.class.getClassLoader())) != null) {
            objects.add(parcelable);
        }
    }

    /**
     * Gets the print objects.
     *
     * @return an array of {@link cz.cylelin.aevi.smartpos.printing.model.PrintObject}
     */
    public PrintObject[] getObjects() {
        // Returns a new array each time, so changing it does not alter the payload.
        return objects.toArray(new PrintObject[0]);
    }

    /**
     * Append a new line
     */
    public void addNewLine() {
        // This becomes text like any other and merges into the preceding TextObject.
        addText("\n\r");
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        for (PrintObject object : objects) {
            // Flags are always 0 here, whatever the caller passes in. No null terminator is
            // written after the last object, even though readObjects stops only at a null.
            dest.writeParcelable(object, 0);
        }
    }

    public static final Creator<PrintPayload> CREATOR = new Creator<PrintPayload>() {
        @Override
        public PrintPayload createFromParcel(Parcel in) {
            return new PrintPayload(in);
        }

        @Override
        public PrintPayload[] newArray(int size) {
            return new PrintPayload[size];
        }
    };
}
