/*
 * A FlatButton that stores a BigDecimal amount, shows it as its label formatted with a currency
 * name, and hands the same amount back to callers.
 */
package cz.cylelin.aevi.smartpos.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import com.cengalabs.flatui.views.FlatButton;

import cz.cylelin.aevi.smartpos.util.FormatUtils;
import cz.cylelin.smartpos.CurrencyEnum;

import java.math.BigDecimal;

public class BankNoteView extends FlatButton
{

    private BigDecimal amount;

    public BankNoteView(Context context)
    {
        this(context, null);
    }

    public BankNoteView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public BankNoteView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public void setAmount(BigDecimal amount, CurrencyEnum currencyEnum)
    {
        this.amount = amount;
        setText(FormatUtils.formatPriceWithCurrencyName(amount, currencyEnum));
    }

    public BigDecimal getAmount()
    {
        // Throws instead of returning null when setAmount has not stored an amount.
        if (amount == null) {
            throw new IllegalStateException("amount was not set, call #setValue(BigDecimal) first");
        }

        return amount;
    }
}
