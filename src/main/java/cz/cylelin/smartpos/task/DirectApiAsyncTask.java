/*
 * Builds, signs and sends one JSON request to the payment Direct API on a background thread, then
 * turns the reply into a response event on SmartPosBus. Each constructor fixes the action
 * (register, status or reverse) and keeps its request event. It then builds requestBody at once
 * through dispatchRequest, so the body is ready before execute is called. doInBackground posts
 * that body with executeRequest and retries once after switching the balancer location.
 * onPostExecute routes the string result to the handler for the same action: null means the retry
 * failed, and ___SERVER_RESPONSE_FAIL___ means the retry got a FAIL header.
 */
package cz.cylelin.smartpos.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import cz.cylelin.smartpos.DirectApiActionsEnum;
import cz.cylelin.smartpos.R;
import cz.cylelin.smartpos.TransactionStatesEnum;
import cz.cylelin.smartpos.bus.SmartPosBus;
import cz.cylelin.smartpos.bus.event.mcmobile.McmTransactionRegisterRequest;
import cz.cylelin.smartpos.bus.event.mcmobile.McmTransactionRegisterResponse;
import cz.cylelin.smartpos.bus.event.mcmobile.McmTransactionReverseRequest;
import cz.cylelin.smartpos.bus.event.mcmobile.McmTransactionReverseResponse;
import cz.cylelin.smartpos.bus.event.mcmobile.McmTransactionStatusRequest;
import cz.cylelin.smartpos.bus.event.mcmobile.McmTransactionStatusResponse;
import cz.cylelin.smartpos.bus.event.mcmobile.ResponseStatus;
import cz.cylelin.smartpos.helper.EncryptionHelper;
import cz.cylelin.smartpos.helper.McmSettings;
import cz.cylelin.smartpos.model.mcmobile.json.GetTransactionStatusRequestBodyJson;
import cz.cylelin.smartpos.model.mcmobile.json.RegisterPaymentRequestBodyJson;
import cz.cylelin.smartpos.model.mcmobile.json.RequestHeaderJson;
import cz.cylelin.smartpos.model.mcmobile.json.ReversePaymentRequestBodyJson;
import cz.cylelin.smartpos.util.LogUtils;

import java.math.BigDecimal;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * All input comes from the constructor, not from the execute arguments; the String result is
 * either a raw response body, the FAIL sentinel or null.
 */
public class DirectApiAsyncTask extends AsyncTask<Bundle, String, String> {

    private static final String TAG = LogUtils.getTag(DirectApiAsyncTask.class);

    final Context context;

    /**
     * Only the request field that matches action is set by its constructor; the other two stay
     * null, and each builder and handler reads only its own.
     */
    McmTransactionReverseRequest reverseRequest;

    McmTransactionStatusRequest statusRequest;

    McmTransactionRegisterRequest registerRequest;

    /**
     * Chooses the URI in applyActionUri, the builder in dispatchRequest and the handler in
     * handleResult, so all three stay in step.
     */
    DirectApiActionsEnum action;

    EncryptionHelper encryptionHelper;

    /**
     * Written once by a build method during construction and read by executeRequest, so the first
     * attempt and the retry send the same body.
     */
    private String requestBody;

    /**
     * Fields are assigned before dispatchRequest because the builders read registerRequest,
     * context and encryptionHelper; an exception thrown while building escapes from the
     * constructor.
     */
    public DirectApiAsyncTask(final Context context, McmTransactionRegisterRequest mcmTransactionRegister) {
        registerRequest = mcmTransactionRegister;
        this.context = context;
        encryptionHelper = new EncryptionHelper(context);
        action = DirectApiActionsEnum.REGISTER;
        SmartPosBus.getBus().register(this);
        dispatchRequest();
    }

