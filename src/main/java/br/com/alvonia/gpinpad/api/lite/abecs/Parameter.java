/*
 * Parameters are id-tagged data items that are read from and written to an AbecsBuffer. On the
 * wire each item is a two-byte id, a two-byte data length and then the data bytes. readParameters
 * walks blocks that each start with a three-digit length and groups the parameters it finds by id.
 * readParameter turns each raw item into a typed subclass through a static factory registry keyed
 * by id, and an id with no factory stays a plain Parameter. Typed subclasses share the raw
 * parameter's data buffer and restore its position after reading it, so the full data stays
 * readable and its length can still be measured.
 */
package br.com.alvonia.gpinpad.api.lite.abecs;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Pattern;

/**
 * An instance holds an id in MIN_ID..MAX_ID and a data buffer of at most MAX_CAPACITY bytes, which
 * it either owns or shares with the raw parameter it was built from.
 */
public class Parameter {
    /**
     * Enforced by both the byte-array and the capacity constructors, so an item read from a stream
     * with a larger length field fails before any factory sees it.
     */
    public static final int MAX_CAPACITY = 995;
    static final int MAX_ID = 0xFFFF;
    static final int MIN_ID = 0;
    /**
     * Shared by every thread and guarded by synchronizing on the map itself;
     * registerDefaultFactories uses the same lock.
     */
    private static final Map<Integer, Factory> FACTORY_MAP = new HashMap<>();
    /**
     * Cleared the first time the defaults are registered, so later calls skip them; it is only
     * read or written while holding the FACTORY_MAP lock.
     */
    private static boolean registerDefaultFactories = true;
    private final int id;
    private final AbecsBuffer paramData;

    /**
     * Takes the map's lock itself; the call from registerDefaultFactories already holds it, which
     * works because Java monitors are reentrant. A second factory for an id is rejected, not
     * overwritten.
     */
    private static void _registerParamFactory(int id, Factory factory) {
        synchronized (FACTORY_MAP) {
            if (FACTORY_MAP.containsKey(id)) {
                throw new IllegalStateException(
                    String.format("A factory for id %d (0x%04x) is already registered", id, id));
            }
            FACTORY_MAP.put(id, factory);
        }
    }

    /**
     * Runs its body once per class load. Every lookup and every public registration calls it
     * first, so the defaults are always in place before a user factory can claim their ids.
     */
    private static void registerDefaultFactories() {

        synchronized (FACTORY_MAP) {
            if (registerDefaultFactories) {
                registerDefaultFactories = false;
                _registerParamFactory(SPE_MSGIDX.ID, SPE_MSGIDX.FACTORY);
                _registerParamFactory(SPE_TIMEOUT.ID, SPE_TIMEOUT.FACTORY);
                _registerParamFactory(SPE_MINDIG.ID, SPE_MINDIG.FACTORY);
                _registerParamFactory(SPE_MAXDIG.ID, SPE_MAXDIG.FACTORY);
                _registerParamFactory(SPE_MFNAME.ID, SPE_MFNAME.FACTORY);
                _registerParamFactory(SPE_MFINFO.ID, SPE_MFINFO.FACTORY);
                _registerParamFactory(PP_VALUE.ID, PP_VALUE.FACTORY);
            }
        }
    }

    /**
     * Defaults are installed before the user factory, so registering an id that a default already
     * uses fails with IllegalStateException instead of the default later colliding with it.
     */
    public static void registerParamFactory(int id, Factory factory) {
        if (id < Parameter.MIN_ID || id > Parameter.MAX_ID) {
            throw new IllegalArgumentException("Invalid id: " + id);
        }

        if (factory == null) {
            throw new IllegalArgumentException("Factory cannot be null");
        }

        registerDefaultFactories();
        _registerParamFactory(id, factory);
    }

    /**
     * Reads one id/length/data item starting at the buffer's current position. On success the
     * buffer sits just past the item. A failing factory leaves it there too, with the error
     * wrapped in InvalidParameterException. Any other runtime failure resets the buffer to where
     * the item started. The unchecked cast means the caller's expected type must also accept a
     * plain Parameter.
     */
    @SuppressWarnings("unchecked")
    static <P extends Parameter> P readParameter(AbecsBuffer buffer) {
        Buffer.State state = buffer.mark();

        try {
            // The first two-byte field is the id and the next is the data length; this order
            // matches writeInto.
            int id = buffer.readX(2).intValue();
            int paramLen = buffer.readX(2).intValue();
            byte[] paramData = buffer.readBytes(paramLen);
            // Building the raw parameter first checks the id range and the size limit. For
            // example, a length field of 1000 exceeds MAX_CAPACITY (995), and the resulting
            // IllegalArgumentException reaches the generic catch, so the buffer is reset.
            Parameter rawParameter = new Parameter(id, paramData);
            Parameter param;
            registerDefaultFactories();

            Factory factory;

            // Only the lookup is done under the lock; the factory itself runs without holding it.
            synchronized (FACTORY_MAP) {
                factory = FACTORY_MAP.get(id);
            }

            // An unregistered id is not an error, and the untyped raw parameter is returned.
            if (factory == null) {
                return (P) rawParameter;
            }

            // The raw parameter travels inside the exception so a caller can use its data length
            // to step over the item.
            try {
                param = factory.getInstance(rawParameter);
            } catch (RuntimeException e) {
                throw new InvalidParameterException(rawParameter, e);
            }

            return (P) param;
        } catch (InvalidParameterException e) {
            /* Invalid parameter was detected. Throw the exception deliberately so the
               state is not reset. This way, the stream should be placed at the beginning of
               the next parameter.
            */
            throw e;
        } catch (RuntimeException e) {
            // Restores the position from before the id, so nothing from the failed item is left
            // consumed.
            buffer.reset(state);
            throw e;
        }
    }

