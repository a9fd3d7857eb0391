/*
 * Stores the typed header values of an MMS PDU in one map keyed by the numeric field id. Each
 * setter accepts only its own set of field ids and throws RuntimeException for any other.
 * setIntValue also checks or rewrites the value before storing it. Getters return a default when a
 * field is absent: 0 for int, -1 for long, and null for byte arrays and addresses. Reading a field
 * back needs the getter that matches the setter used.
 */
package com.evrotia.go.backup.pro.mms.telephony;

import com.google.android.mms.pdu.EncodedStringValue;

import java.util.ArrayList;
import java.util.HashMap;

// Typed values of MMS PDU headers, keyed by the numeric header field id.
public class MmsHeaders {
    /**
     * Values are Integer, Long, byte[], EncodedStringValue or an ArrayList of EncodedStringValue,
     * depending on the setter used. Getters cast without checking, so reading a field with the
     * wrong getter throws ClassCastException.
     */
    private HashMap headers = null;

    public MmsHeaders() {
        headers = new HashMap();
    }

    /**
     * Every int the setter can store is at least 16, either after normalising or after a check, so
     * a result of 0 here always means the field was never set.
     */
    public int getIntValue(int field) {
        Integer value = (Integer) headers.get(field);
        return (value == null) ? 0 : value.intValue();
    }

    /**
     * An unknown field throws the unchecked RuntimeException from the default branch, while a
     * known field with a bad value throws the checked InvalidHeaderValueException.
     */
    public void setIntValue(int value, int field) throws InvalidHeaderValueException {
        switch (field) {
            case 134:
            case 144:
            case 145:
            case 148:
            case 162:
            case 167:
            case 169:
            case 171:
            case 177:
            case 187:
            case 188:
                if (128 != value && 129 != value)
                    throw new InvalidHeaderValueException("Invalid Octet value!");
                break;

            // Accepts the whole range from 128 to 151, both ends included.
            case 140:
                if (value < 128 || value > 151)
                    throw new InvalidHeaderValueException("Invalid Octet value!");
                break;

            // An out-of-range value is replaced rather than rejected: 20 or 5 is stored as 18, and
            // 16 to 19 are kept.
            case 141:
                if (value < 16 || value > 19)
                    value = 18;
                break;

            case 143:
                if (value < 128 || value > 130)
                    throw new InvalidHeaderValueException("Invalid Octet value!");
                break;

            // Values from 197 to 223 become 192. Values below 128, from 137 to 191, or above 235
            // become 224. Values from 128 to 136, 192 to 196 and 224 to 235 are kept. For example
            // 200 is stored as 192, 150 as 224, and 230 is kept.
            case 146:
                if (value > 196 && value < 224) {
                    value = 192;
                } else if ((value > 235 && value <= 255) || value < 128
                        || (value > 136 && value < 192) || value > 255) {
                    value = 224;
                }
                break;

            case 149:
                if (value < 128 || value > 135)
                    throw new InvalidHeaderValueException("Invalid Octet value!");
                break;

            // Values from 195 to 223 become 192, and all others become 224 except 128, 192 to 194
            // and 224 to 227. For example 130 is stored as 224.
            case 153:
                if (value > 194 && value < 224) {
                    value = 192;
                } else if (value > 227 && value <= 255) {
                    value = 224;
                } else if (value < 128 || (value > 128 && value < 192) || value > 255) {
                    value = 224;
                }
                break;

            case 155:
                if (128 != value && 129 != value)
                    throw new InvalidHeaderValueException("Invalid Octet value!");
                break;

            case 156:
                if (value < 128 || value > 131)
                    throw new InvalidHeaderValueException("Invalid Octet value!");
                break;

            case 163:
                if (value < 128 || value > 132)
                    throw new InvalidHeaderValueException("Invalid Octet value!");
                break;

            // Same scheme as field 153 with narrower kept ranges: only 128, 192 to 193 and 224 to
            // 228 survive, and 210 is stored as 192.
            case 165:
                if (value > 193 && value < 224) {
                    value = 192;
                } else if (value > 228 && value <= 255) {
                    value = 224;
                } else if (value < 128 || (value > 128 && value < 192) || value > 255) {
                    value = 224;
                }
                break;

            case 180:
                if (128 != value)
                    throw new InvalidHeaderValueException("Invalid Octet value!");
                break;

            case 186:
                if (value < 128 || value > 135)
                    throw new InvalidHeaderValueException("Invalid Octet value!");
                break;

            case 191:
                if (128 != value && 129 != value)
                    throw new InvalidHeaderValueException("Invalid Octet value!");
                break;

            default:
                throw new RuntimeException("Invalid header field!");
        }

        // Reached only after the switch accepted the field, so the stored value is the checked or
        // normalised one, boxed as Integer.
        headers.put(field, value);
    }

    public byte[] getByteArrayValue(int field) {
        return (byte[]) headers.get(field);
    }

    /**
     * The given array itself is stored, not a copy, so later changes to it show through
     * getByteArrayValue.
     */
    public void setByteArrayValue(byte[] value, int field) {
        if (null == value)
            throw new NullPointerException();
        switch (field) {
            case 131:
            case 132:
            case 138:
            case 139:
            // Field 147 is also accepted by setAddressValue; whichever setter ran last decides
            // which getter can read it.
            case 147:
            case 152:
            case 158:
            case 183:
            case 184:
            case 185:
            case 189:
            case 190:
                headers.put(field, value);
                break;

            default:
                throw new RuntimeException("Invalid header field!");
        }
    }

    public EncodedStringValue getAddressValue(int field) {
        return (EncodedStringValue) headers.get(field);
    }

    /**
     * Returns null rather than an empty array when nothing was appended, and otherwise a new array
     * holding the list's values in append order.
     */
    public EncodedStringValue[] getAddressValues(int field) {
        ArrayList values = (ArrayList) headers.get(field);
        if (null == values) {
            return null;
        } else {
            return (EncodedStringValue[]) values.toArray(new EncodedStringValue[values.size()]);
        }
    }

    public void setAddressValue(EncodedStringValue value, int field) {
        if (null == value) {
            throw new NullPointerException();
        }
        switch (field) {
            case 137:
            case 147:
            case 150:
            case 154:
            case 160:
            case 164:
            case 166:
            case 181:
            case 182:
                headers.put(field, value);
                break;
            default:
                throw new RuntimeException("Invalid header field!");
        }
    }

    /**
     * Only fields 129, 130 and 151 hold lists. Calling this twice with A and then B on one field
     * leaves [A, B].
     */
    public void appendAddressValue(EncodedStringValue value, int field) {
        if (null == value) {
            throw new NullPointerException();
        }

        switch (field) {
            case 129:
            case 130:
            case 151:
                ArrayList values = (ArrayList) headers.get(field);
                if (values == null) {
                    values = new ArrayList();
                }
                values.add(value);
                // Needed for the first append, when the list was just created. For later appends
                // it re-puts the same list.
                headers.put(field, values);
                break;

            default:
                throw new RuntimeException("Invalid header field!");
        }
    }

    /**
     * setLongValue does not check values, so a stored -1 cannot be told apart from an absent
     * field.
     */
    public long getLongValue(int field) {
        Long longValue = (Long) headers.get(field);
        return (null == longValue) ? -1 : longValue.longValue();
    }

    public void setLongValue(long value, int field) {
        switch (field) {
            case 133:
            case 135:
            case 136:
            case 142:
            case 157:
            case 159:
            case 161:
            case 173:
            case 175:
            case 179:
                headers.put(field, value);
                break;

            default:
                throw new RuntimeException("Invalid header field!");
        }
    }
}