    public DirectApiAsyncTask(final Context context, McmTransactionReverseRequest mcmTransactionReverseRequest) {
        reverseRequest = mcmTransactionReverseRequest;
        this.context = context;
        encryptionHelper = new EncryptionHelper(context);
        action = DirectApiActionsEnum.REVERSE;
        SmartPosBus.getBus().register(this);
        dispatchRequest();
    }

    public DirectApiAsyncTask(final Context context, McmTransactionStatusRequest mcmTransactionStatusRequest) {
        statusRequest = mcmTransactionStatusRequest;
        this.context = context;
        encryptionHelper = new EncryptionHelper(context);
        action = DirectApiActionsEnum.STATUS;
        SmartPosBus.getBus().register(this);
        dispatchRequest();
    }

    /**
     * Returns the body only when the HTTP status is 200 and the JSON header has no status of FAIL.
     * A missing status line or any other code throws NoConnectionException, and a FAIL header
     * throws DirectApiException. A body whose top level is not a JSON object, or that has no
     * header object, throws from the cast or from getJSONObject. Each call creates a new
     * DefaultHttpClient with the timeouts from createHttpParams.
     */
    private String executeRequest() throws Exception {
        HttpPost directApiRequest = new HttpPost();
        applyActionUri(directApiRequest);

        StringEntity entity = null;

        entity = new StringEntity(requestBody, "UTF-8");

        entity.setContentType("application/json");

        directApiRequest.setEntity(entity);

        HttpParams params = createHttpParams();
        HttpClient client = new DefaultHttpClient(params);
        HttpResponse response = client.execute(directApiRequest);

        String responseBody;
        HttpEntity httpEntity = response.getEntity();
        StatusLine statusLine = response.getStatusLine();

        if (statusLine == null || statusLine.getStatusCode() != 200) {
            LogUtils.errorMessage(TAG, "Response status is " + statusLine + ((statusLine == null) ? "" : " Status code is " + statusLine.getStatusCode()));
            throw new NoConnectionException(this);
        }

        responseBody = EntityUtils.toString(httpEntity);

        // A top-level JSON array or string makes this cast throw ClassCastException, which
        // doInBackground treats like any other failure.
        JSONObject responseJson = (JSONObject) new JSONTokener(responseBody).nextValue();
        JSONObject header = responseJson.getJSONObject("header");

        // A header with no status field counts as success, so a body like
        // {"header":{},"response":{}} is returned as is.
        if (header.has("status")) {
            String status = header.getString("status");

            if (status.equals("FAIL")) {
                LogUtils.errorMessage(TAG, "Response status is FAIL");
                throw new DirectApiException(this);
            }
        }

        return responseBody;
    }

    /**
     * The failure event carries no transaction id, order number or pairing URL; only the status is
     * set.
     */
    private void postRegisterResponse(ResponseStatus responseStatus) {

        McmTransactionRegisterResponse p = new McmTransactionRegisterResponse(responseStatus, null, null, null);

        SmartPosBus.getBus().post(p);
    }

    /**
     * The transaction id is echoed from statusRequest so that listeners can match the event to the
     * transaction they asked about.
     */
    private void postStatusResponse(ResponseStatus responseStatus, String transactionStatus) {
        McmTransactionStatusResponse p = new McmTransactionStatusResponse(responseStatus, transactionStatus, statusRequest.transactionId);

        SmartPosBus.getBus().post(p);
    }

    private void postApprovedStatusResponse(String transactionStatus, String authCode) {
        McmTransactionStatusResponse p = new McmTransactionStatusResponse(ResponseStatus.SUCCESS, transactionStatus, statusRequest.transactionId, authCode);

        SmartPosBus.getBus().post(p);
    }

    /**
     * There is no default branch; the constructors only ever set one of these three actions.
     */
    private void applyActionUri(HttpPost directApiRequest) {
        switch (action) {
            case REGISTER:
                directApiRequest.setURI(McmSettings.getInstance().getRegisterPaymentUri(context));
                break;
            case STATUS:
                directApiRequest.setURI(McmSettings.getInstance().getPaymentStatusUri(context));
                break;
            case REVERSE:
                directApiRequest.setURI(McmSettings.getInstance().getReversePaymentUri(context));
                break;
        }
    }

