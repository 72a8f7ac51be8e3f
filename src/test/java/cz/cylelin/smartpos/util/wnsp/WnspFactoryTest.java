package cz.cylelin.smartpos.util.wnsp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import cz.cylelin.smartpos.TransactionStatesEnum;
import cz.cylelin.smartpos.TransactionTypeEnum;
import cz.cylelin.smartpos.bus.event.device.TransactionResponse;
import cz.cylelin.smartpos.exception.WnspException;
import cz.cylelin.smartpos.model.wnsp.fid.CardTypeFid;
import cz.cylelin.smartpos.model.wnsp.fid.ExternalFid;
import cz.cylelin.smartpos.model.wnsp.fid.FidEnums;
import cz.cylelin.smartpos.model.wnsp.fid.NumericFid;
import cz.cylelin.smartpos.model.wnsp.fid.NumericSubFid;
import cz.cylelin.smartpos.model.wnsp.fid.StringFid;
import cz.cylelin.smartpos.model.wnsp.fid.StringSubFid;
import cz.cylelin.smartpos.model.wnsp.fid.TransactionDateFid;
import cz.cylelin.smartpos.model.wnsp.fid.TransactionType;
import cz.cylelin.smartpos.model.wnsp.fid.TransactionTypeFid;
import cz.cylelin.smartpos.model.wnsp.message.MessageEventResponse;
import cz.cylelin.smartpos.model.wnsp.message.MessageNak;
import cz.cylelin.smartpos.model.wnsp.message.MessageTransactionRequest;
import cz.cylelin.smartpos.model.wnsp.message.WnspMessage;
import cz.cylelin.smartpos.task.MessageProcessor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;

import standin.WnspFrames;

/**
 * WNSP frames: layout, serialize/parse round trips, damaged frames and NAK.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WnspFactoryTest {

    /**
     * Frames a payload given as text (ESC = '|', FS = '^').
     */
    private static byte[] frame(int type, String payload) {
        return WnspFrames.frame(type, payload.replace('|', (char) 27).replace('^', (char) 28));
    }

    private static WnspMessage parse(byte[] bytes) throws WnspException {
        return WnspFactory.createMessage(WnspUtils.stripFrame(bytes));
    }

    @Test
    public void requestFrameLayoutAndRoundTrip() throws Exception {
        MessageTransactionRequest request = new MessageTransactionRequest();
        request.addFid(new TransactionTypeFid(TransactionType.B));
        request.addFid(new StringFid(FidEnums.n, "ab"));
        assertArrayEquals(new int[] {2, 't', 0, 7, 27, 'X', 'B', 27, 'n', 'a', 'b', 0x04, 3}, WnspFactory.serialize(request));

        request = new MessageTransactionRequest();
        request.addFid(new TransactionTypeFid(TransactionType.sU));
        request.addFid(new NumericFid(FidEnums.A, 1234));
        request.addFid(new StringFid(FidEnums.J, "Lorem ipsum"));
        byte[] bytes = WnspUtils.toBytes(WnspFactory.serialize(request));
        byte[] noisy = new byte[bytes.length + 2];
        System.arraycopy(bytes, 0, noisy, 2, bytes.length);
        WnspMessage parsed = parse(noisy);

        assertEquals(request.toString(), parsed.toString());
    }

    @Test
    public void answerWithSubFidsRoundTrip() throws Exception {
        ExternalFid question = new ExternalFid();
        question.parseSubtype('Q', 0);
        StringSubFid type = new StringSubFid('c');
        type.setText("S");
        question.addSubFid(type);
        NumericSubFid result = new NumericSubFid('r');
        result.setValue(1);
        question.addSubFid(result);
        MessageEventResponse answer = new MessageEventResponse();
        answer.addFid(question);

        WnspMessage parsed = parse(WnspUtils.toBytes(WnspFactory.serialize(answer)));
        assertEquals(answer.toString(), parsed.toString());
    }

    @Test
    public void responseFidsAreRead() throws Exception {
        WnspMessage message = parse(frame('c', "|kA|R0|N1000007|CM|d20240131|F^XsE^bR^r5"));

        assertEquals(CardTypeFid.Type.M, ((CardTypeFid) message.getFids().get(3)).getSubtype());
        assertEquals("20240131", new SimpleDateFormat("yyyyMMdd").format(((TransactionDateFid) message.getFids().get(4)).getDate()));
        TransactionResponse response = new TransactionResponse();
        new MessageProcessor(null).fillTransactionResponse(message, response);
        assertEquals(TransactionStatesEnum.APPROVED, response.state);
        assertEquals(Integer.valueOf(0), response.responseCode);
        assertEquals("1000007", response.transactionId);
        assertEquals(TransactionTypeEnum.EMV_RECEIPT, response.lastTransactionResponse.type);
        assertEquals(TransactionStatesEnum.DECLINED, response.lastTransactionResponse.state);
        assertEquals(Integer.valueOf(5), response.lastTransactionResponse.responseCode);
    }

    @Test
    public void damagedFramesAreRefusedAndNakIsSixBytes() throws Exception {
        byte[] good = frame('c', "|kA");
        byte[] badLrc = good.clone();
        badLrc[good.length - 2] ^= 1;
        byte[] cut = java.util.Arrays.copyOf(good, good.length - 1);
        for (byte[] damaged : new byte[][] {badLrc, cut, {6, 3}}) {
            try {
                parse(damaged);
                fail("accepted " + WnspUtils.bytesToHex(damaged));
            } catch (WnspException expected) {
                // refused
            }
        }

        byte[] nak = frame(0x15, "");
        assertTrue(WnspForwardUtils.isNak(nak));
        assertFalse(((MessageNak) parse(nak)).isEnabled());
        byte[] enabledNak = frame(0x15, "\u0001");
        assertFalse(WnspForwardUtils.isNak(enabledNak));
        assertTrue(((MessageNak) parse(enabledNak)).isEnabled());
    }
}
