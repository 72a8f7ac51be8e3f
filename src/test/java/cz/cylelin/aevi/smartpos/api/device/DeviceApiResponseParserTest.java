/*
 * Feeds hand-built HTTP responses to DeviceApiResponseParser and checks its two stages.
 * validateStatus refuses an HTTP error status, and parse turns the JSON header into either an OK
 * result or a failed result that carries a known error code and message. An error code the parser
 * does not know throws DeviceApiResponseException instead of giving a result.
 */
package cz.cylelin.aevi.smartpos.api.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cz.cylelin.smartpos.model.DeviceApiResponseCode;

import org.apache.http.HttpVersion;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHttpResponse;
import org.junit.Test;

public class DeviceApiResponseParserTest {

    private static DeviceApiResponseParser parser(int status, String body) throws Exception {
        // The reason phrase is left empty; only the status and the body reach the parser.
        BasicHttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, status, "");
        response.setEntity(new StringEntity(body));
        return new DeviceApiResponseParser(response);
    }

    @Test
    public void okAndBlockedAnswersAreTold() throws Exception {
        DeviceApiResponseParser ok = parser(200, "{\"header\":{\"status\":\"OK\"}}");
        ok.validateStatus();
        assertTrue(ok.parse().isOk());

        DeviceApiResponseResult blocked = parser(200,
                "{\"header\":{\"status\":\"FAIL\",\"error\":{\"code\":\"100\",\"message\":\"blocked\"}}}").parse();
        assertFalse(blocked.isOk());
        // Error code "100" maps to SERVICE_BLOCKED, and the message is taken from the error
        // object.
        assertEquals(DeviceApiResponseCode.SERVICE_BLOCKED, ((FailedDeviceApiResult) blocked.getResult()).getCode());
        assertEquals("blocked", blocked.getMessage());
    }

    @Test(expected = DeviceApiResponseException.class)
    public void unknownErrorCodeIsRefused() throws Exception {
        // "200" is not a known error code, so parse throws; this body has no message either.
        parser(200, "{\"header\":{\"status\":\"FAIL\",\"error\":{\"code\":\"200\"}}}").parse();
    }

    @Test(expected = DeviceApiResponseException.class)
    public void httpErrorIsRefused() throws Exception {
        parser(503, "{}").validateStatus();
    }
}
