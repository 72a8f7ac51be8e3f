package cz.cylelin.aevi.smartpos.ui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Views;

import com.udojava.evalex.Expression;

import cz.cylelin.aevi.smartpos.app.SmartPosApp;
import cz.cylelin.aevi.smartpos.helpers.PaymentHelper;
import cz.cylelin.aevi.smartpos.model.rounding.DefaultRounder;
import cz.cylelin.aevi.smartpos.model.rounding.Rounder;
import cz.cylelin.aevi.smartpos.model.transaction.TransactionRequest;
import cz.cylelin.aevi.smartpos.util.StringUtils;
import cz.cylelin.aevi.smartpos.vf.cz.R;
import cz.cylelin.smartpos.CurrencyEnum;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * View component that is able to accept basic input from user, specifically amounts ony
 */

public class CalculatorView extends LinearLayout {

    /**
     * Callbacks fired by the calculator. Every callback is skipped while no listener is set, so a
     * null listener is allowed.
     */
    public interface CalculatorListener {
        /**
         * Called when input amount was changed
         * @param input new text that represents amount inputted (e.g. "123.45+55.4)
         */
        void onAmountChanged(String input);
        /**
         * Called when input string is invalid and cannot be parsed (evaluated as mathematical expression)
         * @param input problematic input string (e.g. "12..3//-3")
         * @param e Exception causing the error (e.g. ArithmeticException("error")
         */
        void onError(String input, Exception e);

        /**
         * Called when user changes currency in dropdown box
         * @param currency selected currency
         */
        void onCurrencySelected(CurrencyEnum currency);
    }

    /**
     * EditText that displays the amount. In addition to {@link EditText} adds several helper methods.
     */
    public static class AmountEditText extends EditText {
        public AmountEditText(Context context) {
            super(context);
        }

