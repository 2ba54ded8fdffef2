/*
 * Models a protocol parameter: an id, a length and a data block held in an AbecsBuffer. On
 * reading, readParameters walks groups, each prefixed by a 3-digit total length, and calls
 * readParameter for each item. readParameter builds a raw Parameter and hands it to the Factory
 * registered for its id in a shared map guarded by its own lock. The nested subclasses wrap the
 * raw parameter's buffer, then validate and decode it as text, bytes, date, time, amount or KSN.
 * Decoders mark the buffer and reset it afterwards, because readParameters and writeInto take the
 * data length from the bytes still readable.
 */
package br.com.alvonia.gpinpad.api.lite;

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

public class Parameter {
    /**
     * Upper bound on the data bytes of one parameter. Both the raw-data constructor and the
     * capacity constructor reject anything larger, so every subclass inherits this limit.
     */
    public static final int MAX_CAPACITY = 995;
    /**
     * Matches the 2-byte id field; writeInto masks the id to 16 bits, so the constructors keep ids
     * within 0..0xFFFF.
     */
    static final int MAX_ID = 0xFFFF;
    static final int MIN_ID = 0;

    private final int id;
    /**
     * Holds the value bytes. The protected copy constructor shares this same buffer object with
     * the raw parameter it wraps. Any reader must therefore restore the read position, or later
     * length calculations would shrink.
     */
    private final AbecsBuffer paramData;

    /**
     * Carries the raw parameter that a factory failed to decode. readParameters can then skip it
     * and still subtract its length from the group total.
     */
    static final class InvalidParameterException extends ProtocolException {
        final Parameter invalidRawParameter;

        InvalidParameterException(final Parameter invalidRawParameter, final Throwable cause) {
            super(cause);
            this.invalidRawParameter = invalidRawParameter;
        }
    }

    /**
     * Turns a raw parameter, already read with its id and data, into a typed subclass. Any
     * RuntimeException it throws is wrapped by readParameter into InvalidParameterException.
     */
    public interface Factory {
        Parameter getInstance(final Parameter rawParameter);
    }

    /**
     * One factory per id, looked up by readParameter. Every access synchronizes on the map itself,
     * so registration and lookup may run on different threads.
     */
    private static final Map<Integer, Factory> FACTORY_MAP = new HashMap<>();
    private static boolean registerDefaultFactories = true;

    /**
     * Rejects a second factory for an id already present. For example, registering id 10 twice
     * throws "A factory for id 10 (0x000a) is already registered".
     */
    private static void _registerParamFactory(final int id, final Factory factory) {
        synchronized (FACTORY_MAP) {
            if (FACTORY_MAP.containsKey(id)) {
                throw new IllegalStateException(String.format("A factory for id %d (0x%04x) is already registered", id, id));
            } else {
                FACTORY_MAP.put(id, factory);
            }
        }
    }

    private static void registerDefaultFactories() {
        synchronized (FACTORY_MAP) {
            registerDefaultFactories = false;
        }
    }

    /**
     * Validates the id range and the factory before taking the lock. A duplicate id surfaces as
     * IllegalStateException from the private helper.
     */
    public static void registerParamFactory(final int id, final Factory factory) {
        if (id < 0 || id > MAX_ID) {
            throw new IllegalArgumentException("Invalid id: " + id);
        }
        if (factory == null) {
            throw new IllegalArgumentException("Factory cannot be null");
        }
        registerDefaultFactories();
        _registerParamFactory(id, factory);
    }

    /**
     * Reads a 2-byte id, a 2-byte length and that many data bytes, then decodes through the
     * registered factory, or returns the raw Parameter when none exists. If reading or building
     * the raw parameter fails, the buffer is reset to where it was. If the factory fails, the
     * buffer stays past the parameter so the caller can skip it. The cast to P is unchecked, so
     * callers must expect the type the factory produces.
     */
    @SuppressWarnings("unchecked")
    static <P extends Parameter> P readParameter(final AbecsBuffer buffer) {
        final AbecsBuffer.State originalState = buffer.mark();
        try {
            final int id = buffer.readX(2).intValue();
            final int dataLen = buffer.readX(2).intValue();
            final byte[] data = buffer.readBytes(dataLen);
            // Data longer than MAX_CAPACITY makes this constructor throw IllegalArgumentException.
            // The outer handler then restores the buffer before rethrowing.
            final Parameter rawParam = new Parameter(id, data);
            registerDefaultFactories();
            final Factory factory;
            synchronized (FACTORY_MAP) {
                factory = FACTORY_MAP.get(id);
            }
            // Ids without a factory are returned undecoded, so unknown parameters pass through as
            // raw data.
            if (factory == null) {
                return (P) rawParam;
            }
            // Only RuntimeExceptions from the factory are wrapped; the raw parameter travels with
            // them so readParameters knows how many bytes it used.
            try {
                return (P) factory.getInstance(rawParam);
            } catch (final RuntimeException re) {
                throw new InvalidParameterException(rawParam, re);
            }
        } catch(final InvalidParameterException pe) {
            throw pe;
        } catch (final RuntimeException re) {
            buffer.reset(originalState);
            throw re;
        }
    }

