/*
 * Checks how the cash receipt calculators turn a TransactionRequest into CashReceiptAmounts: the
 * total, the discount base, the discount, cash rounding and the split by VAT rate. data builds the
 * basket described in the class comment for any currency, payment method and VAT flag, and passes
 * the bottle as the set of attached articles. The VAT calculator is compared with the no-VAT one,
 * and a large amount checks that the discount keeps its full precision. The last test covers how
 * ItemBasket counts an attached article.
 */
package cz.cylelin.aevi.smartpos.vat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import cz.cylelin.aevi.smartpos.model.inventory.ArticleItem;
import cz.cylelin.aevi.smartpos.model.inventory.VatItem;
import cz.cylelin.aevi.smartpos.model.rounding.DefaultRounder;
import cz.cylelin.aevi.smartpos.model.rounding.NoRounder;
import cz.cylelin.aevi.smartpos.model.transaction.ItemBasket;
import cz.cylelin.aevi.smartpos.model.transaction.TransactionRequest;
import cz.cylelin.smartpos.CurrencyEnum;
import cz.cylelin.smartpos.PaymentMethodEnum;

import java.math.BigDecimal;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Cash receipt amounts of a basket: 2 beers at 33.90 (21 %) each with an attached bottle at 3.00
 * (no VAT; attached articles are left out of the discount base) and a bread at 24.50 (15 %),
 * 15 % discount. Total 98.30, discount base 92.30, discount 13.845, discounted 84.455.
 */
@RunWith(RobolectricTestRunner.class)
public class CashReceiptCalculatorTest {

    private static BigDecimal bd(String value) {
        return new BigDecimal(value);
    }

    private static VatItem vat(String value) {
        VatItem vat = new VatItem();
        vat.setValue(bd(value));
        return vat;
    }

    private static ArticleItem article(String name, String price, VatItem vat) {
        ArticleItem article = new ArticleItem();
        article.setText(name);
        article.setPrice(bd(price));
        article.setVatItem(vat);
        return article;
    }

    /**
     * The beer and the attached-article set both refer to this one bottle instance.
     */
    private final ArticleItem bottle = article("Bottle", "3.00", VatItem.NO_VAT_ITEM);

    private CashReceiptCalculator.CashReceiptData data(CurrencyEnum currency, PaymentMethodEnum method, boolean withVat) {
        ArticleItem beer = article("Beer", "33.90", vat("21"));
        beer.setAttachedArticle(bottle);
        TransactionRequest request = new TransactionRequest();
        request.currency = currency;
        // The two beers also bring two bottles into the basket through the attached article: 2 ×
        // 33.90 + 2 × 3.00 + 24.50 = 98.30.
        request.getItemBasket().setQuantity(beer, bd("2"));
        request.getItemBasket().setQuantity(article("Bread", "24.50", vat("15")), BigDecimal.ONE);
        request.setDiscount(bd("15"));
        return new CashReceiptCalculator.CashReceiptData().setRequest(request).setPaymentMethod(method)
                .setWithVat(withVat).setArticleItems(Set.of(bottle));
    }

    private static void assertAmount(String expected, BigDecimal actual) {
        // compareTo is used instead of equals so that scale does not matter; for example, 84 and
        // 84.00 compare equal. The failure message shows both values.
        assertEquals(expected + " != " + actual, 0, bd(expected).compareTo(actual));
    }

    @Test
    public void vatReceiptRoundsCashByCurrencyAndSpreadsTheRoundingOverTheVatRates() {
        // CZK cash is rounded to whole units: 84.455 becomes 84, a rounding difference of -0.455.
        CashReceiptAmounts czk = new VATCashReceiptCalculator().calculate(data(CurrencyEnum.CZK, PaymentMethodEnum.CASH, true));
        assertAmount("98.30", czk.getTotalAmount());
        // getRoundedAmount holds the discount base, which is the total less the 6.00 of bottles:
        // 98.30 - 6.00 = 92.30.
        assertAmount("92.30", czk.getRoundedAmount());
        assertAmount("84.455", czk.getDiscountedAmount());
        assertAmount("84", czk.getFinalAmount());
        assertAmount("-0.455", czk.getRoundingDifference());
        // There is one record each for 21 %, 15 % and the no-VAT bottles.
        assertEquals(3, czk.getVatRecords().size());
        BigDecimal gross = BigDecimal.ZERO;
        BigDecimal vat = BigDecimal.ZERO;
        for (CashReceiptVatRecord record : czk.getVatRecords()) {
            gross = gross.add(record.getGrossAmount());
            vat = vat.add(record.getVatAmount());
            // Within every record, net plus VAT must equal gross.
            assertAmount(record.getGrossAmount().toPlainString(), record.getNetAmount().add(record.getVatAmount()));
            if (record.getVatRate().compareTo(bd("15")) == 0) {
                // 24.50 - 3.675 discount - 0.12 of the rounding (24.50 / 92.30 of -0.455)
                assertAmount("20.705", record.getGrossAmount());
            } else if (record.getVatRate().signum() == 0) {
                // The bottles are left out of the discount and the rounding share, so their gross
                // stays at 2 × 3.00.
                assertAmount("6.00", record.getGrossAmount());
            }
        }
        // The gross amounts of all records add up to the rounded final amount of 84, so the whole
        // rounding difference has been spread.
        assertAmount("84", gross);
        assertAmount(vat.toPlainString(), czk.getVatAmount());
        assertEquals(3, czk.getItemRecords().size());

        CashReceiptCalculator calculator = new VATCashReceiptCalculator();
        // EUR cash is rounded to cents, so 84.455 becomes 84.46.
        assertAmount("84.46", calculator.calculate(data(CurrencyEnum.EUR, PaymentMethodEnum.CASH, true)).getFinalAmount());
        CashReceiptAmounts card = calculator.calculate(data(CurrencyEnum.CZK, PaymentMethodEnum.CARD, true));
        // Card payments are not rounded: the final amount equals the discounted amount and the
        // difference is 0.
        assertAmount("84.455", card.getFinalAmount());
        assertAmount("0", card.getRoundingDifference());

        // For 84.455, DefaultRounder gives 84.46 and NoRounder leaves the value unchanged.
        assertAmount("84.46", new DefaultRounder().round(bd("84.455")));
        assertAmount("84.455", new NoRounder().round(bd("84.455")));
    }