    /**
     * Reads every remaining block from the buffer. With revertAfter the buffer's position is
     * restored afterwards, even on failure. With skipInvalid, items that a factory rejects are
     * dropped instead of aborting. The map keeps ids in order of first appearance, and repeated
     * ids append to the same list.
     */
    static Map<Integer, List<Parameter>> readParameters(AbecsBuffer buffer, boolean revertAfter,
        boolean skipInvalid) {
        Buffer.State state = null;
        Map<Integer, List<Parameter>> map = new LinkedHashMap<>();

        if (revertAfter) {
            state = buffer.mark();
        }

        try {
            while (buffer.availableRead() > 0) {
                // Each block starts with a three-digit numeric length that covers the four-byte
                // header plus the data of every item in the block.
                int paramLen = buffer.readN(3).intValue();

                // Consumes items until the block length is used up. For example, a block length of
                // 16 holding a 6-byte item and a 2-byte item goes 16 - 10 = 6, then 6 - 6 = 0.
                while (paramLen > 0) {
                    Parameter param;

                    try {
                        param = readParameter(buffer);
                        // The id taken from the returned parameter, typed or raw, decides the
                        // group.
                        List<Parameter> list = map.get(param.getId());

                        if (list == null) {
                            list = new ArrayList<>();
                            map.put(param.getId(), list);
                        }

                        list.add(param);
                    } catch (InvalidParameterException e) {
                        if (skipInvalid) {
                            // Skip over the entire failed parameter, and move on
                            param = e.invalidRawParameter;
                        } else {
                            // Without skipInvalid the factory's failure is rethrown without the
                            // wrapper, and the buffer stays past the rejected item.
                            throw (ProtocolException) e.getCause();
                        }
                    }

                    // The +4 counts the two-byte id and two-byte length header. availableRead
                    // gives the whole data length only because every typed constructor resets the
                    // shared buffer after reading it; a subclass that left it consumed would break
                    // this count.
                    paramLen -= param.getParamData().availableRead() + 4;
                }
            }
        } finally {
            // With revertAfter the mark is restored even when an exception propagates, so the
            // caller's position is unchanged either way.
            if (state != null) {
                buffer.reset(state);
            }
        }

        return map;
    }

    /**
     * Builds a raw parameter around received bytes. A bad id is a ProtocolException because it
     * came from the stream, while null or oversized data is an IllegalArgumentException.
     */
    Parameter(int id, byte[] paramData) throws ProtocolException {
        if (id < MIN_ID || id > MAX_ID) {
            throw new ProtocolException(String.format("Invalid id: 0x%04x", id));
        }

        if (paramData == null) {
            throw new IllegalArgumentException("Parameter data cannot be null");
        }

        if (paramData.length > MAX_CAPACITY) {
            throw new IllegalArgumentException("Data is too big");
        }

        this.id = id;
        this.paramData = new AbecsBuffer(paramData, false);
    }

    /**
     * Copies the raw parameter first and then rejects it if its id differs from the one the typed
     * subclass expects, which catches a factory registered under the wrong id.
     */
    Parameter(int id, Parameter other) {
        this(other);
        if (id != other.getId()) {
            throw new ProtocolException("Unexpected ID: 0x%04x", other.getId());
        }
    }

    /**
     * The new object shares the very same buffer object as the raw parameter, so any read that
     * moves its position must be undone by the reader.
     */
    protected Parameter(Parameter rawParameter) {
        if (rawParameter == null) {
            throw new IllegalArgumentException("Missing raw parameter");
        }

        this.id = rawParameter.id;
        this.paramData = rawParameter.paramData;
    }

    /**
     * Reserves the largest allowed capacity for a parameter that will be filled by writes.
     */
    protected Parameter(int id) throws ProtocolException {
        this(id, Parameter.MAX_CAPACITY);
    }

    /**
     * Creates an empty buffer for a parameter that will be filled by writes. Capacities above
     * MAX_CAPACITY are rejected with ProtocolException.
     */
    protected Parameter(int id, int capacity) {
        if ((id < MIN_ID) || (id > MAX_ID)) {
            throw new ProtocolException(String.format("Invalid id: 0x%04x", id));
        }

        if (capacity > MAX_CAPACITY) {
            throw new ProtocolException("Maximum capacity for a parameter exceeded");
        }

        this.id = id;
        this.paramData = new AbecsBuffer(capacity);
    }

    public final int getId() {
        return this.id;
    }

    /**
     * Returns the live buffer, not a copy, and that buffer may be shared with a raw parameter.
     * Readers mark it and reset it afterwards, as getData does.
     */
    protected final AbecsBuffer getParamData() {
        return paramData;
    }

    /**
     * Writes the header and data in the layout readParameter expects. If any write fails, the
     * target buffer is rolled back to its mark, so a partial item is never left behind.
     */
    final void writeInto(AbecsBuffer buffer) {
        Buffer.State state = buffer.mark();

        try {
            buffer.writeX(2, (short) id);
            buffer.writeX(2, paramData.availableRead());
            buffer.write(paramData);
        } catch (RuntimeException e) {
            buffer.reset(state);
            throw e;
        }
    }

    /**
     * Turns a raw parameter into a typed one. Any RuntimeException it throws is reported by
     * readParameter as InvalidParameterException.
     */
    public interface Factory {
        Parameter getInstance(Parameter rawParameter);
    }