    /**
     * Reads every group until the buffer is empty and collects parameters by id, in first-seen
     * order. Repeated ids are appended to the same list. If restoreBufferState is set, the buffer
     * goes back to its starting point in the finally block, even when an exception escapes. When
     * skipInvalidParams is set, parameters whose factory failed are left out of the map, but their
     * bytes still count against the group length.
     */
    static Map<Integer, List<Parameter>> readParameters(final AbecsBuffer buffer, final boolean restoreBufferState, final boolean skipInvalidParams) {
        final AbecsBuffer.State originalState = restoreBufferState ? buffer.mark() : null;
        final Map<Integer, List<Parameter>> resultMap = new LinkedHashMap<>();
        try {
            int bytesToRead;
            while (buffer.availableRead() > 0) {
                // 3-digit total length of the following parameters
                bytesToRead = buffer.readN(3).intValue();
                // The group ends once its declared length is used up. For example, a declared 010
                // holding one parameter with 6 data bytes gives 10 - (6 + 4) = 0 and stops. A
                // total that overshoots also stops the loop, because the counter goes negative.
                while (bytesToRead > 0) {
                    Parameter p;
                    try {
                        p = readParameter(buffer);
                        // LinkedHashMap keeps the ids in the order first met, while each list
                        // keeps the order of arrival.
                        List<Parameter> typeList = resultMap.get(p.getId());
                        if (typeList == null) {
                            typeList = new ArrayList<>();
                            resultMap.put(p.getId(), typeList);
                        }
                        typeList.add(p);
                    } catch (final InvalidParameterException ipe) {
                        if (!skipInvalidParams) {
                            // Rethrows the factory's own exception rather than the wrapper, so
                            // callers see the original decoding error.
                            throw (ProtocolException) ipe.getCause();
                        }
                        // The skipped raw parameter is used only for its length in the subtraction
                        // below.
                        p = ipe.invalidRawParameter;
                    }
                    // 2-byte ID + 2-byte length + data
                    bytesToRead -= p.getParamData().availableRead() + 4;
                }
            }
        } finally {
            // Null when restoring was not requested, in which case the buffer stays after the last
            // byte read.
            if (originalState != null) {
                buffer.reset(originalState);
            }
        }
        return resultMap;
    }

    /**
     * Builds a raw parameter from bytes read off the wire. An empty array is allowed and gives a
     * zero-length parameter; null or more than MAX_CAPACITY bytes is rejected.
     */
    Parameter(final int id, final byte[] data) throws ProtocolException {
        if (id < MIN_ID || id > MAX_ID) {
            throw new ProtocolException(String.format("Invalid id: 0x%04x", id));
        }
        if (data == null) {
            throw new IllegalArgumentException("Parameter data cannot be null");
        }
        if (data.length > MAX_CAPACITY) {
            throw new IllegalArgumentException("Data is too big");
        }
        this.id = id;
        this.paramData = new AbecsBuffer(data, false);
    }

    /**
     * Shares the raw parameter's buffer first and only then checks the id. A mismatch such as
     * 0x0010 against an expected 0x0011 throws ProtocolException.
     */
    Parameter(final int expectedId, final Parameter rawParam) {
        this(rawParam);
        if (expectedId != rawParam.getId()) {
            throw new ProtocolException("Unexpected ID: 0x%04x", rawParam.getId());
        }
    }

    /**
     * Takes the id and the very same buffer object, without copying. Decoding subclasses therefore
     * read the bytes that readParameter stored.
     */
    protected Parameter(final Parameter rawParam) {
        if (rawParam == null) {
            throw new IllegalArgumentException("Missing raw parameter");
        }
        this.id = rawParam.id;
        this.paramData = rawParam.paramData;
    }

    /**
     * Reserves the full MAX_CAPACITY for data written after construction.
     */
    protected Parameter(final int id) throws ProtocolException {
        this(id, MAX_CAPACITY);
    }

    /**
     * Base for parameters built locally. The buffer is created empty with the given capacity, and
     * subclasses write their encoded value into it.
     */
    protected Parameter(final int id, final int capacity) {
        if (id < MIN_ID || id > MAX_ID) {
            throw new ProtocolException(String.format("Invalid id: 0x%04x", id));
        }
        if (capacity > MAX_CAPACITY) {
            throw new ProtocolException("Maximum capacity for a parameter exceeded");
        }
        this.id = id;
        this.paramData = new AbecsBuffer(capacity);
    }

    public final int getId() {
        return id;
    }

    protected final AbecsBuffer getParamData() {
        return paramData;
    }

    /**
     * Serializes as 2-byte id, 2-byte data length and the data itself. The length is whatever is
     * still readable in paramData, so the data must not have been consumed beforehand. On failure
     * the destination is reset, so no partial parameter remains in it.
     */
    final void writeInto(final AbecsBuffer buffer) {
        final AbecsBuffer.State originalState = buffer.mark();
        try {
            // Masking keeps only the low 16 bits before narrowing to short, matching the 2-byte id
            // field.
            buffer.writeX(2, (short) (id & 0xFFFF));
            buffer.writeX(2, paramData.availableRead());
            buffer.write(paramData);
        } catch (final RuntimeException re) {
            buffer.reset(originalState);
            throw re;
        }
    }