    @Test
    public void receiptWithoutVatHasNoVatFigures() {
        CashReceiptAmounts amounts = new VATCashReceiptCalculator().calculate(data(CurrencyEnum.CZK, PaymentMethodEnum.CASH, false));
        assertAmount("84", amounts.getFinalAmount());
        // With withVat false there are no VAT records, the VAT amount is zero and item records
        // carry no rate.
        assertTrue(amounts.getVatRecords().isEmpty());
        assertAmount("0", amounts.getVatAmount());
        assertNull(amounts.getItemRecords().get(0).vatRate);

        // the no-VAT calculator takes the discount off the whole amount: 200.20 less 15 % is 170.17
        TransactionRequest request = new TransactionRequest();
        request.currency = CurrencyEnum.CZK;
        // The no-VAT calculator works from the transaction amount, not the basket: 200.20 × 0.85 =
        // 170.17, which CZK cash rounds to 170.
        request.setTransactionAmount(bd("200.20"));
        request.setDiscount(bd("15"));
        NoVatCashReceiptCalculator noVat = new NoVatCashReceiptCalculator();
        CashReceiptCalculator.CashReceiptData noVatData = new CashReceiptCalculator.CashReceiptData().setRequest(request)
                .setPaymentMethod(PaymentMethodEnum.CASH);
        CashReceiptAmounts cash = noVat.calculate(noVatData);
        assertAmount("170.17", cash.getDiscountedAmount());
        assertAmount("170", cash.getFinalAmount());
        assertAmount("-0.17", cash.getRoundingDifference());
        // setWithVat changes noVatData itself, so this is the last use of it. The no-VAT
        // calculator throws IllegalStateException when asked for a VAT receipt.
        assertThrows(IllegalStateException.class, () -> noVat.calculate(noVatData.setWithVat(true)));
    }

    @Test
    public void discountOnALargeAmountKeepsEveryDigit() {
        // 12345.67 less 15 % is 10493.8195; the discount 1851.8505 is not cut to 1851.9
        TransactionRequest request = new TransactionRequest();
        request.currency = CurrencyEnum.CZK;
        request.getItemBasket().setQuantity(article("TV", "12345.67", vat("21")), BigDecimal.ONE);
        request.setDiscount(bd("15"));
        CashReceiptAmounts amounts = new VATCashReceiptCalculator().calculate(new CashReceiptCalculator.CashReceiptData()
                .setRequest(request).setPaymentMethod(PaymentMethodEnum.CARD).setWithVat(true).setArticleItems(Set.of()));
        assertAmount("10493.8195", amounts.getDiscountedAmount());
        assertAmount("10493.8195", amounts.getFinalAmount());
        assertAmount("10493.8195", amounts.getVatRecords().get(0).getGrossAmount());
    }

    @Test
    public void basketAddsAndRemovesTheAttachedArticleWithItsArticle() {
        ArticleItem beer = article("Beer", "33.90", vat("21"));
        beer.setAttachedArticle(bottle);
        ItemBasket basket = new ItemBasket();
        // The bottle is first added once on its own, before the beer.
        basket.setQuantity(bottle, BigDecimal.ONE);
        basket.setQuantity(beer, bd("2"));
        // getTotalQuantity counts the bottle added alone plus the two attached to the beers, 1 + 2
        // = 3. getQuantityAsArticleItem counts only the one added on its own.
        assertAmount("3", basket.getTotalQuantity(bottle));
        assertAmount("1", basket.getQuantityAsArticleItem(bottle));
        // A quantity of -2 removes both beers together with their two bottles, leaving only the
        // separately added bottle.
        basket.setQuantity(beer, bd("-2"));
        assertEquals(Set.of(bottle), basket.getItems().keySet());
        assertAmount("1", basket.getTotalQuantity(bottle));
    }
}