    /**
     * Connecting may take up to 20 000 ms and each socket read up to 5 000 ms; a read that stalls
     * longer throws, and doInBackground then retries at the backup location.
     */
    private HttpParams createHttpParams() {
        HttpParams httpParams = new BasicHttpParams();

        HttpConnectionParams.setConnectionTimeout(httpParams, 20 * 1000);
        HttpConnectionParams.setSoTimeout(httpParams, 5 * 1000);
        return httpParams;
    }

    /**
     * A null result is only logged and no event is posted. Otherwise the sentinel maps to FAIL and
     * any other body maps to SUCCESS without being parsed.
     */
    private void handleReverseResult(String s) {
        if (s != null) {
            LogUtils.debug(TAG, "reversalSuccessful, id: " + reverseRequest.transactionId);

            McmTransactionReverseResponse p = new McmTransactionReverseResponse("___SERVER_RESPONSE_FAIL___".equals(s)
                    ? ResponseStatus.FAIL : ResponseStatus.SUCCESS, reverseRequest.transactionId);
            SmartPosBus.getBus().post(p);
        } else {
            LogUtils.errorMessage(TAG, "Got null result when doing McmTransactionReverse");
        }
    }

    /**
     * Called from every constructor; it only fills requestBody, and the network call happens later
     * in doInBackground.
     */
    private void dispatchRequest() {
        switch (action) {
            case REGISTER:
                buildRegisterRequest();
                break;
            case STATUS:
                buildStatusRequest();
                break;
            case REVERSE:
                buildReverseRequest();
                break;
        }
    }

    /**
     * A null result posts EMPTY and the sentinel posts FAIL. Otherwise response.transactionId
     * (long) and response.orderNumber are required and pairingURL is optional. A missing required
     * field or an unparsable body falls into the catch and posts FAIL.
     */
    private void handleRegisterResult(String s) {
        if (s != null) {
            if ("___SERVER_RESPONSE_FAIL___".equals(s)) {
                postRegisterResponse(ResponseStatus.FAIL);
            } else {
                try {
                    JSONObject resultObj = (JSONObject) new JSONTokener(s).nextValue();
                    JSONObject response = resultObj.getJSONObject("response");

                    String pairingURL = null;

                    if (response.has("pairingURL"))
                        pairingURL = response.getString("pairingURL");

                    McmTransactionRegisterResponse p = new McmTransactionRegisterResponse(ResponseStatus.SUCCESS,
                            response.getLong("transactionId"),
                            response.getString("orderNumber"),
                            pairingURL);

                    SmartPosBus.getBus().post(p);
                } catch (Exception e) {
                    LogUtils.error(TAG, "Error occurred during parsing result of McmTransactionRegisterRequest", e);

                    postRegisterResponse(ResponseStatus.FAIL);
                }
            }
        } else {
            postRegisterResponse(ResponseStatus.EMPTY);
        }
    }

    /**
     * Signing and both puts share one try, so if signing throws, neither header nor request is
     * added and requestBody becomes "{}".
     */
    private void buildStatusRequest() {
        JSONObject completeRequestObject = new JSONObject();
        GetTransactionStatusRequestBodyJson reverseRequestBodyJson = new GetTransactionStatusRequestBodyJson();
        RequestHeaderJson headerJson = buildRequestHeader();

        try {
            reverseRequestBodyJson.setTransactionId(statusRequest.transactionId);
            String digest = null;
            // The digest covers only the request body object; it travels in the header next to it.
            digest = encryptionHelper.sign(reverseRequestBodyJson);
            headerJson.setDigest(digest);

            completeRequestObject.put("header", headerJson);
            completeRequestObject.put("request", reverseRequestBodyJson);
        } catch (JSONException e) {
            Log.e(TAG, e.toString());
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }

        requestBody = completeRequestObject.toString();
    }