    /**
     * Text parameter whose value is decoded or validated once in the constructor and kept in a
     * field. equals and hashCode use that text only, so two instances of the same class with
     * different ids but equal text compare equal.
     */
    public static class StringParameter extends Parameter {
        /**
         * Selects which AbecsBuffer text codec handles a field. N ignores the padding flag when
         * writing and always passes false when reading.
         */
        enum StringType {
            A,
            S,
            N;

            private void writeField(final AbecsBuffer buffer, final int fieldLen, final String field, final boolean usePadding) {
                switch (this) {
                    case A:
                        buffer.writeA(fieldLen, field, usePadding);
                        break;
                    case S:
                        buffer.writeS(fieldLen, field, usePadding);
                        break;
                    case N:
                        buffer.writeN(fieldLen, field);
                        break;
                    default:
                        throw new UnsupportedOperationException("Unsupported string type: " + name());
                }
            }

            private void writeField(final AbecsBuffer buffer, final int fieldLen, final String field) {
                writeField(buffer, fieldLen, field, false);
            }

            private String readField(final AbecsBuffer buffer, final int fieldLen, final boolean removePadding) {
                switch (this) {
                    case A:
                        return buffer.readA(fieldLen, removePadding);
                    case S:
                        return buffer.readS(fieldLen, removePadding);
                    case N:
                        return buffer.readN(fieldLen, false);
                    default:
                        throw new UnsupportedOperationException("Unsupported string type: " + name());
                }
            }
            private String readField(final AbecsBuffer buffer, final int fieldLen) {
                return readField(buffer, fieldLen, false);
            }

        }

        /**
         * A null value counts as empty. The message depends on the bounds: with min 0, max 4 and
         * value "hello" it reads "Invalid value length: 5 (max: 4)", and with min == max == 4 it
         * reads "(expected: 4)".
         */
        static void checkValueLength(final String value, final int minLen, final int maxLen) {
            final String actualValue = value == null ? "" : value;

            if (actualValue.length() < minLen || actualValue.length() > maxLen) {
                throw new IllegalArgumentException(
                    minLen == maxLen ?
                        String.format("Invalid value length: %d (expected: %d)", actualValue.length(), maxLen) :
                            minLen == 0 ?
                                String.format("Invalid value length: %d (max: %d)", actualValue.length(), maxLen) :
                                    String.format("Invalid value length: %d (min: %d, max: %d)", actualValue.length(), minLen, maxLen)
                );
            }
        }

        /**
         * Decodes text from a raw parameter. The id is checked first by the superclass, then the
         * bounds, then the readable byte count. The boolean hasLengthPrefix is passed to the
         * reader as its padding-removal flag.
         */
        StringParameter(final Parameter paramToDecode, final int expectedId, final StringType type, final int minLen, final int maxLen, final boolean hasLengthPrefix) {
            super(expectedId, paramToDecode);
            // Runs after the superclass has already compared ids, so an out-of-range expected id
            // is reported by this check only when it matches the raw id.
            if (expectedId < 0 || expectedId > MAX_ID) {
                throw new ProtocolException(String.format("Expected ID is out of range: 0x%04x", expectedId));
            }
            if (minLen < 0) {
                throw new IllegalArgumentException("Negative minimum length");
            }
            if (maxLen < 0) {
                throw new IllegalArgumentException("Negative maximum length");
            }
            if (minLen > maxLen) {
                throw new IllegalArgumentException("Minimum length is greater than maximum one");
            }
            final AbecsBuffer paramData = getParamData();
            final AbecsBuffer.State originalState = paramData.mark();
            // After the range check below, the readable count always equals valueLen. When min ==
            // max, the only count that passes is maxLen, and otherwise the whole available data is
            // read.
            final int valueLen = minLen == maxLen ? maxLen : paramData.availableRead();
            if (getParamData().availableRead() < minLen || getParamData().availableRead() > maxLen) {
                // The second format argument is maxLen when minLen is 0 or both bounds are equal,
                // and minLen otherwise. For min 2, max 8 and 10 bytes, the message is "Invalid
                // data length: 10 (min: 2, max: 8)".
                throw new ProtocolException(
                        minLen != maxLen ? (minLen == 0 ?
                            "Invalid data length: %d (max: %d)":
                            "Invalid data length: %d (min: %d, max: %d)") :
                            "Invalid data length: %d (expected: %d)",
                        paramData.availableRead(),
                        (minLen != maxLen) ?
                            (minLen == 0) ?
                                maxLen :
                                minLen :
                             maxLen,
                        maxLen
                );
            }
            try {
                value = type.readField(paramData, valueLen, hasLengthPrefix);
            } finally {
                // Resetting leaves the bytes readable again for writeInto and for the length
                // bookkeeping in readParameters.
                paramData.reset(originalState);
            }
        }
        StringParameter(final Parameter paramToDecode, final int expectedId, final StringType type, final int minLen, final int maxLen) {
            this(paramToDecode, expectedId, type, minLen, maxLen, false);
        }

