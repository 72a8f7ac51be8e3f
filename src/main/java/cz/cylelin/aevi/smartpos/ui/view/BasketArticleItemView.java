/*
 * Shows one basket row for an article, with its name, editable quantity, measurement unit, line
 * total and a remove button, and reports quantity edits to a listener. setItemBasket, setListener
 * and setArticle supply the state; setArticle installs the input handlers and calls update. update
 * reads the quantity from the basket or from the edit field. An edit committed by Done, by
 * dismissing the keyboard or by losing focus is sent to the listener as the difference from the
 * last shown quantity. The last shown quantity, total and currency are cached so views change only
 * when a value changes, and updateAmount flashes the background green or red.
 */
package cz.cylelin.aevi.smartpos.ui.view;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Views;

import cz.cylelin.aevi.smartpos.adapter.CheckoutCartListAdapter$OnItemQuantityChanged;
import cz.cylelin.aevi.smartpos.adapter.CheckoutListAdapter$OnItemQuantityChanged;
import cz.cylelin.aevi.smartpos.model.inventory.ArticleItem;
import cz.cylelin.aevi.smartpos.model.transaction.ItemBasket;
import cz.cylelin.aevi.smartpos.ui.activity.CheckoutActivity;
import cz.cylelin.aevi.smartpos.ui.helper.QuantityDecimalInputFilter;
import cz.cylelin.aevi.smartpos.util.FormatUtils;
import cz.cylelin.aevi.smartpos.util.StringUtils;
import cz.cylelin.aevi.smartpos.vf.cz.R;

import java.math.BigDecimal;

public class BasketArticleItemView extends LinearLayout implements CheckoutItemLayout {

    /**
     * Colours shared by every instance; the starting value of -1 tells the constructor to read
     * them from resources.
     */
    static int greenColor = -1;
    static int redColor;
    static int grayColor;
    ImageButton removeButton;
    TextView priceTotalView;
    TextView measurementUnitView;
    KeyboardHiddenEditText countView;
    TextView nameView;
    ValueAnimator positiveAnimator;
    ValueAnimator negativeAnimator;
    ItemBasket itemBasket;
    CheckoutCartListAdapter$OnItemQuantityChanged listener;
    /**
     * Sentinel for "nothing shown yet". The first update after setArticle normally sees a change,
     * so it writes both the quantity text and the price.
     */
    private final BigDecimal noValue = new BigDecimal(Integer.MIN_VALUE);
    private final String placeholder = "";
    private BigDecimal lastTotal = noValue;
    private CharSequence lastCurrency = "";
    private BigDecimal lastQuantity = noValue;
    private ArticleItem article;

    public BasketArticleItemView(Context context) {
        this(context, null);
    }

    public BasketArticleItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The colours are read before the animators are built, because createAnimator copies the
     * current colour values into each animator.
     */
    public BasketArticleItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (greenColor < 0) {
            greenColor = getContext().getResources().getColor(R.color.green);
            redColor = getContext().getResources().getColor(R.color.red);
            grayColor = getContext().getResources().getColor(R.color.gray_315);
        }

        positiveAnimator = createAnimator(true);