        public AmountEditText(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public AmountEditText(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }

        /**
         * Returns text contained in the field
         *
         * @return text contained in the field will be empty string "" if field is empty
         */
        final String getCurrentAmount() {
            Editable editable = getText();
            return editable == null ? "" : editable.toString();
        }

        /**
         * Returns positions of the cursor == selection
         *
         * @return returns 2-element array with left and right position of the cursor/selection
         */
        final int[] getCursorPositions() {
            return new int[] {getSelectionStart(), getSelectionEnd()};
        }

        /**
         * Appends specific text to the end of the inputted amount
         *
         * @param text           text to append
         * @param calculatorListener optional listener to receive events about amount changes
         */
        final void appendText(final String text, final CalculatorListener calculatorListener) {
            final String currentAmount = getCurrentAmount();
            final String newText = currentAmount + text;
            setAmountText(newText, true, calculatorListener);
        }

        /**
         * Sets specific input text and moves cursor
         *
         * @param text               new text of the field
         * @param moveCursorToRight if true, cursor will be moved to right, else to left
         * @param calculatorListener optional listener to receive events about amount changes
         */
        final void setAmountText(final String text, final boolean moveCursorToRight, final CalculatorListener calculatorListener) {
            int[] cursorPosition = getCursorPositions();
            setText(text);
            // With moveCursorToRight the caret goes one past the old selection start, otherwise
            // to the old selection start, or one before the caret when nothing was selected.
            // Typing "5" at "12|3" gives "125|3". Deleting at "12|3" gives "1|3".
            int newPosition = moveCursorToRight ? cursorPosition[0] + 1 :
                    (cursorPosition[0] != cursorPosition[1] ? cursorPosition[0] : cursorPosition[1] - 1);
            // The caret is clamped to the range 0..text.length(), so that setSelection never gets
            // an index outside the new text.
            newPosition = Math.max(0, newPosition);
            newPosition = Math.min(newPosition, text.length());
            setSelection(newPosition, newPosition);
            // The listener is told on every change, including clearing the text to "".
            if (calculatorListener != null) {
                calculatorListener.onAmountChanged(text);
            }
        }

        /**
         * Removes part of the string at specific position and returns new string
         *
         * @param cursorPosition position of the selection
         * @return newly created input string without whatever at the selection
         */
        final String removeSelection(final int[] cursorPosition) {
            final String currentAmount = getCurrentAmount();
            // With no selection, the character left of the caret is removed: "123" with the caret
            // at 2 gives "13". This needs the caret to be greater than 0, which Checker.canDelete
            // checks before deleteDigit calls it. With a selection, only the selected range is
            // cut.
            return cursorPosition[0] == cursorPosition[1] ?
                    currentAmount.substring(0, cursorPosition[0] - 1) + currentAmount.substring(cursorPosition[1]) :
                    currentAmount.substring(0, cursorPosition[0]) + currentAmount.substring(cursorPosition[1]);
        }

        public void moveCursorToEnd() {
            final String currentTotal = getCurrentAmount();
            setSelection(currentTotal.length());
        }

        /**
         * This helper is bound to this field and reads its live text and selection on every call.
         */
        private final CurrentNumber currentNumber = new CurrentNumber(this);

        public int getCursorPositionWithinNumberUnderCursor() {
            return currentNumber.getCursorPositionWithinNumber();
        }

        public String getNumberUnderCursor() {
            return currentNumber.getNumberUnderCursor();
        }

        /**
         * Handles determining the number under the cursor inside expression
         */
        private static class CurrentNumber {

            final AmountEditText amountText;

            CurrentNumber(final AmountEditText amountText) {
                this.amountText = amountText;
            }

            /**
             * Returns the text with any selection cut out, so the number under the caret is read
             * as if the selection were already replaced.
             */
            String getSelectionOrAmount() {
                final int[] cursorPosition = amountText.getCursorPositions();
                final String amount = cursorPosition[0] == cursorPosition[1] ?
                        amountText.getCurrentAmount() :
                        amountText.removeSelection(cursorPosition);
                return amount;
            }

            String getNumberUnderCursor() {
                final int cursorPosition = amountText.getCursorPositions()[0];
                final String amount = getSelectionOrAmount();
                return getNumberAt(amount, cursorPosition);
            }

            String getNumberAt(final String amount, final int cursorPosition) {
                StringBuilder numberUnderCursor = new StringBuilder();
                // The scan starts at the character left of the caret and goes backwards, then
                // continues forward from the caret. Together they give the whole run of digits and
                // points that touches the caret.
                prependDigits(amount, numberUnderCursor, cursorPosition - 1);
                appendDigits(amount, numberUnderCursor, cursorPosition);
                return numberUnderCursor.toString();
            }

            void prependDigits(final String amount, final StringBuilder numberUnderCursor, final int index) {
                // The scan stops at the first operator. A start index of -1, meaning the caret is
                // at 0, skips the loop entirely.
                for (int i = index; i>=0; --i) {
                    final char c = amount.charAt(i);
                    if (isNumberChar(c)) {
                        numberUnderCursor.insert(0, c);
                    } else {
                        break;
                    }
                }
            }

            void appendDigits(final String amount, final StringBuilder numberUnderCursor, final int index) {
                for (int i = index; i<amount.length(); ++i) {
                    final char c = amount.charAt(i);
                    if (isNumberChar(c)) {
                        numberUnderCursor.append(c);
                    } else {
                        break;
                    }
                }
            }

            /**
             * A point counts as part of a number, so "12.5" is read as one number and not split at
             * the point.
             */
            boolean isNumberChar(char c) {
                return Character.isDigit(c) || '.' == c;
            }

            int getCursorPositionWithinNumber() {
                final int[] selection = amountText.getCursorPositions();
                final String amount = getSelectionOrAmount();
                // The index of the character left of the caret.
                final int cursorPosition = selection[0] - 1; // cursor is always at the right side of the character
                StringBuilder numberUnderCursor = new StringBuilder();
                prependDigits(amount, numberUnderCursor, cursorPosition);
                // Counts the digits and points between the start of the number and the caret. In
                // "11+123" with the caret after "12", the result is 2.
                return numberUnderCursor.length();
            }
        }

    }