        /**
         * Encodes a value locally. A fixedLen of -1 sizes the field to the value, while any other
         * negative is rejected, though only after the superclass has allocated the buffer. A null
         * value is encoded and stored as "". With fixedLen 4, "ABCDE" fails with "Invalid value
         * length: 5 (max: 4)".
         */
        StringParameter(final int id, final StringType type, final int fixedLen, final String value, final boolean hasLengthPrefix) {
            super(id, (fixedLen < 0) ? (value == null ? 0 : value.length()) : fixedLen);
            if (fixedLen < 0 && fixedLen != -1) {
                throw new IllegalArgumentException("Invalid fieldLen: " + fixedLen);
            } else {
                final String previewValue = value == null ? "" : value;
                if (fixedLen >= 0 && previewValue.length() > fixedLen) {
                    throw new IllegalArgumentException(
                            String.format("Invalid value length: %d (max: %d)", previewValue.length(), fixedLen)
                    );
                }
                // Encoding errors from the buffer are turned into IllegalArgumentException,
                // keeping their message, because here the caller supplied the bad value.
                try {
                    type.writeField(getParamData(), fixedLen < 0 ? previewValue.length() : fixedLen, previewValue, hasLengthPrefix);
                } catch (final ProtocolException pe) {
                    throw new IllegalArgumentException(pe.getMessage());
                }
                // Stores the caller's text as given, not the padded field that was written.
                this.value = previewValue;
            }
        }

        StringParameter(final int id, final StringType type, final int fixedLen, final String value) {
            this(id, type, fixedLen, value, false);
        }

        private final String value;

        /**
         * Each carriage-return character is replaced by the two characters backslash and r. The
         * result therefore differs from the stored value whenever the value contains CR.
         */
        @Override
        public final String toString() {
            return value.replaceAll(Pattern.quote("\r"), "\\\\r");
        }

        @Override
        public boolean equals(final Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            final StringParameter that = (StringParameter) o;
            return Objects.equals(value, that.value);
        }

        @Override
        public int hashCode() {
            return Objects.hash(value);
        }
    }

    /**
     * Parameter whose id is baseId plus an index from 0 to 99. For example, baseId 0x8000 with
     * index 5 gives id 0x8005, and getIndex returns 5.
     */
    public static class RangedParameter extends Parameter {
        static final int MAX_INDEX = 99;
        private final int baseId;
        RangedParameter(final int baseId, final int index, final int capacity) {
            // The id range is checked by the superclass before the index check below. A sum above
            // 0xFFFF therefore fails with "Invalid id" even when the index is valid.
            super(baseId + index, capacity);
            if (baseId < 0) {
                throw new ProtocolException("baseId cannot be negative");
            }
            if (index < 0 || index > MAX_INDEX) {
                throw new ProtocolException("Invalid index (min: 0, max: %d, passed: %d)", MAX_INDEX, index);
            }
            this.baseId = baseId;
        }
        /**
         * Accepts a raw parameter only if its id falls within baseId..baseId+99; the index is then
         * recovered by subtraction.
         */
        RangedParameter(final int baseId, final Parameter paramToDecode) {
            super(paramToDecode);
            if (baseId < 0) {
                throw new ProtocolException("baseId cannot be negative");
            }
            if (getId() < baseId || getId() > baseId + MAX_INDEX) {
                throw new ProtocolException("Unexpected ID: 0x%04x", getId());
            }
            this.baseId = baseId;
        }
        public final int getIndex() {
            return getId() - baseId;
        }
    }

    /**
     * Opaque byte parameter whose size must lie between minLen and maxLen.
     */
    public static class RawDataParameter extends Parameter {
        /**
         * Allocates maxLen bytes of capacity first, so a maxLen above MAX_CAPACITY fails in the
         * superclass before the argument checks. It then copies data[dataOffset, dataOffset +
         * dataLen) into its own buffer.
         */
        RawDataParameter(final int id, final byte[] data, final int dataOffset, final int dataLen, final int minLen, final int maxLen) {
            super(id, maxLen);
            if (data == null) {
                throw new IllegalArgumentException("Data cannot be null");
            }
            if (dataOffset < 0) {
                throw new IllegalArgumentException("dataOffset: negative value");
            }
            if (dataLen < 0) {
                throw new IllegalArgumentException("dataLen: negative value");
            }
            if (dataOffset + dataLen > data.length) {
                throw new ArrayIndexOutOfBoundsException();
            }
            if (minLen < 0) {
                throw new IllegalArgumentException("minSize: negative value");
            }
            if (maxLen < 0) {
                throw new IllegalArgumentException("maxSize: negative value");
            }
            if (minLen > maxLen) {
                throw new IllegalArgumentException("minSize > maxSize");
            }
            if (dataLen >= minLen && dataLen <= maxLen) {
                getParamData().write(data, dataOffset, dataLen);
            } else {
                // String.format ignores unused arguments, so only the chosen pattern's
                // placeholders are filled. With min 0, max 16 and 20 bytes, the message is
                // "Invalid data size: 20 (max: 16)".
                throw new IllegalArgumentException(String.format(
                        minLen != maxLen ? (minLen == 0 ?
                                "Invalid data size: %d (max: %d)":
                                "Invalid data size: %d (min: %d, max: %d)") :
                                "Invalid data size: %d (expected: %d)",
                        dataLen,
                        (minLen != maxLen) ?
                                (minLen == 0) ?
                                        maxLen :
                                        minLen :
                                maxLen,
                        maxLen));
            }
        }
        // minLen == maxLen == data.length: exact length
        // minLen == 0 && maxLen == someValue && data.length <= someValue: if possible specify as data.length, anyway accepts data.length < someValue
        RawDataParameter(final int id, final byte[] data, final int minLen, final int maxLen) {
            // A null array is forwarded with length 0 and is then rejected by the main
            // constructor's null check.
            this(id, data, 0, data == null ? 0 : data.length, minLen, maxLen);
        }