    /**
     * Carries the raw item whose conversion failed, so readParameters can skip exactly its bytes.
     */
    static final class InvalidParameterException extends ProtocolException {
        final Parameter invalidRawParameter;

        InvalidParameterException(Parameter invalidRawParameter, Throwable cause) {
            super(cause);
            this.invalidRawParameter = invalidRawParameter;
        }
    }

    /**
     * Holds a six-character HHMMSS value. When isDuration is set, the hour may run past 23 up to
     * 99.
     */
    public static class TimeParameter extends Parameter
        implements Comparable<Parameter.TimeParameter> {
        static final int TIME_LENGTH = 6;
        final int hour;
        final int minute;
        final int second;
        final boolean isDuration;

        /**
         * Checks a six-digit time string and returns its ASCII bytes for writing. Each failure
         * becomes an IllegalArgumentException whose message names the bad field.
         */
        static byte[] validate(String time, boolean isDuration) {
            String fieldName = null;
            String strValue = "";

            if ((time == null) || (time.isEmpty())) {
                throw new IllegalArgumentException("Null/Empty timestamp");
            }

            byte[] ascii = time.getBytes(StandardCharsets.US_ASCII);
            int badPos;

            // The character check runs before the length check, so a string such as "12a" reports
            // the bad character at index 2 instead of a length error.
            if ((badPos = Utils.getInvalidIndex(ascii, AbecsBuffer.RANGE_N)) != -1) {
                throw new IllegalArgumentException(String.format("Invalid char (0x%02X) at index %d",
                    ascii[badPos] & 0xff, badPos));
            }

            if (time.length() != TIME_LENGTH) {
                throw new IllegalArgumentException(String.format("Invalid time length: %d " +
                        "(expected: %d)",
                    time.length(), TIME_LENGTH));
            }

            try {
                int hour;

                fieldName = "hour";
                // fieldName and strValue are set before each parse so the catch below can name the
                // field that failed.
                hour = Integer.parseInt((strValue = time.substring(0, 2)));

                // The 23-hour cap applies only to times of day; a duration such as "480000"
                // passes.
                if ((hour > 23) && (!isDuration)) {
                    throw new NumberFormatException();
                }

                fieldName = "minute";
                if (Integer.parseInt((strValue = time.substring(2, 4))) > 59) {
                    throw new NumberFormatException();
                }

                fieldName = "second";
                if (Integer.parseInt((strValue = time.substring(4, 6))) > 59) {
                    throw new NumberFormatException();
                }

            } catch (NumberFormatException e) {
                // For example, "123060" fails on the last field with "Invalid second: 60".
                throw new IllegalArgumentException(String.format("Invalid %s: %s", fieldName,
                    strValue));
            }

            return ascii;
        }

        /**
         * Decodes a received six-digit time. The raw length must be exactly 6, and the buffer is
         * reset in the finally block so the shared data stays whole.
         */
        TimeParameter(int id, boolean isDuration, Parameter rawParameter) {
            super(id, rawParameter);
            AbecsBuffer paramData = getParamData();
            Buffer.State state = paramData.mark();

            if (paramData.availableRead() != TIME_LENGTH) {
                throw new ProtocolException("Invalid data length: %d (expected: %d)",
                    paramData.availableRead(), TIME_LENGTH);
            }

            try {
                // The numeric read returns a number, so leading zeros must be restored: "093000"
                // comes back as 93000, and %06d turns it back into "093000" before validation.
                String strTime = String.format("%06d", paramData.readN(TIME_LENGTH).intValue());
                validate(strTime, isDuration);
                this.hour = Integer.parseInt(strTime.substring(0, 2));
                this.minute = Integer.parseInt(strTime.substring(2, 4));
                this.second = Integer.parseInt(strTime.substring(4, 6));
                this.isDuration = isDuration;
            } catch (NumberFormatException e) {
                throw new ProtocolException("Invalid payload data");
            } catch (IllegalArgumentException e) {
                throw new ProtocolException(e.getMessage());
            } finally {
                paramData.reset(state);
            }
        }

        /**
         * validate runs before the substrings are parsed, so a wrong length or non-digit input
         * fails with a clear message instead of an index or parse error.
         */
        TimeParameter(int id, boolean isDuration, String time) {
            super(id, TIME_LENGTH);
            byte[] ascii = validate(time, isDuration);
            this.getParamData().write(ascii);
            this.hour = Integer.parseInt(time.substring(0, 2));
            this.minute = Integer.parseInt(time.substring(2, 4));
            this.second = Integer.parseInt(time.substring(4, 6));
            this.isDuration = isDuration;
        }

        /**
         * The hour is capped at 99 even for durations because only two digits are written. For
         * example, hour 30 with isDuration true is stored as "300000".
         */
        TimeParameter(int id, boolean isDuration, int hour, int minute, int second) {
            super(id, TIME_LENGTH);

            if ((hour < 0) || ((hour > 23) && !isDuration) || (hour > 99)) {
                throw new IllegalArgumentException("Invalid hour: " + hour);
            }

            if ((minute < 0) || (minute > 59)) {
                throw new IllegalArgumentException("Invalid minute: " + minute);
            }

            if ((second < 0) || (second > 59)) {
                throw new IllegalArgumentException("Invalid second: " + second);
            }

            byte[] ascii = validate(String.format("%02d%02d%02d", hour, minute, second), isDuration);
            getParamData().write(ascii);
            this.hour = hour;
            this.minute = minute;
            this.second = second;
            this.isDuration = isDuration;
        }

        /**
         * Uses the current wall-clock time from the default Calendar; the result is never a
         * duration.
         */
        TimeParameter(int id) {
            super(id, TIME_LENGTH);
            Calendar reference = Calendar.getInstance();
            this.hour = reference.get(Calendar.HOUR_OF_DAY);
            this.minute = reference.get(Calendar.MINUTE);
            this.second = reference.get(Calendar.SECOND);
            this.isDuration = false;
            byte[] ascii = validate(String.format("%02d%02d%02d", hour, minute,
                second), false);
            getParamData().write(ascii);
        }

        /**
         * Always returns six zero-padded digits, for example hour 7, minute 5, second 0 gives
         * "070500".
         */
        public String getTime() {
            return String.format("%02d%02d%02d", hour, minute, second);
        }

        public final int getHour() {
            return hour;
        }

        public final int getMinute() {
            return minute;
        }

        public final int getSecond() {
            return second;
        }

        final boolean isDuration() {
            return isDuration;
        }

        @Override
        public final String toString() {
            return getTime();
        }

        /**
         * Only hour, minute and second are compared; the id and the duration flag do not affect
         * equality or hashCode.
         */
        @Override
        public final boolean equals(Object obj) {
            if (obj == this) {
                return true;
            }

            if ((obj == null) || (getClass() != obj.getClass())) {
                return false;
            }

            TimeParameter that = (TimeParameter) obj;
            return (this.hour == that.hour)
                && (this.minute == that.minute)
                && (this.second == that.second);
        }

        @Override
        public final int hashCode() {
            return Objects.hash(hour, minute, second);
        }

        /**
         * Fixed-width HHMMSS strings compare numerically in the same order as by time, for example
         * "093000" (93000) sorts before "101500" (101500).
         */
        @Override
        public final int compareTo(Parameter.TimeParameter other) {
            return Integer.compare(Integer.parseInt(getTime()),
                Integer.parseInt(other.getTime()));
        }
    }