    /**
     * Handles various checks if action can be performed given certain parameters
     */
    static class Checker {
        public static boolean canDelete(final String input, final int[] cursorPosition) {
            // Deleting needs non-empty input and either a selection or a caret that is not at
            // position 0.
            return ! input.isEmpty() && (cursorPosition[0] != cursorPosition[1] || (cursorPosition[0] > 0 && cursorPosition[1] >= 0));
        }

        /**
         * Checks if digit can be entered to the input buffer
         *
         * @param digitPressed digit user entered (0-9)
         * @param input input string
         * @return true if digit can be entered, false otherwise
         */
        public static boolean canAddDigit(final int digitPressed, final String input) {
            // A second zero is refused only when the whole input is exactly "0". This keeps a
            // leading "00" out.
            return ! (input.equals("0") && digitPressed == 0);
        }

        /**
         * Checks if named digit can be appended at current cursor position, which must be at the end of input
         *
         * @param digitPressed digit user entered (0-9)
         * @param input input string
         * @param cursorPosition cursor position
         * @return true if digit can be appended at the end of input
         */
        public static boolean canAddDigitAtCursor(final int digitPressed, final String input, final int[] cursorPosition) {
            // A digit may be appended only when there is no selection and the caret sits at the
            // end of the input. Any other position goes through canAddDigit and an insert.
            return input.equals("0") && digitPressed == 0 ?
                    false :
                    cursorPosition[0] == cursorPosition[1] ? // means there is no selection
                            cursorPosition[1] == input.length() : // means cursor is at the end
                            false; // means there is a selection
        }

        /**
         * Checks if decimal point can be added to input
         *
         * @param cursorPosition position within current number (e.g. 1 for "123")
         * @param currentNumber number under the cursor (e.g "123" for "11+123+10")
         * @return true if decimal point can be added
         */
        public static boolean canAddDecimalPoint(final int cursorPosition, final String currentNumber) {
            // A point needs at least one digit before it within the current number, and the number
            // must not already have a point. "12.3" refuses a second point.
            return cursorPosition > 0 && ! currentNumber.contains(".");
        }

        /**
         * Checks if position cursor points inside a number (e.g. between 1 a 2 in number 11),
         * or at the end of input right after a digit
         *
         * @param input input string
         * @param cursorPosition cursor position
         * @return true if cursor is between digits or after the last digit
         */
        public static boolean isCursorBetweenDigits(String input, int[] cursorPosition) {
            boolean insideNumber;
            if (input.length() == 0 || cursorPosition[0] == 0) {
                insideNumber = false; // input is empty or cursor is at the very beginning
            } else {
                // When the selection reaches the end, only the last character is checked.
                // Otherwise the characters on both sides of the caret must be digits, so an
                // operator is never placed next to another operator or a point.
                insideNumber = cursorPosition[1] >= input.length() ?
                        Character.isDigit(input.charAt(input.length() - 1)) : // check if last character is number
                        Character.isDigit(input.charAt(cursorPosition[0] - 1)) && Character.isDigit(input.charAt(cursorPosition[0])); // cases like: 1|2
            }
            return insideNumber;
        }
    }

    /**
     * Factory to create OnClickListener to each button
     */
    private class ActionFactory implements OnClickListener {