        /**
         * The hex text is converted to bytes by Utils.Hex.fromHex before the same size checks
         * apply.
         */
        RawDataParameter(final int id, final String dataHexString, final int minLen, final int maxLen) {
            this(id, Utils.Hex.fromHex(dataHexString), minLen, maxLen);
        }

        /**
         * Decoding path: keeps the shared raw buffer and only checks its readable size against the
         * bounds, producing the same messages as the encoding path but as ProtocolException.
         */
        RawDataParameter(final int expectedId, final Parameter rawParam, final int minLen, final int maxLen) {
            super(expectedId, rawParam);
            if (minLen < 0) {
                throw new IllegalArgumentException("minSize: negative value");
            }
            if (maxLen < 0) {
                throw new IllegalArgumentException("maxSize: negative value");
            }
            if (minLen > maxLen) {
                throw new IllegalArgumentException("minSize > maxSize");
            }
            final int availableRead = getParamData().availableRead();
            if (availableRead < minLen || availableRead > maxLen) {
                throw new ProtocolException(
                        minLen != maxLen ? (minLen == 0 ?
                                "Invalid data size: %d (max: %d)":
                                "Invalid data size: %d (min: %d, max: %d)") :
                                "Invalid data size: %d (expected: %d)",
                        availableRead,
                        (minLen != maxLen) ?
                                (minLen == 0) ?
                                        maxLen :
                                        minLen :
                                maxLen,
                        maxLen
                );
            }
        }

        /**
         * Reads all remaining bytes and then resets, so repeated calls, toString, equals and
         * hashCode all see the full data.
         */
        public final byte[] getData() {
            final Buffer paramData = getParamData();
            final Buffer.State state = paramData.mark();
            try {
                return paramData.readBytes();
            } finally {
                paramData.reset(state);
            }
        }

        public final int getDataLength() {
            return getParamData().availableRead();
        }

        @Override
        public final String toString() {
            return Utils.Hex.toHex(getData());
        }

        /**
         * Compares the bytes only, so the ids of the two parameters play no part.
         */
        @Override
        public final boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            final RawDataParameter that = (RawDataParameter) o;
            return Arrays.equals(getData(), that.getData());
        }