    /**
     * optString returns "" for a missing transactionStatus. That value is not equal to APPROVED,
     * so it is posted as SUCCESS with an empty status. Only a status equal to
     * TransactionStatesEnum.APPROVED's string form carries authCode, which is also "" when absent.
     */
    private void handleStatusResult(String s) {
        if (s != null) {
            if ("___SERVER_RESPONSE_FAIL___".equals(s)) {
                postStatusResponse(ResponseStatus.FAIL, null);
                return;
            }

            try {
                JSONObject resultObj = (JSONObject) new JSONTokener(s).nextValue();
                JSONObject response = resultObj.getJSONObject("response");

                LogUtils.debug(TAG, "Parsing McmStatusResponse '" + response.toString() + "'");

                String transactionStatus = response.optString("transactionStatus");
                LogUtils.debugFormat(TAG, "transaction status in the McmStatusResponse is '%s'", transactionStatus);

                if (transactionStatus.equals(TransactionStatesEnum.APPROVED.toString())) {
                    String authorizationCode = response.optString("authCode");
                    postApprovedStatusResponse(transactionStatus, authorizationCode);
                } else {
                    postStatusResponse(ResponseStatus.SUCCESS, transactionStatus);
                }
            } catch (Exception e) {
                LogUtils.error(TAG, "Error occurred during parsing result of McmTransactionStatusRequest", e);

                postStatusResponse(ResponseStatus.FAIL, null);
            }
        } else {
            postStatusResponse(ResponseStatus.EMPTY, null);
        }
    }

    /**
     * Each stage has its own try: a setter failure skips only the setters after it, and a signing
     * failure sends the header without a digest. The body and header are still put and serialized
     * in both cases.
     */
    private void buildRegisterRequest() {
        JSONObject completeRequestObject = new JSONObject();
        RegisterPaymentRequestBodyJson posRequestBodyJson = new RegisterPaymentRequestBodyJson();
        RequestHeaderJson headerJson = buildRequestHeader();

        try {
            // Converts to minor units: 12.34 becomes 1234. 12.345 gives 1234.5, and intValueExact
            // then throws ArithmeticException, which the JSONException catch does not take, so
            // construction fails. The same happens when the product is outside the int range.
            posRequestBodyJson.setAmount(registerRequest.amount.multiply(new BigDecimal(100)).intValueExact());
            posRequestBodyJson.setCurrencyCode(registerRequest.currency.getNumericCode());
            // The description sent is always the fixed string resource; the request's detail fills
            // merOrderNumber and its description fills the detail field.
            posRequestBodyJson.setDescription(context.getResources().getString(R.string.payment_register_default_description));
            posRequestBodyJson.setMerOrderNumber(registerRequest.detail);
            posRequestBodyJson.setDetail(registerRequest.description);
            posRequestBodyJson.setValidity(McmSettings.getInstance().getTransactionValidityMillis(context));
            posRequestBodyJson.setTerminalId(McmSettings.getInstance().getTerminalId(context));
        } catch (JSONException e) {
            LogUtils.error(TAG, e.getMessage(), e);
        }

        try {
            String digest = encryptionHelper.sign(posRequestBodyJson);
            headerJson.setDigest(digest);
        } catch (Exception e) {
            LogUtils.error(TAG, e.getMessage(), e);
        }

        try {
            completeRequestObject.put("header", headerJson);
            completeRequestObject.put("request", posRequestBodyJson);
            // only the body is logged, the header carries the secret token
            Log.d(TAG, posRequestBodyJson.toString());
        } catch (JSONException e) {
            LogUtils.error(TAG, e.getMessage(), e);
        }

        requestBody = completeRequestObject.toString();
    }