        private String getViewText(View v) {
            // Each button's label is used as its value, so every wired button must be a TextView
            // with non-empty text.
            if (!(v instanceof TextView)) {
                throw new IllegalArgumentException("Cannot get text from view " + v + " [id=" + v.getId() + "] because it is ot TextView");
            }
            CharSequence text = ((TextView) v).getText();
            if (StringUtils.isEmpty(text)) {
                throw new IllegalArgumentException("Cannot get text from view " + v + " [id=" + v.getId() + "] because its text null or empty");
            }
            String textString = text.toString();
            return textString;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_plus:
                case R.id.btn_minus:
                case R.id.btn_multiply:
                case R.id.btn_divide:
                    CharSequence text = getViewText(v);
                    // The first character of the button label is used as the operator, so the
                    // labels must match operators the expression evaluator accepts.
                    char op = text.charAt(0);
                    appendOperator(op);
                    // After an operator is pressed, digits extend the expression instead of
                    // replacing the shown result.
                    showingResult = false;
                    break;
                case R.id.btn_decimal_point:
                    addDecimalPoint();
                    break;
                case R.id.btn_number_0:
                case R.id.btn_number_1:
                case R.id.btn_number_2:
                case R.id.btn_number_3:
                case R.id.btn_number_4:
                case R.id.btn_number_5:
                case R.id.btn_number_6:
                case R.id.btn_number_7:
                case R.id.btn_number_8:
                case R.id.btn_number_9:
                    // The label's first character is turned into 0-9 by subtracting '0'.
                    final int digitPressed = getViewText(v).charAt(0) - '0'; // 0-9 digits
                    if (! showingResult) {
                        appendDigit(digitPressed);
                    } else {
                        // when showing result, pressing a new number will clear the display and start typing new
                        clearAmount();
                        appendDigit(digitPressed);
                        showingResult = false;
                    }
                    break;
                case R.id.btn_equal:
                    calculate();
                    break;
                case R.id.btn_ce:
                    clearAmount();
                    break;
                case R.id.img_arrow_del:
                    deleteDigit();
                    break;
                default:
                    break;
            }
        }
    }
    private int scale = 3;

    AmountEditText amountText;
    Button btnDecimalPoint;
    Button btnPlus;
    Button btnMinus;
    Button btnMultiply;
    Button btnDivide;
    Button btnEqual;
    Button btnNumber0;
    Button btnNumber1;
    Button btnNumber2;
    Button btnNumber3;
    Button btnNumber4;
    Button btnNumber5;
    Button btnNumber6;
    Button btnNumber7;
    Button btnNumber8;
    Button btnNumber9;
    Button btnCe;
    ImageView imgDel;
    Spinner currencySpinner;
    LinearLayout amountLayout;

    private ArrayAdapter<CharSequence> currencyAdapter;

    private float textSize;
    CalculatorListener calculatorListener;

    public CalculatorView(Context context) {
        this(context, null);
    }


    public CalculatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated into this view. Views.inject must come after this, or the fields
        // it binds would not be found.
        inflater.inflate(R.layout.view_calculator, this, true);
        Views.inject(this, this);
        thinTypeface = Typeface.createFromAsset(getContext().getAssets(), "Roboto-Thin.ttf");
        lightTypeface = Typeface.createFromAsset(getContext().getAssets(), "Roboto-Light.ttf");

        // Both setup steps use fields that Views.inject bound above.
        setupCurrencySpinner();
        setupAmountEditText();

        final OnClickListener listener = new ActionFactory();
        imgDel.setOnClickListener(listener);

        final ViewGroup buttonsLayout = (ViewGroup) findViewById(R.id.keypad_layout);
        // Button listeners and sizes are set only after the first layout pass, because fitTextSize
        // needs the buttons' real heights.
        buttonsLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                setButtonListeners(CalculatorView.this, listener);
                // The listener removes itself, so this setup runs only once. Later size changes
                // are handled by onSizeChanged.
                buttonsLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    /**
     * Applies text size to the view. If the given size is not positive, it is derived from the view height.
     *
     * @return text size that was applied, or the given size if the view has no height yet
     */
    private float fitTextSize(TextView textView, float defaultSize){
        float preferredTextSize = defaultSize;
        float textSize = defaultSize;
        // A positive size is applied as it is. Only a size of zero or less is computed from the
        // view.
        if (textSize <= 0) {
            preferredTextSize = textView.getTextSize();
            int height = textView.getHeight();

            // With no height yet, nothing is applied and the non-positive size is returned, so the
            // next call tries again.
            if(height == 0){
                return textSize;
            }
            // The size is capped at 70% of the height. A 100 px button with 48 px text keeps 48
            // px, while a 50 px button gets 35 px.
            textSize = Math.min(preferredTextSize, height * 0.7F);
        }

        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        // The text is set again so the new size takes effect on the text already shown.
        textView.setText(textView.getText(), TextView.BufferType.SPANNABLE);
        textView.requestLayout();

        return textSize;
    }

    private Typeface thinTypeface;
    private final Typeface lightTypeface;

