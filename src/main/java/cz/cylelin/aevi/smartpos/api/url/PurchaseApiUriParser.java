/*
 * Handles "purchase" URIs. validate() requires "amount" and "backUrl", and checks "currencyCode"
 * and "variableSymbol" only when present. createRequest() builds a UrlPaymentRequest from the same
 * parameters without rechecking them, so it must run only after validate() succeeds; otherwise a
 * bad amount surfaces as NumberFormatException. The allowed currencies and the variable symbol
 * length limits come from the app profile.
 */
package cz.cylelin.aevi.smartpos.api.url;

import android.net.Uri;

import com.telbelia.payment.AeviRequest;
import com.telbelia.payment.TransactionErrorCode;

import cz.cylelin.aevi.smartpos.app.SmartPosApp;
import cz.cylelin.aevi.smartpos.profile.VariableSymbol;
import cz.cylelin.aevi.smartpos.util.StringUtils;
import cz.cylelin.smartpos.CurrencyEnum;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.Currency;
import java.util.List;
import java.util.Set;

class PurchaseApiUriParser extends ApiUriParser {
    PurchaseApiUriParser(Uri uri) {
        super(uri);
    }

    private void validateAmount(String amountStr) throws ApiException {
        // Only checks that the text parses as a long; the value is discarded and parsed again in
        // parseAmount().
        try {
            Long.parseLong(amountStr);
        }
        catch (NumberFormatException e) {
            throw new ApiException("Amount supplied in the uri " + uri + " ('" + amountStr + "') is not valid number", null, TransactionErrorCode.MALFORMED_REQUEST, e);
        }
    }

    private void validateCurrencyCode(String currencyStr) throws ApiException {
        // The raw string must equal an entry of the profile's currency list before it is parsed at
        // all.
        List<CharSequence> list = Arrays.asList(SmartPosApp.getProfile().getCurrencyCodes());
        boolean isContained = list.contains(currencyStr);
        if (!isContained) {
            throw new ApiException("Currency with code " + currencyStr + " is not supported by application", null, TransactionErrorCode.CURRENCY_NOT_SUPPORTED);
        }

        try {
            // The numeric code is mapped through CurrencyEnum to a currency name that
            // Currency.getInstance must recognise. The result is discarded, and only the
            // exceptions matter.
            Currency.getInstance(CurrencyEnum.fromNumericCode(Integer.parseInt(currencyStr)).name());
        }
        catch (NumberFormatException e) {
            throw new ApiException("Currency code supplied in the uri " + uri + " ('" + currencyStr + "') is not valid number.", null, TransactionErrorCode.MALFORMED_REQUEST, e);
        }
        catch (IllegalArgumentException e) {
            throw new ApiException("Currency code supplied in the uri " + uri + " ('" + currencyStr + "') is not valid code of any known currency.", null, TransactionErrorCode.MALFORMED_REQUEST, e);
        }
    }

    private void validateVariableSymbol(String symbolStr) throws ApiException {
        // When StringUtils.isEmpty reports the symbol empty, no check runs and the symbol is
        // accepted.
        if (!StringUtils.isEmpty((CharSequence) symbolStr)) {

            VariableSymbol rules = SmartPosApp.getProfile().variableSymbol;
            // The length limits come from the profile and are inclusive, so a symbol of exactly
            // minLength or maxLength characters passes.
            if (symbolStr.length() < rules.minLength) {
                throw new ApiException("Variable symbol '" + symbolStr + "' is too short. Minimal length is " + rules.minLength, null, TransactionErrorCode.MALFORMED_REQUEST);
            }
            if (symbolStr.length() > rules.maxLength) {
                throw new ApiException("Variable symbol '" + symbolStr + "' is too long. Maximal length is " + rules.maxLength, null, TransactionErrorCode.MALFORMED_REQUEST);
            }

            for (char ch : symbolStr.toCharArray()) {
                if (!Character.isDigit(ch)) {
                    throw new ApiException("Variable symbol must contain only numbers. Character '" + ch + "' is not a number", null, TransactionErrorCode.MALFORMED_REQUEST);
                }
            }
        }
    }

    private boolean hasCurrencyCode() {
        return this.uri.getQueryParameter("currencyCode") != null;
    }

    private boolean hasVariableSymbol() {
        return this.uri.getQueryParameter("variableSymbol") != null;
    }

    @Override
    public void validate() throws ApiException {
        Set<String> names = uri.getQueryParameterNames();
        if (!names.contains("amount")) {
            throw new ApiException("Url " + uri + " does not contain parameter amount", null, TransactionErrorCode.MALFORMED_REQUEST);
        }

        // The amount is checked before backUrl, so a URI missing both reports the amount.
        validateAmount(uri.getQueryParameter("amount"));

        if (!names.contains("backUrl")) {
            throw new ApiException("Url " + uri + " does not contain parameter backUrl", null, TransactionErrorCode.MALFORMED_REQUEST);
        }

        onBackUrl(this.uri.getQueryParameter("backUrl"));

        // Without currencyCode no currency check runs, and createRequest() falls back to
        // ApiConstants.currency.
        if (hasCurrencyCode()) {
            String currencyStr = uri.getQueryParameter("currencyCode");
            this.validateCurrencyCode(currencyStr);
        }

        if (hasVariableSymbol()) {
            String symbolStr = uri.getQueryParameter("variableSymbol");
            this.validateVariableSymbol(symbolStr);
        }
    }

    @Override
    public AeviRequest createRequest() {
        BigDecimal amount = parseAmount();
        Uri backUrl = getBackUrl();
        // variableSymbol is passed through as it is and is null when absent.
        UrlPaymentRequest request = new UrlPaymentRequest(amount, getVariableSymbol(), backUrl);
        if (hasCurrencyCode()) {
            request.setCurrency(getCurrency());
        }
        else {
            request.setCurrency(ApiConstants.currency);
        }

        return request;
    }

    /**
     * The amount parameter is in minor units; the result has scale 2.
     */
    public BigDecimal parseAmount() {
        String amountStr = uri.getQueryParameter("amount");
        BigInteger unscaled = new BigInteger(amountStr);
        // Scale 2 moves the decimal point two places left, so "12345" becomes 123.45 and "5"
        // becomes 0.05.
        BigDecimal scaled = new BigDecimal(unscaled, 2);

        return scaled;
    }

    public Currency getCurrency() {
        // Repeats the lookup done in validateCurrencyCode(), so it throws on a missing or unknown
        // code if validate() was skipped.
        return Currency.getInstance(CurrencyEnum.fromNumericCode(Integer.parseInt(uri.getQueryParameter("currencyCode"))).name());
    }

    public String getVariableSymbol() {
        return uri.getQueryParameter("variableSymbol");
    }
}
