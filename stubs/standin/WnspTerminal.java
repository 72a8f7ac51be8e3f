/*
 * Stand-in for a WNSP card payment terminal (the iCMP behind the PCL service, or an MP10/MP200 over
 * Bluetooth). It serves one link (a pair of streams) at a time per serve() call and keeps its batch
 * and last results across links.
 *
 * A transaction request ('t') is ACKed, then answered with events ('e', each to be ACKed) and a final
 * transaction response ('c'). Request fields: X function, A amount (minor units), J currency,
 * N id of the transaction to reverse, S variable symbol, n caller id. Events: e I (T = transaction id),
 * e D (M = text shown), e Q (c = C card or S signature, M = question; answered by an 'h' frame with
 * e Q, c and r = 1 accept / 0 reject), e R (t = receipt type 0 merchant / 1 customer, one L per line).
 * Response fields: k outcome (A approved, R declined), R response code, N transaction id, T terminal id,
 * and for the last-response duplicate F (X function, b outcome, r response code).
 *
 * Rules: a currency other than CZK, EUR, GBP, USD, HUF, PLN is declined with 20011 before anything
 * else; a refund asks to confirm the card, a purchase of 500.00 or more asks to confirm the signature,
 * and a rejected confirmation declines with 17; purchase, refund, reversal, close batch, host test
 * and update ask the payment host (in-process with {@link PmgHost#authorize}, or, for a forwarding
 * terminal, through the app with 'M' / 'R' host frames; no answer in 30 s declines with 91);
 * a reversal needs an approved, not yet reversed purchase or refund of this batch with that id (else
 * 25), whose id it then carries, and the same amount (else 13); close batch prints and clears the
 * batch totals, subtotal prints them; receipt duplicate, EMV receipt and last-response duplicate
 * repeat the last sale's data (25 when there is none). An invalid frame is answered with NAK.
 */
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class WnspTerminal {

    public static final String TERMINAL_ID = "12345678";
    public static final String MERCHANT = "STAND-IN SHOP";

    static final List<String> CURRENCIES = List.of("CZK", "EUR", "GBP", "USD", "HUF", "PLN");
    static final long SIGNATURE_LIMIT = 50000;
    static final int APPROVED = 0;
    static final int CANCELLED = 17;
    static final int NOT_FOUND = 25;
    static final int WRONG_AMOUNT = 13;
    static final int HOST_DOWN = 91;
    static final int UNSUPPORTED_CURRENCY = 20011;

    private static final WnspFrames.Frame END = new WnspFrames.Frame(-1, new byte[0], false);

    /**
     * True when the host is reached through the app (MP10/MP200), false when the terminal reaches it itself.
     */
    private final boolean forwarding;

    private volatile boolean responding = true;
    private volatile boolean nakNextAnswer;
    private volatile boolean damageNextResponse;

    private int nextId = 1000001;
    private final List<Sale> batch = new ArrayList<>();
    private Sale lastSale;
    private String lastCustomerReceipt;
    private String lastFunction;
    private int lastCode = -1;
    private final List<String> requests = new ArrayList<>();

    public WnspTerminal(boolean forwarding) {
        this.forwarding = forwarding;
    }

    /**
     * An unresponsive terminal (e.g. hung) reads the link but answers nothing.
     */
    public void setResponding(boolean responding) {
        this.responding = responding;
    }

    /**
     * The next answer of the app ('h') arrives damaged: the terminal answers it with NAK once.
     */
    public void nakNextAnswer() {
        nakNextAnswer = true;
    }

    /**
     * The next transaction response ('c') arrives damaged (wrong check byte); as the app cannot
     * ACK it, the terminal does not repeat it, and its outcome stays only in the last-response
     * duplicate.
     */
    public void damageNextResponse() {
        damageNextResponse = true;
    }

    /**
     * Functions (X field) of the requests received so far.
     */
    public synchronized List<String> getRequests() {
        return new ArrayList<>(requests);
    }

    private static final class Sale {
        final String id;
        final String function;
        final long amount;
        final String currency;
        boolean reversed;

        Sale(String id, String function, long amount, String currency) {
            this.id = id;
            this.function = function;
            this.amount = amount;
            this.currency = currency;
        }
    }

    /**
     * Serves the link until its input ends.
     */
    public void serve(InputStream in, OutputStream out) {
        BlockingQueue<WnspFrames.Frame> frames = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try {
                WnspFrames.Frame frame;
                while ((frame = WnspFrames.read(in)) != null) {
                    frames.add(frame);
                }
            } catch (IOException e) {
                // link lost
            }
            frames.add(END);
        }, "WnspTerminal-reader");
        reader.setDaemon(true);
        reader.start();
        try {
            new Session(frames, out).run();
        } catch (IOException | InterruptedException e) {
            // link lost
        }
    }

    /**
     * Starts serving the link on a new thread.
     */
    public void serveAsync(InputStream in, OutputStream out) {
        Thread t = new Thread(() -> serve(in, out), "WnspTerminal");
        t.setDaemon(true);
        t.start();
    }

    private final class Session {
        private final BlockingQueue<WnspFrames.Frame> frames;
        private final OutputStream out;

        Session(BlockingQueue<WnspFrames.Frame> frames, OutputStream out) {
            this.frames = frames;
            this.out = out;
        }

        void run() throws IOException, InterruptedException {
            WnspFrames.Frame frame;
            while ((frame = frames.take()) != END) {
                if (!responding) {
                    continue;
                }
                if (!frame.valid) {
                    send(WnspFrames.frame(WnspFrames.NAK, ""));
                } else if (frame.type == 't') {
                    ack();
                    transaction(frame.fields());
                }
            }
        }

        private void send(byte[] frame) throws IOException {
            WnspFrames.write(out, frame);
        }

        /**
         * ACK, then a pause, so that the ACK and the next frame do not reach the app as one chunk.
         */
        private void ack() throws IOException, InterruptedException {
            send(WnspFrames.frame(WnspFrames.ACK, ""));
            Thread.sleep(100);
        }

        /**
         * Sends a frame that the app must ACK; a NAK repeats it.
         *
         * @return false when no ACK came
         */
        private boolean sendAcked(byte[] frame) throws IOException, InterruptedException {
            for (int attempt = 0; attempt < 3; attempt++) {
                send(frame);
                WnspFrames.Frame answer = next(10);
                if (answer == null || answer == END) {
                    return false;
                }
                if (answer.type == WnspFrames.ACK) {
                    return true;
                }
            }
            return false;
        }

        private WnspFrames.Frame next(int seconds) throws InterruptedException {
            WnspFrames.Frame frame = frames.poll(seconds, TimeUnit.SECONDS);
            if (frame == END) {
                frames.add(END);
            }
            return frame;
        }

        private boolean event(String subtype, String... subFields) throws IOException, InterruptedException {
            return sendAcked(WnspFrames.frame('e', WnspFrames.field("e", subtype, subFields)));
        }

        private boolean receipt(int type, String text) throws IOException, InterruptedException {
            String[] lines = text.split("\n");
            String[] subFields = new String[2 + 2 * lines.length];
            subFields[0] = "t";
            subFields[1] = String.valueOf(type);
            for (int i = 0; i < lines.length; i++) {
                subFields[2 + 2 * i] = "L";
                subFields[3 + 2 * i] = lines[i];
            }
            return event("R", subFields);
        }

        /**
         * Asks the user; true when accepted.
         */
        private boolean confirm(String type, String question) throws IOException, InterruptedException {
            if (!event("Q", "c", type, "M", question)) {
                return false;
            }
            while (true) {
                WnspFrames.Frame answer = next(120);
                if (answer == null || answer == END) {
                    return false;
                }
                if (answer.type != 'h') {
                    continue;
                }
                if (nakNextAnswer || !answer.valid) {
                    nakNextAnswer = false;
                    send(WnspFrames.frame(WnspFrames.NAK, ""));
                    continue;
                }
                ack();
                return "1".equals(answer.subFields("eQ").get("r"));
            }
        }

        /**
         * Asks the payment host; returns its response code.
         */
        private int authorize(String request) throws IOException, InterruptedException {
            if (!forwarding) {
                return PmgHost.authorize(request);
            }
            send(WnspFrames.frame('M', request));
            long deadline = System.currentTimeMillis() + 30000;
            while (System.currentTimeMillis() < deadline) {
                WnspFrames.Frame answer = next(1);
                if (answer == END) {
                    break;
                }
                if (answer != null && answer.type == 'R' && answer.valid) {
                    ack();
                    return Integer.parseInt(answer.text().trim());
                }
            }
            return HOST_DOWN;
        }

        private void transaction(Map<String, String> request) throws IOException, InterruptedException {
            String function = request.getOrDefault("X", "");
            synchronized (WnspTerminal.this) {
                requests.add(function);
            }
            long amount = request.containsKey("A") ? Long.parseLong(request.get("A")) : 0;
            String currency = request.get("J");
            if (currency != null && !CURRENCIES.contains(currency)) {
                respond(function, UNSUPPORTED_CURRENCY, null, null);
                return;
            }
            switch (function) {
                case "P":
                case "R":
                    sale(function, amount, currency, request.get("S"));
                    break;
                case "X":
                    reversal(amount, request.get("N"));
                    break;
                case "B":
                case "S":
                    totals("B".equals(function));
                    break;
                case "H":
                    int code = authorize("H");
                    String text = receiptText("HOST TEST", code, "MERCHANT COPY");
                    if (receipt(0, text)) {
                        respond(function, code, null, null);
                    }
                    break;
                case "sU":
                    if (event("D", "M", "Downloading update")) {
                        respond(function, authorize("U"), null, null);
                    }
                    break;
                case "sC":
                    if (lastCustomerReceipt == null) {
                        respond(function, NOT_FOUND, null, null);
                    } else if (receipt(1, lastCustomerReceipt + "\nDUPLICATE")) {
                        respond(function, APPROVED, null, null);
                    }
                    break;
                case "sE":
                    if (lastSale == null) {
                        respond(function, NOT_FOUND, null, null);
                    } else if (receipt(0, receiptText("EMV RECEIPT", APPROVED, "TRANSACTION " + lastSale.id,
                            "AID A0000000041010", "TVR 0000008000"))) {
                        respond(function, APPROVED, null, null);
                    }
                    break;
                case "sL":
                    if (lastFunction == null) {
                        respond(function, NOT_FOUND, null, null);
                    } else {
                        respond(function, APPROVED, lastSale == null ? null : lastSale.id,
                                WnspFrames.field("F", "", "X", lastFunction, "b", lastCode == APPROVED ? "A" : "R", "r", String.valueOf(lastCode)));
                    }
                    break;
                default:
                    respond(function, NOT_FOUND, null, null);
            }
        }

        private void sale(String function, long amount, String currency, String variableSymbol) throws IOException, InterruptedException {
            String id = String.valueOf(nextId++);
            if (!event("I", "T", id) || !event("D", "M", "P".equals(function) ? "Insert or tap the card" : "Refund - insert the card")) {
                return;
            }
            int code = APPROVED;
            if ("R".equals(function) && !confirm("C", "Is the card for the refund correct?")) {
                code = CANCELLED;
            }
            if (code == APPROVED) {
                code = authorize(function + ";" + amount + ";" + currency);
            }
            if (code == APPROVED && "P".equals(function) && amount >= SIGNATURE_LIMIT && !confirm("S", "Does the signature match?")) {
                code = CANCELLED;
            }
            String name = "P".equals(function) ? "PURCHASE" : "REFUND";
            String details = "AMOUNT " + money(amount) + " " + currency + (variableSymbol == null ? "" : "\nVS " + variableSymbol) + "\nTRANSACTION " + id;
            String customer = receiptText(name, code, details, "CUSTOMER COPY");
            if (!receipt(0, receiptText(name, code, details, "MERCHANT COPY")) || !receipt(1, customer)) {
                return;
            }
            Sale sale = new Sale(id, function, amount, currency);
            if (code == APPROVED) {
                batch.add(sale);
            }
            lastSale = sale;
            lastCustomerReceipt = customer;
            respond(function, code, id, null);
        }

        private void reversal(long amount, String reverseId) throws IOException, InterruptedException {
            Sale original = null;
            for (Sale sale : batch) {
                if (sale.id.equals(reverseId) && !sale.reversed && !"X".equals(sale.function)) {
                    original = sale;
                }
            }
            if (original == null) {
                respond("X", NOT_FOUND, null, null);
                return;
            }
            if (original.amount != amount) {
                respond("X", WRONG_AMOUNT, null, null);
                return;
            }
            // a reversal carries the id of the transaction it reverses
            String id = reverseId;
            if (!event("I", "T", id)) {
                return;
            }
            int code = authorize("X;" + amount + ";" + original.currency);
            String details = "AMOUNT " + money(amount) + " " + original.currency + "\nTRANSACTION " + id;
            String customer = receiptText("REVERSAL", code, details, "CUSTOMER COPY");
            if (!receipt(0, receiptText("REVERSAL", code, details, "MERCHANT COPY")) || !receipt(1, customer)) {
                return;
            }
            if (code == APPROVED) {
                original.reversed = true;
            }
            lastSale = new Sale(id, "X", amount, original.currency);
            lastCustomerReceipt = customer;
            respond("X", code, id, null);
        }

        private void totals(boolean close) throws IOException, InterruptedException {
            Map<String, long[]> sums = new LinkedHashMap<>();
            for (Sale sale : batch) {
                long[] sum = sums.computeIfAbsent(sale.currency, c -> new long[2]);
                sum[0]++;
                sum[1] += sale.reversed ? 0 : ("R".equals(sale.function) ? -sale.amount : sale.amount);
            }
            StringBuilder lines = new StringBuilder("COUNT " + batch.size());
            for (Map.Entry<String, long[]> sum : sums.entrySet()) {
                lines.append('\n').append("TOTAL ").append(money(sum.getValue()[1])).append(' ').append(sum.getKey());
            }
            int code = close ? authorize("B;" + batch.size() + ";0") : APPROVED;
            if (!receipt(0, receiptText(close ? "CLOSE BATCH" : "SUBTOTAL", code, lines.toString()))) {
                return;
            }
            if (close && code == APPROVED) {
                batch.clear();
            }
            respond(close ? "B" : "S", code, null, null);
        }

        private void respond(String function, int code, String id, String extra) throws IOException, InterruptedException {
            StringBuilder payload = new StringBuilder()
                    .append(WnspFrames.field("k", code == APPROVED ? "A" : "R"))
                    .append(WnspFrames.field("R", String.valueOf(code)))
                    .append(WnspFrames.field("T", TERMINAL_ID));
            if (id != null) {
                payload.append(WnspFrames.field("N", id));
            }
            if (extra != null) {
                payload.append(extra);
            }
            if ("P".equals(function) || "R".equals(function) || "X".equals(function)) {
                lastFunction = function;
                lastCode = code;
            }
            byte[] frame = WnspFrames.frame('c', payload.toString());
            if (damageNextResponse) {
                damageNextResponse = false;
                int lrc = frame.length - 2;
                frame[lrc] = (byte) (frame[lrc] == WnspFrames.ETX - 1 ? frame[lrc] + 2 : frame[lrc] + 1);
                send(frame);
                return;
            }
            sendAcked(frame);
        }
    }

    static String money(long minor) {
        long abs = Math.abs(minor);
        return String.format(Locale.ROOT, "%s%d.%02d", minor < 0 ? "-" : "", abs / 100, abs % 100);
    }

    /**
     * Receipt text: a rule, the merchant, the terminal id, the title, the details and the outcome.
     */
    static String receiptText(String title, int code, String... details) {
        StringBuilder sb = new StringBuilder("------------------------\n").append(MERCHANT).append('\n')
                .append("TID ").append(TERMINAL_ID).append('\n').append(title);
        for (String detail : details) {
            sb.append('\n').append(detail);
        }
        return sb.append('\n').append(code == APPROVED ? "APPROVED" : "DECLINED " + code).toString();
    }
}