    /**
     * Holds a six-character YYMMDD date with a two-digit year.
     */
    public static class DateParameter extends Parameter
        implements Comparable<Parameter.DateParameter> {
        static final int DATE_LENGTH = 6;
        final int year;
        final int month;
        final int day;

        /**
         * Checks a six-digit date string and returns its ASCII bytes. Month must be 1 to 12 and
         * day 1 to 31, and then the day is checked against the month.
         */
        static byte[] validate(String date) {
            String fieldName = null;
            String strValue = "";

            if ((date == null) || (date.isEmpty())) {
                throw new IllegalArgumentException("Null/Empty date");
            }

            byte[] ascii = date.getBytes(StandardCharsets.US_ASCII);
            int badPos;

            if ((badPos = Utils.getInvalidIndex(ascii, AbecsBuffer.RANGE_N)) != -1) {
                throw new IllegalArgumentException(String.format("Invalid char (0x%02X) at " +
                        "index %d",
                    ascii[badPos] & 0xff, badPos));
            }

            if (date.length() != DATE_LENGTH) {
                throw new IllegalArgumentException(String.format("Invalid date length: %d " +
                        "(expected: %d)",
                    date.length(), DATE_LENGTH));
            }

            int year;
            int month;
            int day;

            try {
                fieldName = "year";
                strValue = date.substring(0, 2);
                year = Integer.parseInt(strValue);
                fieldName = "month";
                strValue = date.substring(2, 4);
                month = Integer.parseInt(strValue);

                if ((month < 1) || (month > 12)) {
                    throw new NumberFormatException();
                }

                fieldName = "day";
                strValue = date.substring(4, 6);
                day = Integer.parseInt(strValue);

                if ((day < 1) || (day > 31)) {
                    throw new NumberFormatException();
                }
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException(String.format("Invalid %s: %s", fieldName,
                    strValue));
            }

            // February allows 29 only when the two-digit year is divisible by 4, so "240229"
            // passes and "230229" fails; year 00 counts as a leap year. April, June, September and
            // November stop at 30.
            try {
                switch (month) {
                    case 2:
                        // Two-digit year: a year divisible by 4 is taken as a leap year
                        if ((day > 29) || ((day == 29) && ((year % 4) != 0))) {
                            throw new IllegalArgumentException();
                        }

                        break;
                    case 4:
                    case 6:
                    case 9:
                    case 11:
                        if (day > 30) {
                            throw new IllegalArgumentException();
                        }

                        break;
                }
            } catch (RuntimeException e) {
                throw new IllegalArgumentException("Invalid date: " + date);
            }

            return ascii;
        }

        /**
         * Decodes a received date that must be exactly six bytes, and resets the shared buffer
         * afterwards, just like the time decoder.
         */
        DateParameter(int id, Parameter rawParameter) {
            super(id, rawParameter);
            AbecsBuffer paramData = getParamData();
            Buffer.State state = paramData.mark();

            if (paramData.availableRead() != DATE_LENGTH) {
                throw new ProtocolException("Invalid data length: %d (expected: %d)",
                    paramData.availableRead(), DATE_LENGTH);
            }

            try {
                // Restores leading zeros lost by the numeric read, for example "010203" read as
                // 10203 becomes "010203" again.
                String strDate = String.format("%06d", paramData.readN(DATE_LENGTH).intValue());
                validate(strDate);
                this.year = Integer.parseInt(strDate.substring(0, 2));
                this.month = Integer.parseInt(strDate.substring(2, 4));
                this.day = Integer.parseInt(strDate.substring(4, 6));
            } catch (NumberFormatException e) {
                throw new ProtocolException("Invalid payload data");
            } catch (IllegalArgumentException e) {
                throw new ProtocolException(e.getMessage());
            } finally {
                paramData.reset(state);
            }
        }

        DateParameter(int id, String date) {
            super(id, DATE_LENGTH);
            byte[] ascii = validate(date);
            this.getParamData().write(ascii);
            this.year = Integer.parseInt(date.substring(0, 2));
            this.month = Integer.parseInt(date.substring(2, 4));
            this.day = Integer.parseInt(date.substring(4, 6));
        }

        /**
         * Range checks run first to give field-specific messages; validate then applies the
         * per-month day limits, so 31 April fails there.
         */
        DateParameter(int id, int year, int month, int day) {
            super(id, DATE_LENGTH);

            if ((year < 0) || (year > 99)) {
                throw new IllegalArgumentException("Invalid year: " + year);
            }

            if ((month <= 0) || (month > 12)) {
                throw new IllegalArgumentException("Invalid month: " + month);
            }

            if ((day <= 0) || (day > 31)) {
                throw new IllegalArgumentException("Invalid day: " + day);
            }

            byte[] ascii = validate(String.format("%02d%02d%02d", year, month, day));
            getParamData().write(ascii);
            this.year = year;
            this.month = month;
            this.day = day;
        }

        /**
         * Takes today's date from the default Calendar; Calendar months start at 0, hence the +1,
         * and the year is reduced to its last two digits.
         */
        DateParameter(int id) {
            super(id, DATE_LENGTH);
            Calendar reference = Calendar.getInstance();
            this.year = reference.get(Calendar.YEAR) % 100;
            this.month = reference.get(Calendar.MONTH) + 1;
            this.day = reference.get(Calendar.DAY_OF_MONTH);
            byte[] ascii = validate(String.format("%02d%02d%02d", year, month, day));
            getParamData().write(ascii);
        }

        public final String getDate() {
            return String.format("%02d%02d%02d", year, month, day);
        }

        public final int getYear() {
            return year;
        }

        public final int getMonth() {
            return month;
        }

        public final int getDay() {
            return day;
        }

        @Override
        public final String toString() {
            return getDate();
        }

        /**
         * Compares only year, month and day; the id is ignored, just as in hashCode.
         */
        @Override
        public final boolean equals(Object obj) {
            if (obj == this) {
                return true;
            }

            if ((obj == null) || (getClass() != obj.getClass())) {
                return false;
            }

            Parameter.DateParameter that = (Parameter.DateParameter) obj;

            return (this.year == that.year)
                && (this.month == that.month)
                && (this.day == that.day);
        }

        @Override
        public final int hashCode() {
            return Objects.hash(year, month, day);
        }

        /**
         * Orders by the YYMMDD number, so with two-digit years "991231" sorts after "000101".
         */
        @Override
        public final int compareTo(Parameter.DateParameter other) {
            return Integer.compare(Integer.parseInt(getDate()),
                Integer.parseInt(other.getDate()));
        }
    }

