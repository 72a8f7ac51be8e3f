/*
 * Base activity for a four-digit PIN pad built from the app_passcode_keyboard layout. Each of the
 * four fields holds at most one digit, and the on-screen buttons fill the fields in order and move
 * focus forward. An erase button moves focus one field back and empties that field. Once all four
 * fields hold text, the subclass's onPinComplete runs; it can read the code with getPassCode,
 * reset the pad with clearPassCode or give feedback with shakePinLayout. The fields are null until
 * onCreate has looked them up, so none of the helpers may be called before that.
 */
package cz.cylelin.aevi.smartpos.security;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cz.cylelin.aevi.smartpos.vf.cz.R;

public abstract class AbstractPassCodeKeyboardActivity extends Activity {

    protected EditText pinCodeField1 = null;
    protected EditText pinCodeField2 = null;
    protected EditText pinCodeField3 = null;
    protected EditText pinCodeField4 = null;
    protected InputFilter[] pinFilters = null;
    protected TextView topMessageView = null;

    /**
     * Plays the shake animation on the layout that holds the pad, for example as visible feedback
     * after a wrong code.
     */
    protected void shakePinLayout() {
        Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
        findViewById(R.id.AppUnlockLinearLayout1).startAnimation(shake);
    }

    private View.OnClickListener keyClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Only the ten digit buttons get this listener, so one of the branches below always
            // replaces the -1.
            int valueToSet = -1;
            int id = v.getId();
            if (id == R.id.button0) {
                valueToSet = 0;
            } else if (id == R.id.button1) {
                valueToSet = 1;
            } else if (id == R.id.button2) {
                valueToSet = 2;
            } else if (id == R.id.button3) {
                valueToSet = 3;
            } else if (id == R.id.button4) {
                valueToSet = 4;
            } else if (id == R.id.button5) {
                valueToSet = 5;
            } else if (id == R.id.button6) {
                valueToSet = 6;
            } else if (id == R.id.button7) {
                valueToSet = 7;
            } else if (id == R.id.button8) {
                valueToSet = 8;
            } else if (id == R.id.button9) {
                valueToSet = 9;
            }

            String keyVal = String.valueOf(valueToSet);

            // Only the focused field takes the digit, and focus moves to the next field, which is
            // then emptied so that a digit left from an earlier attempt can't finish the code.
            if (pinCodeField1.isFocused()) {
                pinCodeField1.setText(keyVal);
                pinCodeField2.requestFocus();

                // clear field2 here
                pinCodeField2.setText("");

            } else if (pinCodeField2.isFocused()) {
                pinCodeField2.setText(keyVal);
                pinCodeField3.requestFocus();

                // clear field3 here
                pinCodeField3.setText("");

            } else if (pinCodeField3.isFocused()) {
                pinCodeField3.setText(keyVal);
                pinCodeField4.requestFocus();

                // clear field4 here
                pinCodeField4.setText("");

            } else if (pinCodeField4.isFocused()) {
                // The last field keeps focus, so further presses overwrite its digit.
                pinCodeField4.setText(keyVal);
            }

