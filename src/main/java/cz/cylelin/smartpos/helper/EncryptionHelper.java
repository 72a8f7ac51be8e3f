/*
 * Produces a URL-safe Base64 RSA signature over selected payment fields. sign concatenates fields
 * of a JSON payment object in a fixed order, loads the private key from a BKS keystore bundled as
 * a raw resource, signs the string and encodes the result. The key is loaded anew on every sign
 * call, and the context is kept only to reach that resource.
 */
package cz.cylelin.smartpos.helper;

import android.content.Context;
import android.util.Base64;

import cz.cylelin.smartpos.R;
import cz.cylelin.smartpos.util.LogUtils;

import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.SignatureException;

import org.json.JSONObject;

public class EncryptionHelper {

    private static final String TAG = LogUtils.getTag(EncryptionHelper.class);

    final Context context;

    public EncryptionHelper(Context context) {
        this.context = context;
    }

    /**
     * Returns null after logging if the keystore cannot be opened or the alias is missing
     * (getEntry then gives null and getPrivateKey throws inside the try); sign then fails at
     * initSign.
     */
    private PrivateKey loadPrivateKey() {

        PrivateKey privateKey = null;
        try {
            KeyStore keyStore = KeyStore.getInstance("BKS");
            keyStore.load(context.getResources().openRawResource(R.raw.keystore), "KEYSTORE_PASSWORD".toCharArray());
            KeyStore.PrivateKeyEntry keyEntry = (KeyStore.PrivateKeyEntry) keyStore.getEntry("testkey", new KeyStore.PasswordProtection("KEY_PASSWORD".toCharArray()));
            privateKey = keyEntry.getPrivateKey();

        } catch (Exception e) {
            LogUtils.error(TAG, e.getMessage(), e);
        }

        return privateKey;
    }

    /**
     * Joins the values with no separator, and the order is part of the signed content, so
     * reordering changes every signature; optString gives an empty string for absent keys, so e.g.
     * transactionId 7 and amount 100 with all else absent yield 7100.
     */
    private String concatenatePaymentFields(JSONObject paymentData) {
        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append(paymentData.optString("transactionId"));
        stringBuilder.append(paymentData.optString("orderNumber"));
        stringBuilder.append(paymentData.optString("merOrderNumber"));
        stringBuilder.append(paymentData.optString("terminalId"));
        stringBuilder.append(paymentData.optString("amount"));
        stringBuilder.append(paymentData.optString("currencyCode"));
        stringBuilder.append(paymentData.optString("description"));
        stringBuilder.append(paymentData.optString("detail"));
        stringBuilder.append(paymentData.optString("validity"));
        stringBuilder.append(paymentData.optString("deposit"));
        stringBuilder.append(paymentData.optString("additionalData"));

        return stringBuilder.toString();
    }

    public String sign(JSONObject paymentData) throws Exception {

        PrivateKey privateKey = loadPrivateKey();

        String signatureString = concatenatePaymentFields(paymentData);
        byte[] signedBytes;
        try {
            // A null key from loadPrivateKey makes initSign throw InvalidKeyException, which
            // surfaces as the alias message below.
            Signature signature = Signature.getInstance("SHA1WithRSAEncryption");
            signature.initSign(privateKey);
            // getBytes uses the platform default charset, so any non-ASCII text in the fields is
            // encoded by that charset before signing.
            signature.update(signatureString.getBytes());
            signedBytes = signature.sign();

        } catch (NoSuchAlgorithmException e) {
            throw new Exception(e);
        } catch (InvalidKeyException e) {
            throw new Exception("Invalid key. Is the alias properly set?");
        } catch (SignatureException e) {
            throw new Exception(e);
        }

        // NO_WRAP keeps the output on one line, and URL_SAFE uses - and _ instead of + and /, so
        // the signature can go into a URL or form field unescaped.
        return Base64.encodeToString(signedBytes, Base64.NO_WRAP | Base64.URL_SAFE);
    }


}