    /**
     * Raw data that must be exactly KSN_SIZE (10) bytes, whether it is decoded, given as bytes, or
     * given as a hex string.
     */
    public static class KsnParameter extends RawDataParameter {
        static final int KSN_SIZE = 10;

        KsnParameter(int id, Parameter rawParameter) {
            super(id, rawParameter, KSN_SIZE, KSN_SIZE);
        }

        KsnParameter(int id, byte[] ksn) {
            super(id, ksn, KSN_SIZE, KSN_SIZE);
        }

        KsnParameter(int id, String ksn) {
            super(id, ksn, KSN_SIZE, KSN_SIZE);
        }
    }

    /**
     * Opaque byte data whose length must fall within a minimum and maximum. A received length out
     * of range is a ProtocolException, while caller input out of range is an
     * IllegalArgumentException.
     */
    public static class RawDataParameter extends Parameter {
        RawDataParameter(int id, Parameter rawParameter, int minSize, int maxSize) {
            super(id, rawParameter);

            if (minSize < 0) {
                throw new IllegalArgumentException("minSize: negative value");
            }

            if (maxSize < 0) {
                throw new IllegalArgumentException("maxSize: negative value");
            }

            if (minSize > maxSize) {
                throw new IllegalArgumentException("minSize > maxSize");
            }

            int currentSize = getParamData().availableRead();

            // The message follows the bounds: equal bounds give "expected", a zero minimum gives
            // only "max", and otherwise both appear. For example, min 0, max 8 and size 10 give
            // "Invalid data size: 10 (max: 8)".
            if ((currentSize < minSize) || (currentSize > maxSize)) {
                String strFormat;
                Object[] strArgs;

                if (minSize != maxSize) {
                    if (minSize == 0) {
                        strFormat = "Invalid data size: %d (max: %d)";
                        strArgs = new Object[]{currentSize, maxSize};
                    } else {
                        strFormat = "Invalid data size: %d (min: %d, max: %d)";
                        strArgs = new Object[]{currentSize, minSize, maxSize};
                    }
                } else {
                    strFormat = "Invalid data size: %d (expected: %d)";
                    strArgs = new Object[]{currentSize, minSize};
                }

                throw new ProtocolException(strFormat, strArgs);
            }
        }