        negativeAnimator = createAnimator(false);
    }

    private CharSequence formatPrice(BigDecimal price, CharSequence currency) {
        // A null price is shown as zero, followed by a space and the currency text.
        return String.format("%s %s", FormatUtils.formatPrice(price == null ? BigDecimal.ZERO : price), currency);
    }

    /**
     * Does nothing until setArticle supplies an article, and it re-reads the quantity from the
     * basket, not from the edit field.
     */
    private void refresh() {
        if (article != null) {
            update(article, itemBasket, listener, false);
        }
    }

    private void restartAnimation(boolean positive) {
        ValueAnimator animator = positive ? positiveAnimator : negativeAnimator;
        // Cancelling first makes a new change restart the flash from gray, even while an earlier
        // flash is still running.
        animator.cancel();
        animator.start();
    }

    private ValueAnimator createAnimator(boolean positive) {
        ValueAnimator animator = ObjectAnimator.ofInt(this, "backgroundColor",
            grayColor,
            (positive) ? greenColor : redColor,
            grayColor);

        animator.setDuration(400);
        // ArgbEvaluator blends each colour channel on its own; interpolating the packed ints
        // directly would pass through unrelated colours.
        animator.setEvaluator(new ArgbEvaluator());
        animator.setRepeatCount(0);
        return animator;
    }

    /**
     * Returns zero when the text does not parse, for example a lone "-" or ".".
     */
    private BigDecimal getQuantityForEditText() {
        BigDecimal quantity = BigDecimal.ZERO;
        try {
            quantity = new BigDecimal(countView.getText().toString());
        } catch (Exception ignored) {
        }
        return quantity;
    }

    private void setListeners(final ArticleItem item) {
        if (item != null) {
            // A unit with no decimal places counts as 0, which gives integer-only input and no
            // decimal filter.
            int decimal = item.getMeasurementUnit().getDecimalPlaces() == null ? 0 : item.getMeasurementUnit().getDecimalPlaces();
            int inputType = InputType.TYPE_CLASS_NUMBER | (decimal == 0 ? 0 : InputType.TYPE_NUMBER_FLAG_DECIMAL);
            // Negative quantities can be typed only for articles that the CheckoutActivity lists
            // as attached.
            if (getContext() instanceof CheckoutActivity
                && ((CheckoutActivity) getContext()).getAttachedArticles().contains(item)) {
                inputType |= InputType.TYPE_NUMBER_FLAG_SIGNED;
            }
            countView.setInputType(inputType);
            if (decimal > 0) {
                countView.setFilters(new InputFilter[] { new QuantityDecimalInputFilter(10, decimal) });
            }

            nameView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onArticleQuantityChanged(item);
                    }
                }
            });

            countView.setImeOptions(EditorInfo.IME_ACTION_DONE);
            countView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                    if (actionId == EditorInfo.IME_ACTION_DONE && !StringUtils.isEmpty(countView.getText())) {
                        update(item, itemBasket, listener, true);
                    }
                    // Returning false leaves the Done action to its default handling after the
                    // quantity has been committed.
                    return false;
                }
            });

            countView.setOnKeyboardDismissedListener(new KeyboardHiddenEditText$OnKeyboardDismissedListener() {
                @Override
                public void onDismissed(KeyboardHiddenEditText editText, int keyCode, KeyEvent event) {
                    if (!StringUtils.isEmpty(countView.getText())) {
                        update(item, itemBasket, listener, true);
                    }
                }
            });

            countView.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // On losing focus, the caret moves to the end and a non-empty entry is
                    // committed. A field left empty is then filled again with the basket's total
                    // quantity.
                    if (!hasFocus) {
                        countView.setSelection(countView.getText().length());
                        if (!StringUtils.isEmpty(countView.getText())) {
                            update(item, itemBasket, listener, true);
                        }
                    }
                    if (StringUtils.isEmpty(countView.getText())) {
                        countView.setText(itemBasket.getTotalQuantity(item).toString());
                    }
                }
            });

            removeButton.setOnClickListener(new OnClickListener() {
                @Override public void onClick(View v) {
                    if (listener != null) {
                        // Sends the negated quantity held as this article, so the listener removes
                        // exactly that amount; for example, 3 becomes -3.
                        BigDecimal quantity = itemBasket.getQuantityAsArticleItem(item);
                        listener.changeQuantity(this, item, quantity.negate());
                    }
                }
            });

            // Consumes double taps on the quantity field
            final GestureDetector gesture = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    return true;
                }
            });

            countView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, final MotionEvent event) {
                    return gesture.onTouchEvent(event);
                }
            });
        }
    }

    public void update(ArticleItem item, ItemBasket itemBasket, CheckoutListAdapter$OnItemQuantityChanged listener, boolean isInputChange) {
        if (lastTotal != null) {
            nameView.setText(item.getText());
            BigDecimal quantity;
            if (isInputChange) {
                quantity = getQuantityForEditText();
            } else {
                quantity = itemBasket.getTotalQuantity(item);
            }

            // Example: lastQuantity is 1, and the user types 3 and presses Done, so the listener
            // gets a change of 2. When the quantity comes from the basket instead, only the text
            // is rewritten and the listener is not called.
            if (lastQuantity.compareTo(quantity) != 0) {
                if (isInputChange) {
                    if (listener != null) {
                        listener.changeQuantity(BasketArticleItemView.this, item, quantity.subtract(lastQuantity));
                    }
                } else {
                    countView.setText(quantity.toPlainString());
                }
            }

            // With quantity 3 and price 2.50 the total is 7.50. The price text is replaced only
            // when the total or the currency differs from the cached value, and BigDecimal.equals
            // treats 7.5 and 7.50 as different.
            BigDecimal total = quantity.multiply(item.getPrice());
            String currency = item.getCurrency();
            if (!lastTotal.equals(total) || !lastCurrency.equals(currency)) {
                priceTotalView.setText(formatPrice(total, currency));
                lastTotal = total == null ? noValue : total;
                lastCurrency = currency == null ? placeholder : currency;
            }

            // The unit is hidden at zero quantity, and a one-character unit such as "g" gets a
            // trailing space.
            final CharSequence emptyValue = quantity.compareTo(BigDecimal.ZERO) == 0 ? "" : item.getMeasurementUnit().getText();
            measurementUnitView.setText(emptyValue.length() == 1 ? emptyValue + " " : emptyValue);

            // INVISIBLE rather than GONE keeps the button's space in the row when this article's
            // own quantity is zero.
            removeButton.setVisibility((itemBasket.getQuantityAsArticleItem(item).compareTo(BigDecimal.ZERO) != 0 ? VISIBLE : INVISIBLE));

            // The next update compares against these cached values.
            lastQuantity = quantity;
            lastTotal = total == null ? noValue : total;
            lastCurrency = currency == null ? placeholder : currency;
        }
    }

    @Override public void updateAmount(BigDecimal amount, ArticleItem item, ItemBasket itemBasket) {
        // A positive amount flashes green, and zero or a negative amount flashes red. update then
        // redraws from the basket with no listener, so nothing is reported back.
        boolean positive = amount.compareTo(BigDecimal.ZERO) > 0;
        restartAnimation(positive);
        update(item, itemBasket, null, false);
    }

    @Override protected void onFinishInflate() {
        super.onFinishInflate();
        // Child views must be bound before refresh uses them.
        Views.inject(this);
        refresh();
    }

    public void setArticle(ArticleItem article) {
        this.article = article;
        // Resetting the caches makes the next update rewrite the whole row for the new article.
        // setItemBasket must already have been called, because refresh reads the basket.
        lastTotal = noValue;
        lastCurrency = placeholder;
        lastQuantity = noValue;
        setListeners(article);
        refresh();
    }

    public void setItemBasket(ItemBasket itemBasket) {
        this.itemBasket = itemBasket;
    }

    public void setListener(CheckoutCartListAdapter$OnItemQuantityChanged listener) {
        this.listener = listener;
    }
}