    /**
     * Same three-stage structure as buildRegisterRequest: a failure to set the transaction id or
     * to sign is logged, and the body is still assembled from what was set.
     */
    private void buildReverseRequest() {
        JSONObject completeRequestObject = new JSONObject();
        ReversePaymentRequestBodyJson reverseRequestBodyJson = new ReversePaymentRequestBodyJson();
        RequestHeaderJson headerJson = buildRequestHeader();

        try {
            reverseRequestBodyJson.setTransactionId(reverseRequest.transactionId);
        } catch (JSONException e) {
            LogUtils.error(TAG, "Cannot set transactionId to ReversePaymentRequestBodyJson", e);
        }
        try {
            String digest = encryptionHelper.sign(reverseRequestBodyJson);
            headerJson.setDigest(digest);
        } catch (Exception e) {
            LogUtils.error(TAG, e.getMessage(), e);
        }

        try {
            completeRequestObject.put("header", headerJson);
            completeRequestObject.put("request", reverseRequestBodyJson);
            // only the body is logged, the header carries the secret token
            Log.d(TAG, reverseRequestBodyJson.toString());
        } catch (JSONException e) {
            LogUtils.error(TAG, "Cannot set header or request to the request JSONObject", e);
        }

        requestBody = completeRequestObject.toString();
    }

    /**
     * The version is always "1". The secret token is set only when settings return a non-null
     * value. A JSONException in any setter skips the later ones and the partly filled header is
     * still returned.
     */
    private RequestHeaderJson buildRequestHeader() {
        RequestHeaderJson header = new RequestHeaderJson();
        try {
            header.setMerchantId(McmSettings.getInstance().getMerchantId(context));
            header.setAcquirerCode(McmSettings.getInstance().getAcquirerCode(context));

            header.setVersion("1");
            String secretToken = McmSettings.getInstance().getSecretToken(context);

            if (secretToken != null)
                header.setSecretToken(secretToken);

        } catch (JSONException e) {
            LogUtils.error(TAG, e.getMessage(), e);
        }

        return header;
    }

    /**
     * Any exception on the first attempt, including a FAIL header, switches the balancer location
     * and tries once more. On the second attempt a FAIL header yields the
     * ___SERVER_RESPONSE_FAIL___ sentinel, while any other failure leaves the result null.
     */
    @Override
    protected String doInBackground(Bundle... params) {
        String result = null;

        try {
            result = executeRequest();
        } catch (Exception e) {
            try {
                LogUtils.warning(TAG, "First attempt to communicate with DirectApi failed. Switching to backup location", e);
                McmSettings.getInstance().switchBalancerLocation(context);
                result = executeRequest();
            } catch (DirectApiException dae) {
                LogUtils.errorMessage(TAG, "Second attempt to communicate with DirectApi succeed but with FAIL response status. SERVER_RESPONSE_FAIL will be processed");
                result = "___SERVER_RESPONSE_FAIL___";
            } catch (Exception ex) {
                LogUtils.warning(TAG, "Second attempt to communicate with DirectApi failed.", ex);
            }
        }

        return result;
    }

    @Override
    protected void onPostExecute(String s) {
        handleResult(s);
    }

    /**
     * Runs on the UI thread through onPostExecute, dispatching on the same action that chose the
     * URI and the builder.
     */
    protected void handleResult(String s) {
        switch (action) {
            case REGISTER:
                handleRegisterResult(s);
                break;
            case STATUS:
                handleStatusResult(s);
                break;
            case REVERSE:
                handleReverseResult(s);
        }
    }

    /**
     * Raised by executeRequest for a missing status line or a non-200 status; it keeps a reference
     * to the task that raised it.
     */
    static class NoConnectionException extends Exception {

        final DirectApiAsyncTask task;

        NoConnectionException(DirectApiAsyncTask task) {

            this.task = task;
        }

    }

    /**
     * Raised only when the response header status is FAIL; doInBackground singles it out on the
     * retry to produce the FAIL sentinel.
     */
    static class DirectApiException extends Exception {

        final DirectApiAsyncTask task;

        DirectApiException(DirectApiAsyncTask task) {

            this.task = task;
        }
    }
}