        /**
         * Capacity is set to maxSize, so a maxSize above MAX_CAPACITY fails in the superclass
         * before the other arguments are checked. The slice data[offset, offset+len) is written
         * only after all checks pass.
         */
        RawDataParameter(int id, byte[] data, int offset, int len, int minSize, int maxSize) {
            super(id, maxSize);

            if (data == null) {
                throw new IllegalArgumentException("Data cannot be null");
            }

            if (offset < 0) {
                throw new IllegalArgumentException("dataOffset: negative value");
            }

            if (len < 0) {
                throw new IllegalArgumentException("dataLen: negative value");
            }

            // For example, offset 4 and len 8 on a 10-byte array go past the end, because 12 > 10.
            if ((offset + len) > data.length) {
                throw new ArrayIndexOutOfBoundsException();
            }

            if (minSize < 0) {
                throw new IllegalArgumentException("minSize: negative value");
            }

            if (maxSize < 0) {
                throw new IllegalArgumentException("maxSize: negative value");
            }

            if (minSize > maxSize) {
                throw new IllegalArgumentException("minSize > maxSize");
            }

            if ((len < minSize) || (len > maxSize)) {
                String strFormat;
                Object[] strArgs;

                if (minSize != maxSize) {
                    if (minSize == 0) {
                        strFormat = "Invalid data size: %d (max: %d)";
                        strArgs = new Object[]{len, maxSize};
                    } else {
                        strFormat = "Invalid data size: %d (min: %d, max: %d)";
                        strArgs = new Object[]{len, minSize, maxSize};
                    }
                } else {
                    strFormat = "Invalid data size: %d (expected: %d)";
                    strArgs = new Object[]{len, minSize};
                }

                throw new IllegalArgumentException(String.format(strFormat, strArgs));
            }

            getParamData().write(data, offset, len);
        }

        /**
         * A null array is passed on with length 0 so the null check in the full constructor
         * reports it.
         */
        RawDataParameter(int id, byte[] data, int minSize, int maxSize) {
            this(id,
                data,
                0,
                (data == null) ? 0 : data.length,
                minSize,
                maxSize);
        }

        RawDataParameter(int id, String data, int minSize, int maxSize) {
            this(id,
                Utils.Hex.fromHex(data),
                minSize,
                maxSize);
        }

        /**
         * Marks and resets around the read, so every call returns the full data and leaves the
         * shared buffer where it was.
         */
        public final byte[] getData() {
            Buffer data = getParamData();
            Buffer.State state = data.mark();

            try {
                return data.readBytes();
            } finally {
                data.reset(state);
            }
        }

        /**
         * Equals the full data length because every reader restores the buffer position.
         */
        public final int getDataLength() {
            return getParamData().availableRead();
        }

        @Override
        public final String toString() {
            return Utils.Hex.toHex(getData());
        }

        /**
         * Equality and hashCode depend only on the data bytes and the exact class; the id is not
         * compared.
         */
        @Override
        public final boolean equals(Object obj) {
            if (obj == this) {
                return true;
            }

            if ((obj == null) || (getClass() != obj.getClass())) {
                return false;
            }

            RawDataParameter that = (RawDataParameter) obj;
            return Arrays.equals(getData(), that.getData());
        }

        @Override
        public final int hashCode() {
            return Arrays.hashCode(getData());
        }
    }

    /**
     * Holds a non-negative amount stored as a 12-digit numeric field, so the largest accepted
     * value is 999999999999.
     */
    public static class AmountParameter extends Parameter
        implements Comparable<Parameter.AmountParameter> {
        final long amount;

        AmountParameter(int id, long amount) {
            super(id, 12);

            if (amount < 0) {
                throw new IllegalArgumentException("Negative amount");
            } else if (amount > 999999999999L) {
                throw new IllegalArgumentException("Amount is too big");
            }

            this.amount = amount;
            this.getParamData().writeN(12, amount);
        }

        /**
         * Checks the id by hand after copying the raw parameter, requires exactly 12 data bytes,
         * and resets the shared buffer after reading.
         */
        AmountParameter(int id, Parameter rawParameter) {
            super(rawParameter);

            if (getId() != id) {
                throw new ProtocolException("Unexpected ID: 0x%04X (expected: 0x%04X)", getId(), id);
            }

            AbecsBuffer paramData = getParamData();
            Buffer.State state = paramData.mark();

            if (paramData.availableRead() != 12) {
                throw new ProtocolException("Invalid data length: %d (expected: 12)",
                    paramData.availableRead());
            }

            try {
                this.amount = paramData.readN(12).longValue();
            } finally {
                paramData.reset(state);
            }
        }

        public final long getAmount() {
            return amount;
        }

        @Override
        public final String toString() {
            return String.valueOf(amount);
        }

        @Override
        public final boolean equals(Object obj) {
            if (obj == this) {
                return true;
            }

            if ((obj == null) || (getClass() != obj.getClass())) {
                return false;
            }

            Parameter.AmountParameter that = (Parameter.AmountParameter) obj;
            return (this.amount == that.amount);
        }

        @Override
        public final int hashCode() {
            return Objects.hash(getAmount());
        }

        /**
         * Orders by the numeric amount, for example 1500 before 20000.
         */
        @Override
        public int compareTo(Parameter.AmountParameter other) {
            return Long.compare(amount, other.amount);
        }
    }

    /**
     * A ranged parameter whose data is a 10-byte KSN; its id is baseId plus an index.
     */
    public static class KsnRangedParameter extends RangedParameter {

        /**
         * The length is checked after the superclass has reserved KSN_SIZE bytes, and a
         * wrong-sized KSN is reported as a ProtocolException.
         */
        KsnRangedParameter(int baseId, int index, byte[] ksn) {
            super(baseId, index, KsnParameter.KSN_SIZE);

            if (ksn.length != KsnParameter.KSN_SIZE) {
                throw new ProtocolException("Invalid KSN length (expected: %d, passed: %d)",
                    KsnParameter.KSN_SIZE, ksn.length);
            }

            this.getParamData().write(ksn);
        }