    /**
     * Inserts specific character at specific position into equation text
     *
     * @param character text to insert
     * @param cursorPosition cursor position ([start, end] - end can be == start)
     * @return input string with character inserted at the specified position
     */
    private String insertAtCursor(final String character, final int[] cursorPosition) {
        String text = amountText.getCurrentAmount();
        if (cursorPosition[0] != cursorPosition[1]) {
            // we have selection - let's delete it first
            text = amountText.removeSelection(cursorPosition);
        }
        // Inserting at selection start is still correct after the selection was cut, because the
        // text before the start does not change.
        final String finalText = new StringBuilder(text).insert(cursorPosition[0], character).toString();
        return finalText;
    }

    /**
     * Appends operator (plus, minus, multiply, divide) to currently inputted expression
     *
     * @param operator operator character
     */
    private void appendOperator(final char operator) {
        String input = amountText.getCurrentAmount();
        final int[] cursorPosition = amountText.getCursorPositions();
        // An operator is inserted only right after a digit. An empty input or a trailing operator
        // makes this a no-op.
        if (Checker.isCursorBetweenDigits(input, cursorPosition)) {
            String newInput = insertAtCursor(String.valueOf(operator), cursorPosition);
            amountText.setAmountText(newInput, true, calculatorListener);
        }
    }

    /**
     * Appends a digit at a current selection (cursor position). If cursor is in the middle of string,
     * the character is added there.
     *
     * @param number digit to append (0-9)
     */
    private void appendDigit(final int number) {
        if (Checker.canAddDigitAtCursor(number, amountText.getCurrentAmount(), amountText.getCursorPositions())) {
            // A lone "0" is replaced, not extended, so "0" followed by 5 gives "5" and not "05".
            if ("0".equals(amountText.getCurrentAmount())) {
                // the single leading zero is replaced by the digit
                amountText.setAmountText(String.valueOf(number), true, calculatorListener);
            } else {
                amountText.appendText(String.valueOf(number), calculatorListener);
            }
        } else if (Checker.canAddDigit(number, amountText.getCurrentAmount())) {
            amountText.setAmountText(insertAtCursor(String.valueOf(number), amountText.getCursorPositions()), true, calculatorListener);
        }
    }