            // This check runs after every press, so once all four fields are full, each further
            // press on the last field calls onPinComplete again.
            if (pinCodeField4.getText().toString().length() > 0 &&
                    pinCodeField3.getText().toString().length() > 0 &&
                    pinCodeField2.getText().toString().length() > 0 &&
                    pinCodeField1.getText().toString().length() > 0) {
                onPinComplete();
            }

        }
    };

    /**
     * What to do when the PIN code is complete (4 digits).
     */
    protected abstract void onPinComplete();

    /**
     * The digits entered in the four fields.
     */
    protected String getPassCode() {
        // Empty fields add nothing to the result, so it can be shorter than four characters if it
        // is read before the PIN is complete.
        return pinCodeField1.getText().toString() + pinCodeField2.getText() + pinCodeField3.getText()
                + pinCodeField4.getText();
    }

    /**
     * Empties the four fields and puts the focus back on the first one.
     */
    protected void clearPassCode() {
        pinCodeField1.setText("");
        pinCodeField2.setText("");
        pinCodeField3.setText("");
        pinCodeField4.setText("");
        pinCodeField1.requestFocus();
    }

    private InputFilter digitFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                                   int dstart, int dend) {
            // A replacement longer than one character is rejected as a whole.
            if (source.length() > 1) {
                return "";
            }
            // An empty source means a deletion, and returning null accepts it unchanged.
            if (source.length() == 0) {
                return null;
            }
            // digits only
            try {
                // Any single character that parseInt reads as a number gives a value from 0 to 9,
                // and that value is stored as its plain digit string; anything else throws and is
                // dropped.
                int number = Integer.parseInt(source.toString());
                if (number < 0 || number > 9) {
                    return "";
                }
                return String.valueOf(number);
            } catch (NumberFormatException e) {
                return "";
            }
        }
    };

    /**
     * Touching a field empties it, and returning false lets the normal touch handling, such as
     * focusing the field, go on.
     */
    private View.OnTouchListener clearOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (v instanceof EditText) {
                ((EditText) v).setText("");
            }
            return false;
        }
    };

    protected void configurePinField(EditText editText) {
        // With TYPE_NULL the field takes no typed input from an input method, so its digits come
        // from the pad buttons.
        editText.setInputType(InputType.TYPE_NULL);
        // pinFilters must already be built when this runs, which is why onCreate creates the array
        // before it configures the fields.
        editText.setFilters(pinFilters);
        editText.setOnTouchListener(clearOnTouchListener);
        // Masks the digits so the code is not shown on screen.
        editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.app_passcode_keyboard);

        topMessageView = (TextView) findViewById(R.id.top_message);

        // Extract message from Intent Extras
        Bundle intentExtras = getIntent().getExtras();
        // An optional "message" extra replaces the layout's top text; without it the layout's
        // default text stays.
        if (intentExtras != null) {
            String message = intentExtras.getString("message");
            if (message != null) {
                topMessageView.setText(message);
            }
        }

        // The length filter runs first and cuts input to one character, then digitFilter keeps
        // only a digit.
        pinFilters = new InputFilter[2];
        pinFilters[0] = new InputFilter.LengthFilter(1);
        pinFilters[1] = digitFilter;

        pinCodeField1 = (EditText) findViewById(R.id.pincode_1);
        configurePinField(pinCodeField1);

        pinCodeField2 = (EditText) findViewById(R.id.pincode_2);
        configurePinField(pinCodeField2);

        pinCodeField3 = (EditText) findViewById(R.id.pincode_3);
        configurePinField(pinCodeField3);

        pinCodeField4 = (EditText) findViewById(R.id.pincode_4);
        configurePinField(pinCodeField4);

        // One thin typeface loaded from the assets is shared by the digit buttons and the erase
        // button.
        Typeface tf = Typeface.createFromAsset(getAssets(), "Roboto-Thin.ttf");

        Button pinCodeButton0 = (Button) findViewById(R.id.button0);
        pinCodeButton0.setOnClickListener(keyClickListener);
        pinCodeButton0.setTypeface(tf);

        Button pinCodeButton1 = (Button) findViewById(R.id.button1);
        pinCodeButton1.setOnClickListener(keyClickListener);
        pinCodeButton1.setTypeface(tf);

        Button pinCodeButton2 = (Button) findViewById(R.id.button2);
        pinCodeButton2.setOnClickListener(keyClickListener);
        pinCodeButton2.setTypeface(tf);

        Button pinCodeButton3 = (Button) findViewById(R.id.button3);
        pinCodeButton3.setOnClickListener(keyClickListener);
        pinCodeButton3.setTypeface(tf);

        Button pinCodeButton4 = (Button) findViewById(R.id.button4);
        pinCodeButton4.setOnClickListener(keyClickListener);
        pinCodeButton4.setTypeface(tf);

        Button pinCodeButton5 = (Button) findViewById(R.id.button5);
        pinCodeButton5.setOnClickListener(keyClickListener);
        pinCodeButton5.setTypeface(tf);

        Button pinCodeButton6 = (Button) findViewById(R.id.button6);
        pinCodeButton6.setOnClickListener(keyClickListener);
        pinCodeButton6.setTypeface(tf);

        Button pinCodeButton7 = (Button) findViewById(R.id.button7);
        pinCodeButton7.setOnClickListener(keyClickListener);
        pinCodeButton7.setTypeface(tf);

        Button pinCodeButton8 = (Button) findViewById(R.id.button8);
        pinCodeButton8.setOnClickListener(keyClickListener);
        pinCodeButton8.setTypeface(tf);

        Button pinCodeButton9 = (Button) findViewById(R.id.button9);
        pinCodeButton9.setOnClickListener(keyClickListener);
        pinCodeButton9.setTypeface(tf);

        Button pinCodeReset = (Button) findViewById(R.id.button_erase);
        pinCodeReset.setTypeface(tf);
        pinCodeReset.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // In order to not clear focused field at once, move the
                // focus, than clear the previous field.
                if (!pinCodeField1.isFocused()) {
                    // Example: with focus on the third field, the erase button moves focus to the
                    // second field and empties it, and the third field keeps its text.
                    if (pinCodeField2.isFocused()) {
                        pinCodeField1.requestFocus();
                        pinCodeField1.setText("");
                    } else if (pinCodeField3.isFocused()) {
                        pinCodeField2.requestFocus();
                        pinCodeField2.setText("");
                    } else if (pinCodeField4.isFocused()) {
                        pinCodeField3.requestFocus();
                        pinCodeField3.setText("");
                    }
                }
            }
        });

    }

}