        KsnRangedParameter(int baseId, Parameter other) {
            super(baseId, other);
        }

        /**
         * Marks and resets the shared buffer so repeated calls return the same KSN bytes.
         */
        public final byte[] getKsn() {
            Buffer.State state = this.getParamData().mark();

            try {
                return this.getParamData().readBytes();
            } finally {
                this.getParamData().reset(state);
            }
        }

        @Override
        public final String toString() {
            return String.format("index: %d, KSN: %s", getIndex(), Utils.Hex.toHex(getKsn()));
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }

            if ((o == null) || (getClass() != o.getClass())) {
                return false;
            }

            KsnRangedParameter that = (KsnRangedParameter) o;

            return (this.getIndex() == that.getIndex())
                && Arrays.equals(getKsn(), that.getKsn());
        }

        /**
         * Combines index and KSN bytes, so two entries with equal KSNs at different indexes hash
         * and compare differently.
         */
        @Override
        public int hashCode() {
            return Objects.hash(getIndex()) * 31 + Arrays.hashCode(getKsn());
        }
    }

    /**
     * One of up to 100 parameters with consecutive ids starting at baseId, for example baseId
     * 0x9000 and index 5 give id 0x9005.
     */
    public static class RangedParameter extends Parameter {
        static final int MAX_INDEX = 99;
        private final int baseId;

        RangedParameter(int baseId, int index, int capacity) {
            // Java requires the superclass call first, so the summed id is range-checked by
            // Parameter before baseId and index are checked here.
            super(baseId + index, capacity);
            if (baseId < 0) {
                throw new ProtocolException("baseId cannot be negative");
            }

            if ((index < 0) || (index > MAX_INDEX)) {
                throw new ProtocolException("Invalid index (min: %d, max: %d, passed: %d)", 0,
                    MAX_INDEX,
                    index);
            }

            this.baseId = baseId;
        }

        /**
         * Accepts any raw id from baseId to baseId + 99; the index is then recovered as the id
         * minus baseId.
         */
        RangedParameter(int baseId, Parameter rawParameter) {
            super(rawParameter);
            if (baseId < 0) {
                throw new ProtocolException("baseId cannot be negative");
            }

            if ((getId() < baseId) || (getId() > (baseId + MAX_INDEX))) {
                throw new ProtocolException("Unexpected ID: 0x%04x", getId());
            }

            this.baseId = baseId;
        }

        public final int getIndex() {
            return getId() - baseId;
        }
    }

    /**
     * A 100-character A-type string in which each position reports one key's status as '0', '1' or
     * '2'.
     */
    public static class KeyMapParameter extends StringParameter {
        static final int FIELD_LEN = 100;

        KeyMapParameter(int id, String keyMap) {
            super(id, StringType.A, FIELD_LEN, keyMap);
        }

        KeyMapParameter(int id, Parameter rawParameter) {
            super(rawParameter, id, StringType.A, FIELD_LEN, FIELD_LEN);
        }

        /**
         * Returns null when the index is past the end of the string or when the character at that
         * position has no KeyStatus; positions start at 0.
         */
        public final KeyStatus getKeyStatus(int index) {

            if ((index < 0) || (index > FIELD_LEN)) {
                throw new IllegalArgumentException(("Invalid position: " + index));
            }

            String keyMap = toString();
            if (keyMap.length() < (index + 1)) {
                return null;
            }

            return KeyStatus.getInstance(keyMap.charAt(index));
        }

        /**
         * Key status
         */
        public enum KeyStatus {

            /**
             * Key not present
             */
            NOT_FOUND('0'),

            /**
             * Key present
             */
            FOUND('1'),

            /**
             * Key not supported
             */
            NOT_SUPPORTED('2');

            /**
             * Maps each status character to its constant; it is filled in the static block because
             * enum constructors cannot use the enum's static fields.
             */
            private static final Map<Character, KeyStatus> MAP = new HashMap<>();
            private final char character;

            static {
                for (KeyStatus status : KeyStatus.values()) {
                    MAP.put(status.character, status);
                }
            }

            static KeyStatus getInstance(char ch) {
                return MAP.get(ch);
            }

            KeyStatus(char ch) {
                this.character = ch;
            }
        }
    }

    /**
     * Holds a text value that is read from or written to the buffer as an A, S or N field.
     */
    public static class StringParameter extends Parameter {
        private final String value;

        /**
         * Treats null as an empty string. The message form follows the bounds, for example min 2,
         * max 5 and value "A" give "Invalid value length: 1 (min: 2, max: 5)".
         */
        static void checkValueLength(String value, int minLength, int maxLength) {
            if (value == null) {
                value = "";
            }
            if ((value.length() < minLength) || (value.length() > maxLength)) {
                if (minLength == maxLength) {
                    throw new IllegalArgumentException(String.format(
                        "Invalid value length: %d (expected: %d)",
                        value.length(),
                        maxLength));
                }

                if (minLength == 0) {
                    throw new IllegalArgumentException(String.format("Invalid value length: %d " +
                            "(max: %d)",
                        value.length(),
                        maxLength));
                }

                throw new IllegalArgumentException(String.format("Invalid value length: %d (min" +
                        ": %d, max: %d)",
                    value.length(),
                    minLength,
                    maxLength));
            }
        }

        /**
         * Decodes received text whose byte length must be within minLength..maxLength. A length
         * outside that range is a ProtocolException. The shared buffer is reset after the read.
         */
        StringParameter(Parameter rawParameter,
            int id,
            StringType strType,
            int minLength,
            int maxLength,
            boolean isList) {
            super(id, rawParameter);

            if ((id < Parameter.MIN_ID) || (id > Parameter.MAX_ID)) {
                throw new ProtocolException(String.format("Expected ID is out of range: 0x%04x",
                    id));
            }

            if (minLength < 0) {
                throw new IllegalArgumentException("Negative minimum length");
            }

            if (maxLength < 0) {
                throw new IllegalArgumentException("Negative maximum length");
            }

            if (minLength > maxLength) {
                throw new IllegalArgumentException("Minimum length is greater than maximum one");
            }

            AbecsBuffer data = getParamData();
            Buffer.State state = data.mark();
            // With equal bounds the field length is the fixed maxLength, which the check below
            // guarantees equals the bytes available; otherwise all available bytes are read.
            int availableRead = (minLength == maxLength) ? maxLength : data.availableRead();

            if ((data.availableRead() < minLength) || (data.availableRead() > maxLength)) {
                String strFormat;
                Object[] strArgs;

                if (minLength != maxLength) {
                    if (minLength == 0) {
                        strFormat = "Invalid data length: %d (max: %d)";
                        strArgs = new Object[]{data.availableRead(), maxLength};
                    } else {
                        strFormat = "Invalid data length: %d (min: %d, max: %d)";
                        strArgs = new Object[]{data.availableRead(), minLength, maxLength};
                    }
                } else {
                    strFormat = "Invalid data length: %d (expected: %d)";
                    strArgs = new Object[]{data.availableRead(), maxLength};
                }

                throw new ProtocolException(strFormat, strArgs);
            }

            try {
                this.value = strType.readField(data, availableRead, isList);
            } finally {
                data.reset(state);
            }
        }

        StringParameter(Parameter rawParameter,
            int id,
            StringType strType,
            int minLength,
            int maxLength) {
            this(rawParameter, id, strType, minLength, maxLength, false);
        }

        /**
         * A non-negative lengthField fixes the field size, and -1 sizes it to the value. For
         * example, lengthField 20 with "ABC" reserves 20 bytes, while -1 with "ABC" reserves 3.
         */
        StringParameter(int id,
            StringType strType,
            int lengthField,
            String value,
            boolean isList) {
            super(id, (lengthField >= 0) ? lengthField : ((value == null) ? 0 : value.length()));
            // Other negative values are rejected, but only after the superclass has already been
            // given the value's length as capacity.
            if ((lengthField < 0) && (lengthField != -1)) {
                throw new IllegalArgumentException("Invalid fieldLen: " + lengthField);
            }

            // A null value is stored and written as an empty string.
            if (value == null) {
                value = "";
            }

            if ((lengthField >= 0) && (value.length() > lengthField)) {
                throw new IllegalArgumentException(String.format("Invalid value length: %d" +
                        " (max: %d)",
                    value.length(),
                    lengthField));
            }

            try {
                strType.writeField(getParamData(),
                    (lengthField < 0) ? value.length() : lengthField,
                    value,
                    isList);
            } catch (ProtocolException e) {
                // Writer failures caused by the caller's value are reported as
                // IllegalArgumentException, not as a protocol error.
                throw new IllegalArgumentException(e.getMessage());
            }

            this.value = value;
        }

        StringParameter(int id, StringType strType, int lengthField, String value) {
            this(id, strType, lengthField, value, false);
        }

        /**
         * Shows carriage returns as a literal backslash followed by r, for example "AB\rC" prints
         * as AB\rC; the stored value is unchanged.
         */
        @Override
        public final String toString() {
            return value.replaceAll(Pattern.quote("\r"), "\\\\r");
        }

        /**
         * Equality and hashCode use only the stored text and the exact class.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }

            if ((o == null) || (getClass() != o.getClass())) {
                return false;
            }

            StringParameter that = (StringParameter) o;
            return Objects.equals(value, that.value);
        }

        @Override
        public int hashCode() {
            return Objects.hash(value);
        }

        enum StringType {
            A,
            S,
            N;

            /**
             * Sends each type to the matching buffer writer; N uses writeN, which takes no list
             * flag.
             */
            private void writeField(AbecsBuffer buffer,
                int lengthField,
                String value,
                boolean isList) {
                switch (this) {
                    case A:
                        buffer.writeA(lengthField, value, isList);
                        break;
                    case S:
                        buffer.writeS(lengthField, value, isList);
                        break;
                    case N:
                        buffer.writeN(lengthField, value);
                        break;
                    default:
                        throw new UnsupportedOperationException("Unsupported string type: " +
                            name());
                }
            }

            private void writeField(AbecsBuffer buffer, int fieldLen, String value) {
                writeField(buffer, fieldLen, value, false);
            }

            /**
             * Sends each type to the matching buffer reader; N always passes false and ignores
             * isList.
             */
            private String readField(AbecsBuffer buffer, int lengthField, boolean isList) {
                switch (this) {
                    case A:
                        return buffer.readA(lengthField, isList);
                    case S:
                        return buffer.readS(lengthField, isList);
                    case N:
                        return buffer.readN(lengthField, false);
                    default:
                        throw new UnsupportedOperationException("Unsupported string type: " +
                            name());
                }
            }

            private String readField(AbecsBuffer buffer, int lengthField) {
                return readField(buffer, lengthField, false);
            }
        }
    }
}