    /**
     * Goes recursively through ViewGroup and sets specific click listener to all Button views
     *
     * @param root view from which will be recursively drilled down to set the listeners
     * @param listener listener to set
     */
    private void setButtonListeners(ViewGroup root, OnClickListener listener) {
        int childCount = root.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = root.getChildAt(i);
            if (child instanceof ViewGroup) {
                setButtonListeners((ViewGroup) child, listener);
            } else if (child instanceof Button)  {
                child.setOnClickListener(listener);
                // The CE button keeps its own typeface and size. It still gets the click listener.
                if (child.getId() != R.id.btn_ce) {
                    final Button button = (Button) child;
                    button.setTypeface(thinTypeface);
                    // The size from the first fitted button is stored and passed to later buttons,
                    // so all buttons share one text size.
                    textSize = fitTextSize(button, textSize);
                }
            }
        }
    }

    /**
     * Evaluates the current input, shows the result in the field and moves the cursor to its end.
     * NOTE: when throwException == false, exceptions are not propagated but listener is called
     *
     * @param throwException if true, exceptions (raised when input is not a expression (e.g. "12+-")) are rethrown as NumberFormatException,
     * if false, an exception causes the listener to be called with the problem causing exception
     * @return result, or null if evaluation failed and throwException == false
     */
    private BigDecimal calculateResult(final boolean throwException) {
        BigDecimal result = null;
        try {
            result = evaluateAmount();
            // toPlainString keeps the result free of exponent notation, so it can be edited and
            // evaluated again.
            String currentTotal = result.toPlainString();
            amountText.setAmountText(currentTotal, true, calculatorListener);
            amountText.moveCursorToEnd();
            // From here on, the next digit starts a new input.
            showingResult = true;
        } catch (final Exception e) {
            if (throwException) {
                // Every evaluation failure is reported as NumberFormatException, so callers have
                // to handle only that type.
                throw new NumberFormatException(e.getMessage());
            }
            if (calculatorListener != null) {
                calculatorListener.onError(amountText.getCurrentAmount(), e);
            }
            // On failure the input text is left unchanged.
            result = null;
        }
        return result;
    }

    private void setupCurrencySpinner() {
        currencyAdapter = new ArrayAdapter<>(getContext(), R.layout.currency_spinner, SmartPosApp.getProfile().getCurrencyNames());
        currencySpinner.setAdapter(currencyAdapter);

        // The context must be an Activity whose intent carries a "transaction_request" extra.
        TransactionRequest transactionRequest = ((Activity) getContext()).getIntent().getParcelableExtra("transaction_request");
        // The spinner starts on the request's currency. The lookup is by name.
        CurrencyEnum currency = transactionRequest.currency;
        // A request without a currency starts on the default currency chosen earlier.
        if (currency == null && PaymentHelper.hasDefaultCurrency(getContext())) {
            currency = CurrencyEnum.fromNumericCode(PaymentHelper.getDefaultCurrency(getContext()));
        }
        int transactionCurrencyPosition = currencyAdapter.getPosition(StringUtils.toStringOrNull(currency, false));
        currencySpinner.setSelection(transactionCurrencyPosition);

        currencySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (calculatorListener != null) {
                    // The spinner position is used as an index into the profile's numeric codes,
                    // so that array must be in the same order as the currency names.
                    final String numericCode = SmartPosApp.getProfile().getCurrencyCodes()[position].toString();
                    final CurrencyEnum currencyEnum = CurrencyEnum.fromNumericCode(Integer.parseInt(numericCode));
                    calculatorListener.onCurrencySelected(currencyEnum);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void setupAmountEditText() {
        // The raw input type is set without changing the key listener, so the field can be
        // selected without the soft keypad acting as the main input.
        amountText.setRawInputType(InputType.TYPE_CLASS_TEXT);
        amountText.setTextIsSelectable(true);
        amountText.setTypeface(lightTypeface);
        amountText.setText("");
        amountText.setSelection(0);

        amountText.setOnLongClickListener(new OnLongClickListener() { // hides soft keypad
            @Override
            public boolean onLongClick(View view) {
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(amountText.getWindowToken(), 0);
                return true;
            }
        });
    }

    /**
     * Calculates weight that can be given to an amountText w/o changing proportions of other views.
     * @return Weight that amountText may have.
     */
    private float getRemainingWeight() {
        final float weightSum = amountLayout.getWeightSum();
        float viewsWeightSum = 0.0F;
        for (int i = 0; i < amountLayout.getChildCount(); i++) {
            final View child = amountLayout.getChildAt(i);
            // Views that are GONE take no space, so their weight is left out. The result can grow
            // when the spinner is hidden.
            if (child != null && child != amountText && child.getVisibility() != View.GONE) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) child.getLayoutParams();
                viewsWeightSum += layoutParams.weight;
            }
        }
        return weightSum - viewsWeightSum;
    }

    /**
     * Evaluates (calculates) current amount into a number, if possible. If not (e.g. "345+-11/"),
     * an exception will be raised
     *
     * @return BigDecimal number that is a result of the expression (no grouping symbols !)
     */
    private BigDecimal evaluateAmount() {
        // custom operator: div with rounding HALF_UP
        final Expression expression = new Expression(amountText.getCurrentAmount()).setPrecision(0);
        // Adds "÷" at precedence 30, left associative, so it binds as tightly as multiplication.
        Expression.Operator division = expression.new Operator("\u00F7", 30, true) {
            @Override
            public BigDecimal eval(BigDecimal v1, BigDecimal v2) {
                // Each division is cut to 10 decimal places with HALF_UP, so 1÷3 gives
                // 0.3333333333. Dividing by zero throws ArithmeticException.
                return v1.divide(v2, 10, RoundingMode.HALF_UP); // force half_up only
            }
        };
        expression.addOperator(division);
        return expression.eval();
    }