        @Override
        public final int hashCode() {
            return Arrays.hashCode(getData());
        }
    }

    /**
     * Six-digit YYMMDD date. The three fields are parsed once in each constructor and kept
     * alongside the encoded bytes.
     */
    public static class DateParameter extends Parameter implements Comparable<DateParameter> {
        static final int DATE_LENGTH = 6;
        final int year;
        final int month;
        final int day;

        /**
         * Checks, in order, that the date is non-empty, has only characters in RANGE_N, and has
         * exactly 6 of them. It then checks the field ranges, then the days in the month. The
         * field and fieldValue variables record which part failed, for the message. The character
         * check comes before the length check, so "12a" reports the invalid char at index 2 rather
         * than the wrong length.
         */
        static byte[] validate(final String dateString) {
            String field = null, fieldValue = "";
            if (dateString == null || dateString.isEmpty()) {
                throw new IllegalArgumentException("Null/Empty date");
            }
            final byte[] stringBytes = dateString.getBytes(StandardCharsets.US_ASCII);
            final int invalidCharOffset = Utils.getInvalidIndex(stringBytes, AbecsBuffer.RANGE_N);
            if (invalidCharOffset != -1) {
                throw new IllegalArgumentException(String.format("Invalid char (0x%02X) at index %d", stringBytes[invalidCharOffset]& 0xFF, invalidCharOffset));
            }
            if (dateString.length() != DATE_LENGTH) {
                throw new IllegalArgumentException(String.format("Invalid date length: %d (expected: %d)", dateString.length(), DATE_LENGTH));
            }
            int year, month, day;
            try {
                field = "year";
                fieldValue = dateString.substring(0, 2);
                year = Integer.parseInt(fieldValue);
                field = "month";
                fieldValue = dateString.substring(2, 4);
                month = Integer.parseInt(fieldValue);
                // Out-of-range values are thrown as NumberFormatException so they share the
                // handler and message of unparseable fields; month 13 gives "Invalid month: 13".
                if (month < 1 || month > 12) {
                    throw new NumberFormatException();
                }
                field = "day";
                fieldValue = dateString.substring(4, 6);
                day = Integer.parseInt(fieldValue);
                if (day < 1 || day > 31) {
                    throw new NumberFormatException();
                }
            } catch (final NumberFormatException nfe) {
                throw new IllegalArgumentException(String.format("Invalid %s: %s", field, fieldValue));
            }
            try {
                // Only February and the 30-day months need an extra check. A February 29 is
                // accepted when the two-digit year is divisible by 4: "240229" passes, "230229"
                // fails, and year 00 counts as leap.
                switch (month) {
                    case 2:
                        if (day > 29 || (day == 29 && (year % 4 != 0))) {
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
                    default:
                        break;
                }
            } catch (final RuntimeException re) {
                throw new IllegalArgumentException("Invalid date: " + dateString);
            }
            return stringBytes;
        }

        DateParameter(final int expectedId, final Parameter paramToDecode) {
            super(expectedId, paramToDecode);
            final AbecsBuffer paramData = getParamData();
            final AbecsBuffer.State originalState = paramData.mark();
            if (paramData.availableRead() != DATE_LENGTH) {
                throw new ProtocolException("Invalid data length: %d (expected: %d)", paramData.availableRead(), DATE_LENGTH);
            }
            try {
                // The numeric read drops leading zeros, and %06d restores them; for example,
                // 000101 reads as 101 and formats back to "000101".
                final String date = String.format("%06d", paramData.readN(DATE_LENGTH).intValue());
                validate(date);
                year = Integer.parseInt(date.substring(0, 2));
                month = Integer.parseInt(date.substring(2, 4));
                day = Integer.parseInt(date.substring(4, 6));
            } catch (final NumberFormatException nfe) {
                throw new ProtocolException("Invalid payload data");
            } catch (final IllegalArgumentException iae) {
                throw new ProtocolException(iae.getMessage());
            } finally {
                paramData.reset(originalState);
            }
        }

        /**
         * Validates before writing, so nothing reaches the buffer for a bad string; the fields are
         * parsed from the validated text.
         */
        DateParameter(final int id, final String dateString) {
            super(id, DATE_LENGTH);
            final byte[] dateData = validate(dateString);
            getParamData().write(dateData);
            this.year = Integer.parseInt(dateString.substring(0, 2));
            this.month = Integer.parseInt(dateString.substring(2, 4));
            this.day = Integer.parseInt(dateString.substring(4, 6));
        }

        /**
         * The per-field checks catch plain out-of-range numbers. validate then catches
         * month-length errors: (24, 4, 31) passes here but fails there as "Invalid date: 240431".
         */
        DateParameter(final int id, final int year, final int month, final int day) {
            super(id, DATE_LENGTH);
            if (year < 0 || year > 99) {
                throw new IllegalArgumentException("Invalid year: " + year);
            } else if (month <= 0 || month > 12) {
                throw new IllegalArgumentException("Invalid month: " + month);
            } else if (day <= 0||day > 31) {
                throw new IllegalArgumentException("Invalid day: " + day);
            } else {
                final byte[] dateData = validate(String.format("%02d%02d%02d", year, month, day));
                getParamData().write(dateData);
                this.year = year;
                this.month = month;
                this.day = day;
            }
        }

        /**
         * Uses the default Calendar's current date. The year is reduced to two digits, and MONTH
         * is zero-based, hence + 1.
         */
        DateParameter(final int id) {
            super(id, DATE_LENGTH);
            final Calendar calendar = Calendar.getInstance();
            this.year = calendar.get(Calendar.YEAR) % 100;
            this.month = calendar.get(Calendar.MONTH) + 1;
            this.day = calendar.get(Calendar.DAY_OF_MONTH);
            final byte[] dateData = validate(String.format("%02d%02d%02d", this.year, this.month, this.day));
            getParamData().write(dateData);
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

        @Override
        public final boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            final DateParameter that = (DateParameter) o;
            return this.year == that.year && this.month == that.month && this.day == that.day;
        }

        @Override
        public final int hashCode() {
            return Objects.hash(year, month, day);
        }

        /**
         * Orders by the YYMMDD string read as an integer; 240115 sorts after 231231, and year 99
         * sorts after year 00.
         */
        @Override
        public final int compareTo(final DateParameter another) {
            return Integer.compare(Integer.parseInt(getDate()), Integer.parseInt(another.getDate()));
        }
    }

    /**
     * Six-digit HHMMSS value. With isDuration set, the hour may reach 99 instead of 23.
     */
    public static class TimeParameter extends Parameter implements Comparable<TimeParameter> {
        static final int TIME_LENGTH = 6;
        final int hour;
        final int minute;
        final int second;
        final boolean isDuration;

        /**
         * Same sequence as the date check: non-empty, RANGE_N characters only, length 6, then
         * field ranges. No lower bounds are tested, since only characters in RANGE_N get this far.
         */
        static byte[] validate(final String timeString, final boolean isDuration) {
            String field = null, fieldValue = "";
            if (timeString == null || timeString.isEmpty()) {
                throw new IllegalArgumentException("Null/Empty timestamp");
            }
            final byte[] stringBytes = timeString.getBytes(StandardCharsets.US_ASCII);
            final int invalidCharOffset = Utils.getInvalidIndex(stringBytes, AbecsBuffer.RANGE_N);
            if (invalidCharOffset != -1) {
                throw new IllegalArgumentException(String.format("Invalid char (0x%02X) at index %d", stringBytes[invalidCharOffset] & 0xFF, invalidCharOffset));
            }
            if (timeString.length() != TIME_LENGTH) {
                throw new IllegalArgumentException(String.format("Invalid time length: %d (expected: %d)", timeString.length(), TIME_LENGTH));
            }
            int hour, minute, second;
            try {
                field = "hour";
                fieldValue = timeString.substring(0, 2);
                hour = Integer.parseInt(fieldValue);
                // With isDuration, "990000" is accepted, while a clock time over 23 fails with
                // "Invalid hour: 24".
                if (hour > 23 && !isDuration) {
                    throw new NumberFormatException();
                }
                field = "minute";
                fieldValue = timeString.substring(2, 4);
                minute = Integer.parseInt(fieldValue);
                if (minute > 59) {
                    throw new NumberFormatException();
                }
                field = "second";
                fieldValue = timeString.substring(4, 6);
                second = Integer.parseInt(fieldValue);
                if (second > 59) {
                    throw new NumberFormatException();
                }
            } catch (final NumberFormatException nfe) {
                throw new IllegalArgumentException(String.format("Invalid %s: %s", field, fieldValue));
            }
            return stringBytes;
        }

        TimeParameter(final int expectedId, final boolean isDuration, final Parameter paramToDecode) {
            super(expectedId, paramToDecode);
            final AbecsBuffer paramData = getParamData();
            final AbecsBuffer.State originalState = paramData.mark();
            if (paramData.availableRead() != TIME_LENGTH) {
                throw new ProtocolException("Invalid data length: %d (expected: %d)", paramData.availableRead(), TIME_LENGTH);
            }
            try {
                // Restores the leading zeros lost by the numeric read; 000005 becomes 5 and then
                // "000005" again.
                final String time = String.format("%06d", paramData.readN(TIME_LENGTH).intValue());
                validate(time, isDuration);
                this.hour = Integer.parseInt(time.substring(0, 2));
                this.minute = Integer.parseInt(time.substring(2, 4));
                this.second = Integer.parseInt(time.substring(4, 6));
                this.isDuration = isDuration;
            } catch (final NumberFormatException nfe) {
                throw new ProtocolException("Invalid payload data");
            } catch (final IllegalArgumentException iae) {
                throw new ProtocolException(iae.getMessage());
            } finally {
                paramData.reset(originalState);
            }
        }

        TimeParameter(final int id, final boolean isDuration, final String timeString) {
            super(id, TIME_LENGTH);
            final byte[] timeData = validate(timeString, isDuration);
            getParamData().write(timeData);
            this.hour = Integer.parseInt(timeString.substring(0, 2));
            this.minute = Integer.parseInt(timeString.substring(2, 4));
            this.second = Integer.parseInt(timeString.substring(4, 6));
            this.isDuration = isDuration;
        }

        TimeParameter(final int id, final boolean isDuration, final int hour, final int minute, final int second) {
            super(id, TIME_LENGTH);
            // The hour limit is 23 for clock times and 99 for durations. The later validate call
            // repeats the checks on the formatted string.
            if (hour < 0 || (hour > 23 && !isDuration) || hour > 99) {
                throw new IllegalArgumentException("Invalid hour: " + hour);
            } else if (minute < 0 || minute > 59) {
                throw new IllegalArgumentException("Invalid minute: " + minute);
            } else if (second < 0 || second > 59) {
                throw new IllegalArgumentException("Invalid second: " + second);
            } else {
                final byte[] timeData = validate(String.format("%02d%02d%02d", hour, minute, second), isDuration);
                getParamData().write(timeData);
                this.hour = hour;
                this.minute = minute;
                this.second = second;
                this.isDuration = isDuration;
            }
        }

        /**
         * Takes the current wall-clock time from the default Calendar, using the 24-hour field,
         * and always as a clock time.
         */
        TimeParameter(final int id) {
            super(id, TIME_LENGTH);
            final Calendar calendar = Calendar.getInstance();
            this.hour = calendar.get(Calendar.HOUR_OF_DAY);
            this.minute = calendar.get(Calendar.MINUTE);
            this.second = calendar.get(Calendar.SECOND);
            this.isDuration = false;
            final byte[] timeData = validate(String.format("%02d%02d%02d", hour, minute, second), this.isDuration);
            getParamData().write(timeData);
        }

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
         * Compares hour, minute and second only; isDuration and the id are not part of equality or
         * the hash.
         */
        @Override
        public final boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            final TimeParameter that = (TimeParameter) o;
            return this.hour == that.hour && this.minute == that.minute && this.second == that.second;
        }

        @Override
        public final int hashCode() {
            return Objects.hash(hour, minute, second);
        }

        /**
         * Orders by HHMMSS read as an integer, for example 093000 < 101500.
         */
        @Override
        public final int compareTo(final TimeParameter another) {
            return Integer.compare(Integer.parseInt(getTime()), Integer.parseInt(another.getTime()));
        }
    }

    /**
     * Twelve-digit non-negative amount. It is held as a long and encoded with writeN.
     */
    public static class AmountParameter extends Parameter implements Comparable<AmountParameter> {
        final long amount;

        AmountParameter(final int expectedId, final Parameter paramToDecode) {
            // Uses the sharing constructor and checks the id itself, so the message can include
            // the expected id as well as the actual one.
            super(paramToDecode);
            if (getId() != expectedId) {
                throw new ProtocolException("Unexpected ID: 0x%04X (expected: 0x%04X)", getId(), expectedId);
            }
            final AbecsBuffer paramData = getParamData();
            final AbecsBuffer.State originalState = paramData.mark();
            if (paramData.availableRead() != 12) {
                throw new ProtocolException("Invalid data length: %d (expected: 12)", paramData.availableRead());
            }
            try {
                // Reset in finally, so the 12 digits stay readable even though the value is kept
                // in a field.
                this.amount = paramData.readN(12).longValue();
            } finally {
                paramData.reset(originalState);
            }
        }

        AmountParameter(final int id, final long amount) {
            super(id, 12);
            // Amounts from 0 to 999,999,999,999 fit the 12-digit field.
            if (amount < 0) {
                throw new IllegalArgumentException("Negative amount");
            } else if (amount > 999999999999L) {
                throw new IllegalArgumentException("Amount is too big");
            }
            this.amount = amount;
            getParamData().writeN(12, amount);
        }

        public final long getAmount() {
            return amount;
        }

        @Override
        public final String toString() {
            return String.valueOf(amount);
        }

        @Override
        public final boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            final AmountParameter that = (AmountParameter) o;
            return this.amount == that.amount;
        }

        @Override
        public final int hashCode() {
            return Objects.hash(amount);
        }

        @Override
        public int compareTo(final AmountParameter another) {
            return Long.compare(this.amount, another.amount);
        }
    }

    /**
     * Ranged parameter whose data is a 10-byte KSN. A null array fails with NullPointerException
     * when its length is read.
     */
    public static class KsnRangedParameter extends RangedParameter {
        KsnRangedParameter(final int baseId, final int index, final byte[] ksn) {
            super(baseId, index, KsnParameter.KSN_SIZE);
            if (ksn.length != KsnParameter.KSN_SIZE) {
                throw new ProtocolException("Invalid KSN length (expected: %d, passed: %d)", KsnParameter.KSN_SIZE, ksn.length);
            }
            getParamData().write(ksn);
        }

        KsnRangedParameter(final int baseId, final Parameter paramToDecode) {
            super(baseId, paramToDecode);
        }

        /**
         * Reads the whole buffer and resets it, so the KSN can be fetched repeatedly and the
         * stored length stays intact.
         */
        public final byte[] getKsn() {
            final AbecsBuffer.State originalState = getParamData().mark();
            try {
                return getParamData().readBytes();
            } finally {
                getParamData().reset(originalState);
            }
        }

        @Override
        public final String toString() {
            return String.format("index: %d, KSN: %s", getIndex(), Utils.Hex.toHex(getKsn()));
        }

        /**
         * Both index and KSN bytes must match; the baseId is not compared.
         */
        @Override
        public boolean equals(final Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            final KsnRangedParameter that = (KsnRangedParameter) o;
            return this.getIndex() == that.getIndex() &&
                    Arrays.equals(getKsn(), that.getKsn());
        }

        @Override
        public int hashCode() {
            return Objects.hash(getIndex()) * 31 + Arrays.hashCode(getKsn());
        }
    }

    /**
     * Fixed 100-character alphanumeric map in which the character at each position gives the
     * status of one key.
     */
    public static class KeyMapParameter extends StringParameter {
        final static int FIELD_LEN = 100;
        KeyMapParameter(final int expectedId, final Parameter paramToDecode) {
            super(paramToDecode, expectedId, StringType.A, FIELD_LEN, FIELD_LEN);
        }
        KeyMapParameter(final int id, final String stringData) {
            super(id, StringType.A, FIELD_LEN, stringData);
        }

        /**
         * Reads the status through toString, so any CR in the value shifts positions by one.
         * Position 100 passes the range check but returns null for a 100-character value. A value
         * shorter than FIELD_LEN also returns null past its end: with "10", position 0 is FOUND,
         * position 1 is NOT_FOUND and position 5 is null. Characters other than '0', '1' or '2'
         * also give null.
         */
        public final KeyStatus getKeyStatus(final int keyPosition) {
            if (keyPosition < 0 || keyPosition > FIELD_LEN) {
                throw new IllegalArgumentException("Invalid position: " + keyPosition);
            } else {
                final String value = toString();
                if (value.length() < keyPosition + 1) {
                    return null;
                } else {
                    return KeyStatus.getInstance(value.charAt(keyPosition));
                }
            }
        }

        /**
         * Maps each status to its character in the key map. The reverse lookup table is built once
         * in the static block.
         */
        public enum KeyStatus {
            NOT_FOUND('0'),
            FOUND('1'),
            NOT_SUPPORTED('2');

            private static final Map<Character, KeyStatus> MAP = new HashMap<>();

            static {
                for (final KeyStatus status: values()) {
                    MAP.put(status.character, status);
                }
            }

            static KeyStatus getInstance(final char key) {
                return MAP.get(key);
            }

            private final char character;

            KeyStatus(final char character) {
                this.character = character;
            }
        }
    }

    /**
     * Raw-data parameter fixed at exactly KSN_SIZE bytes. Each constructor passes KSN_SIZE as both
     * bounds, so any other length is rejected.
     */
    public static class KsnParameter extends RawDataParameter {
        static final int KSN_SIZE = 10;

        KsnParameter(final int expectedId, final Parameter paramToDecode) {
            super(expectedId, paramToDecode, KSN_SIZE, KSN_SIZE);
        }

        KsnParameter(final int id, final byte[] ksn) {
            super(id, ksn, KSN_SIZE, KSN_SIZE);
        }

        KsnParameter(final int id, final String hexKsn) {
            super(id, hexKsn, KSN_SIZE, KSN_SIZE);
        }
    }
}
