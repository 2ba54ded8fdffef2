/*
 * Builds a GCD command from a message index plus an optional minimum digit count, maximum digit
 * count and timeout. Each response read for it is wrapped in a GCD.Response. Each optional
 * parameter can be set once, and only before the data is built; getCLRDATA builds the data on its
 * first call and checks the digit range then. The wrapper exposes PP_VALUE from an OK GCD reply or
 * the text of an NTM notification, so a caller that reads the intermediate and final responses can
 * tell progress messages from the final value.
 */
package br.com.alvonia.gpinpad.api.lite.abecs;

import java.io.IOException;

public final class GCD extends Command {

    public static final class Response extends br.com.alvonia.gpinpad.api.lite.abecs.Response.AbecsResponse {

        final String value, notificationMessage;

        /**
         * At most one of value and notificationMessage is set: value for an OK GCD reply (null if
         * PP_VALUE is absent), the message for NTM, and neither for anything else, such as a
         * non-OK status.
         */
        Response(final br.com.alvonia.gpinpad.api.lite.abecs.Response response) {
            super(response);
            if (response.getId().equals(GCD.ID)
                    && (getStatusCode() == br.com.alvonia.gpinpad.api.lite.abecs.Response.Status.OK.getCode())) {
                notificationMessage = null;
                PP_VALUE pp_value = (PP_VALUE) getFirstParameter(PP_VALUE.ID);
                value = (pp_value == null ? null : pp_value.toString());
            } else if (response.getId().equals("NTM")) {
                value = null;
                // An NTM response passed here must be a Response.Notification, or the cast throws.
                notificationMessage = ((br.com.alvonia.gpinpad.api.lite.abecs.Response.Notification) response).getMessage();
            } else {
                value = null;
                notificationMessage = null;
            }
        }

        public String getValue() {
            return value;
        }

        public String getNotificationMessage() {
            return notificationMessage;
        }

        @Override
        public GCD getCommand() {
            return (GCD) super.getCommand();
        }

        @Override
        public String toString() {
            // NTM responses and responses with other ids print in their own format; only an OK GCD
            // reply appends the captured value.
            if (getId().equals("NTM")) {
                return new br.com.alvonia.gpinpad.api.lite.abecs.Response.Notification(this).toString();
            }
            if (!getId().equals(GCD.ID)) {
                return super.toString();
            }
            StringBuilder builder = new StringBuilder(super.toString());
            if (getStatus() == br.com.alvonia.gpinpad.api.lite.abecs.Response.Status.OK) {
                builder.append(" { PP_VALUE: \"")
                        .append(value)
                        .append("\" }");
            }
            return builder.toString();
        }

    }

    static final String ID = "GCD";

    /**
     * Reported by the getters when a parameter was never set. Unset parameters are left out of the
     * command data, so these defaults are never sent.
     */
    static final int DEFAULT_TIMEOUT = -1;
    static final int DEFAULT_MIN_DIGITS = 0;
    static final int DEFAULT_MAX_DIGITS = 32;

    final SPE_MSGIDX msgidx;
    SPE_MINDIG minDig;
    SPE_MAXDIG maxDig;
    SPE_TIMEOUT timeout;
    /**
     * Null until getCLRDATA first runs. Its being set is what makes the setters throw.
     */
    AbecsBuffer clrdata;

    public GCD(final int msgIdx) {
        super(ID, true);
        msgidx = new SPE_MSGIDX(msgIdx);
    }

    public int getMsgIdx() {
        return msgidx.getMsgIndex();
    }

    public int getMinDigits() {
        return (minDig == null ? DEFAULT_MIN_DIGITS : minDig.getMinDigits());
    }

    /**
     * Each setter may be called once and only before the data is built; for example, calling
     * setMinDigits twice throws "Property already set".
     */
    public GCD setMinDigits(final int min) throws IllegalStateException {
        if (clrdata != null) {
            throw new IllegalStateException("Command already built");
        }
        if (minDig != null) {
            throw new IllegalStateException("Property already set");
        }
        minDig = new SPE_MINDIG(min);
        return this;
    }

    public int getMaxDigits() {
        return (maxDig == null ? DEFAULT_MAX_DIGITS : maxDig.getMaxDigits());
    }

    public GCD setMaxDigits(final int max) throws IllegalStateException {
        if (clrdata != null) {
            throw new IllegalStateException("Command already built");
        }
        if (maxDig != null) {
            throw new IllegalStateException("Property already set");
        }
        maxDig = new SPE_MAXDIG(max);
        return this;
    }

    public int getTimeout() {
        return (timeout == null ? DEFAULT_TIMEOUT : timeout.getTimeout());
    }

    public GCD setTimeout(final int value) throws IllegalStateException {
        if (clrdata != null) {
            throw new IllegalStateException("Command already built");
        }
        if (timeout != null) {
            throw new IllegalStateException("Property already set");
        }
        timeout = new SPE_TIMEOUT(value);
        return this;
    }

    @Override
    public Response send(final Connection connection) throws IOException {
        return (Response) super.send(connection);
    }

    @Override
    protected AbecsBuffer getCLRDATA() {
        if (clrdata == null) {
            // Parameters are added in the order message index, min, max, timeout, skipping any
            // that are unset.
            AbecsBuilder builder = new AbecsBuilder(ID)
                    .addParameter(msgidx);
            if (minDig != null) {
                builder.addParameter(minDig);
            }
            if (maxDig != null) {
                builder.addParameter(maxDig);
            }
            if (timeout != null) {
                builder.addParameter(timeout);
            }
            // Checked only when both are set. With min 4 and max 2 this throws, clrdata stays
            // null, and every later build attempt throws the same way.
            if (maxDig != null && minDig != null && maxDig.getMaxDigits() < minDig.getMinDigits()) {
                throw new IllegalStateException("SPE_MAXDIG < SPE_MINDIG");
            }
            clrdata = builder.build();
        }
        return clrdata;
    }

    @Override
    public GCD.Response readResponse(final Connection connection) throws IOException {
        br.com.alvonia.gpinpad.api.lite.abecs.Response response = super.readResponse(connection);
        // A null read is passed through unwrapped; ConnectionThread's poll loop treats it as a
        // block timeout.
        if (response == null) {
            return null;
        } else {
            return new GCD.Response(response);
        }
    }

    @Override
    public String toString() {
        return new StringBuilder(super.toString())
                .append(" { SPE_MSGIDX: ")
                .append(msgidx)
                .append(", SPE_MINDIG: ")
                .append((minDig == null ? "(undefined)" : minDig))
                .append(", SPE_MAXDIG: ")
                .append((maxDig == null ? "(undefined)" : maxDig))
                .append(", SPE_TIMEOUT: ")
                .append((timeout == null ? "(undefined)" : timeout))
                .append(" }")
                .toString();
    }

}