//============================== BUTTON ACTION FUNCTIONS ================================================================

    /**
     * Deletes digit from input at current cursor position
     */
    final void deleteDigit() {
        final int[] cursorPosition = amountText.getCursorPositions();
        // Nothing is removed when the input is empty, or when the caret is at 0 with no selection.
        if (Checker.canDelete(amountText.getCurrentAmount(), cursorPosition)) {
            String newAmount = amountText.removeSelection(cursorPosition);
            amountText.setAmountText(newAmount, false, calculatorListener);
        }
    }

    final void clearAmount() {
        amountText.setAmountText("", false, calculatorListener);
    }

    final void calculate() {
        calculateResult(false);
    }

    final void addDecimalPoint() {
        // A point typed into an empty field first adds "0", so the result reads "0." and
        // canAddDecimalPoint sees a digit before it.
        if (amountText.getText().toString().isEmpty()) {
            appendDigit(0);
        }
        final int[] cursorPosition = amountText.getCursorPositions();
        final int cursorPositionInCurrentNumber = amountText.getCursorPositionWithinNumberUnderCursor();
        final String currentNumberUnderCursor = amountText.getNumberUnderCursor();
        if (Checker.canAddDecimalPoint(cursorPositionInCurrentNumber, currentNumberUnderCursor)) {
            String newInput = insertAtCursor(".", cursorPosition);
            amountText.setAmountText(newInput, true, calculatorListener);
        }
    }

//============================== PUBLIC FUNCTIONS =======================================================================

    /**
     * Returns single amount contained in the calculator as decimal value. Behavior is to force-evaluate
     * current input expression, validate it and return value if valid. Unless checkPositive is set,
     * no checking for negatives is done, that means "9-10" will be valid and the return value will be -1
     *
     * @param checkPositive
     *            if true, amount <= 0 after rounding is considered invalid
     * @return evaluated amount (sum)
     * @throws NumberFormatException
     *             if amount is not valid
     */
    public BigDecimal getAmount(boolean checkPositive) {
        // The call throws on invalid input, so the amount is never null below. It also replaces
        // the shown text with the result.
        BigDecimal amount = calculateResult(true);
        // special check of negative numbers
        Rounder rounder = new DefaultRounder();
        // The positive check is made on the rounded value, so a tiny positive amount that rounds
        // to zero is refused. The unrounded amount is what is returned.
        if (checkPositive && rounder.round(amount).compareTo(BigDecimal.ZERO) <= 0) {
            throw new NumberFormatException("sum is not positive");
        }
        return amount;
    }

    /**
     * Checks if input is valid.
     *
     * @return true if input is valid (parse-able into a number), false otherwise
     */
    public boolean isValid() {
        boolean valid = false;
        try {
            // Only checks the input. Unlike calculateResult, this leaves the text, caret and
            // listener untouched.
            evaluateAmount();
            valid = true;
        } catch (Exception e) {
            // ignore
        }
        return valid;
    }

    public CurrencyEnum getSelectedCurrency() {
        int position = currencySpinner.getSelectedItemPosition();
        // The spinner text must equal a CurrencyEnum constant name, or valueOf throws
        // IllegalArgumentException.
        String selectedCurrency = currencyAdapter.getItem(position).toString();
        return CurrencyEnum.valueOf(selectedCurrency);
    }

    //============================== OVERRIDEN FUNCTIONS ====================================================================

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Listeners and sizes are applied again on every resize, so the buttons fit their new
        // heights.
        setButtonListeners(this, new ActionFactory());
    }

    // this variable remembers if a first digit of new number is being typed right after result is shown (true) or not (false)
    boolean showingResult = false;

    public void setCalculatorListener(CalculatorListener calculatorListener) {
        this.calculatorListener = calculatorListener;
    }

    public void setCurrency(CurrencyEnum currency) {
        int position = currencyAdapter.getPosition(currency.name());
        currencySpinner.setSelection(position);
    }

    public void setCurrencySpinnerVisibility(boolean visible) {
        currencySpinner.setVisibility(visible ? View.VISIBLE : View.GONE);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) amountText.getLayoutParams();
        // The amount field takes whatever weight the visible siblings leave free.
        layoutParams.weight = getRemainingWeight();
    }
}
