/*
 * Holds a user record with four optional fields (gender, age, id, source) and moves it through a
 * Protocol in one of two layouts. read and write pick a scheme by the protocol's scheme class. The
 * standard scheme streams tagged fields until a type-0 stop and skips any id or type it does not
 * expect. The tuple scheme writes a four-bit presence mask and then only the present values, in a
 * fixed order. Presence of gender, id and source is simply a non-null reference, while the
 * primitive age keeps its presence in bit 0 of issetBitfield, so setters, clear and copies must
 * keep that bit in step with the value.
 */
package app.protocol;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.BitSet;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class UserInfo implements Serializable, Cloneable, Struct {
    private static final StructDesc STRUCT_DESC =
            new StructDesc("UserInfo");
    /**
     * Header the standard scheme writes before each present field: the byte is the type code that
     * read pairs with readI32 (8) or readString (11), and the short is the id matched in read's
     * switch.
     */
    private static final FieldDesc GENDER_FIELD_DESC =
            new FieldDesc("gender", (byte) 8, (short) 1);
    private static final FieldDesc AGE_FIELD_DESC =
            new FieldDesc("age", (byte) 8, (short) 2);
    private static final FieldDesc ID_FIELD_DESC =
            new FieldDesc("id", (byte) 11, (short) 3);
    private static final FieldDesc SOURCE_FIELD_DESC =
            new FieldDesc("source", (byte) 11, (short) 4);

    private static final int AGE_ISSET_ID = 0;
    /**
     * Built once in the static block from an EnumMap, so iteration follows Field declaration
     * order; the wrapper rejects later changes.
     */
    public static final Map<Field, FieldMetaData> META_DATA_MAP;
    // Bit 0 marks the age field as set.
    private byte issetBitfield = 0;
    private Field[] optionals = new Field[]{Field.GENDER, Field.AGE, Field.ID, Field.SOURCE};
    /**
     * Keyed by the class a protocol returns from getScheme; read and write look up a factory here
     * and take a fresh scheme on each call, so the protocol alone decides between the tagged and
     * the tuple layout.
     */
    private static final Map<Class<? extends Scheme>, SchemeFactory> SCHEME_FACTORIES = new HashMap<>();

    static {
        SCHEME_FACTORIES.put(StandardScheme.class, new UserInfoStandardSchemeFactory());
        SCHEME_FACTORIES.put(TupleScheme.class, new UserInfoTupleSchemeFactory());
        Map<Field, FieldMetaData> metaDataMap = new EnumMap(Field.class);
        metaDataMap.put(Field.GENDER, new FieldMetaData("gender", (byte) 2, new StructMetaData((byte) 16, Gender.class)));
        metaDataMap.put(Field.AGE, new FieldMetaData("age", (byte) 2, new FieldValueMetaData((byte) 8)));
        metaDataMap.put(Field.ID, new FieldMetaData("id", (byte) 2, new FieldValueMetaData((byte) 11)));
        metaDataMap.put(Field.SOURCE, new FieldMetaData("source", (byte) 2, new FieldValueMetaData((byte) 11)));
        META_DATA_MAP = Collections.unmodifiableMap(metaDataMap);
        FieldMetaData.addStructMetaDataMap(UserInfo.class, META_DATA_MAP);
    }

    @Override
    public FieldIdEnum fieldForId(int fieldId) {
        // Delegates to Field.findByThriftId, so an id outside 1..4 yields null rather than an
        // exception.
        return UserInfo.this.findByFieldId(fieldId);
    }

    @Override
    public Struct copyAsBase() {
        // Same result as deepCopy, which goes through the copy constructor.
        return UserInfo.this.deepCopy();
    }

    public enum Field implements FieldIdEnum {
        GENDER((short) 1, "gender"),
        AGE((short) 2, "age"),
        ID((short) 3, "id"),
        SOURCE((short) 4, "source");

        /**
         * Filled once when the enum initialises, from each constant's field name; findByName
         * returns null for any name not among the four, including null.
         */
        private static final Map<String, Field> byName = new HashMap();

        static {
            Iterator iterator = EnumSet.allOf(Field.class).iterator();

            while (iterator.hasNext()) {
                Field field = (Field) iterator.next();
                byName.put(field.getFieldName(), field);
            }

        }

        /**
         * Maps a wire id to its constant, e.g. 3 gives ID; any other id, such as 5, gives null.
         */
        public static Field findByThriftId(int fieldId) {
            Field field;
            switch (fieldId) {
                case 1:
                    field = GENDER;
                    break;
                case 2:
                    field = AGE;
                    break;
                case 3:
                    field = ID;
                    break;
                case 4:
                    field = SOURCE;
                    break;
                default:
                    field = null;
            }

            return field;
        }

        /**
         * Turns the null case into an error, e.g. id 7 throws with the message "Field 7 doesn't
         * exist!".
         */
        public static Field findByThriftIdOrThrow(int fieldId) {
            Field field = findByThriftId(fieldId);
            if (field == null) {
                throw new IllegalArgumentException("Field " + fieldId + " doesn\'t exist!");
            } else {
                return field;
            }
        }

        public static Field findByName(String name) {
            return byName.get(name);
        }

        private final short thriftId;
        private final String fieldName;

        Field(short thriftId, String fieldName) {
            this.thriftId = thriftId;
            this.fieldName = fieldName;
        }

        @Override
        public short getThriftId() {
            return this.thriftId;
        }

        @Override
        public String getFieldName() {
            return this.fieldName;
        }

    }

    private static final class UserInfoStandardScheme extends StandardScheme {
        private UserInfoStandardScheme() {
        }

        @Override
        public void read(Protocol iprot, Struct base) throws ProtocolException {
            UserInfo struct = (UserInfo) base;
            iprot.readStructBegin();

            while (true) {
                FieldDesc schemeField = iprot.readFieldBegin();
                if (schemeField.type == 0) {
                    iprot.readStructEnd();
                    struct.validate();
                    return;
                }

                switch (schemeField.id) {
                    case 1:
                        if (schemeField.type == 8) {
                            // setGenderIsSet(true) changes nothing, so gender counts as present
                            // only if findByValue returned a non-null value.
                            struct.gender = Gender.findByValue(iprot.readI32());
                            struct.setGenderIsSet(true);
                        } else {
                            ProtocolUtil.skip(iprot, schemeField.type);
                        }
                        break;
                    case 2:
                        if (schemeField.type == 8) {
                            // The presence bit must be set explicitly here, since a decoded 0
                            // would otherwise look the same as an age that was never sent.
                            struct.age = iprot.readI32();
                            struct.setAgeIsSet(true);
                        } else {
                            ProtocolUtil.skip(iprot, schemeField.type);
                        }
                        break;
                    case 3:
                        if (schemeField.type == 11) {
                            struct.id = iprot.readString();
                            struct.setIdIsSet(true);
                        } else {
                            ProtocolUtil.skip(iprot, schemeField.type);
                        }
                        break;
                    case 4:
                        if (schemeField.type == 11) {
                            struct.source = iprot.readString();
                            struct.setSourceIsSet(true);
                        } else {
                            ProtocolUtil.skip(iprot, schemeField.type);
                        }
                        break;
                    default:
                        ProtocolUtil.skip(iprot, schemeField.type);
                }
            }
        }

        @Override
        public void write(Protocol oprot, Struct base) throws ProtocolException {
            UserInfo struct = (UserInfo) base;
            struct.validate();
            StructDesc structDesc = UserInfo.STRUCT_DESC;
            oprot.writeStructBegin();
            if (struct.gender != null && struct.isSetGender()) {
                oprot.writeFieldBegin(UserInfo.GENDER_FIELD_DESC);
                oprot.writeI32(struct.gender.getValue());
            }

            if (struct.isSetAge()) {
                oprot.writeFieldBegin(UserInfo.AGE_FIELD_DESC);
                oprot.writeI32(struct.age);
            }

            if (struct.id != null && struct.isSetId()) {
                oprot.writeFieldBegin(UserInfo.ID_FIELD_DESC);
                oprot.writeString(struct.id);
            }

            if (struct.source != null && struct.isSetSource()) {
                oprot.writeFieldBegin(UserInfo.SOURCE_FIELD_DESC);
                oprot.writeString(struct.source);
            }

            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    private static final class UserInfoStandardSchemeFactory implements SchemeFactory {
        private UserInfoStandardSchemeFactory() {
        }

        @Override
        public UserInfoStandardScheme getScheme() {
            return new UserInfoStandardScheme();
        }
    }

    private static final class UserInfoTupleScheme extends TupleScheme {
        private UserInfoTupleScheme() {
        }

        @Override
        public void read(Protocol prot, Struct base) throws ProtocolException {
            UserInfo struct = (UserInfo) base;
            TupleProtocol iprot = (TupleProtocol) prot;
            // Bit i follows Field order (0 gender, 1 age, 2 id, 3 source), and the values that
            // follow come in that same order, so this method and write must stay in step. For
            // example, bits 1 and 3 mean one int and then one string. Fields whose bit is clear
            // keep whatever value the struct already had.
            BitSet incoming = iprot.readBitSet(4);
            if (incoming.get(0)) {
                struct.gender = Gender.findByValue(iprot.readI32());
                struct.setGenderIsSet(true);
            }

            if (incoming.get(1)) {
                struct.age = iprot.readI32();
                struct.setAgeIsSet(true);
            }

            if (incoming.get(2)) {
                struct.id = iprot.readString();
                struct.setIdIsSet(true);
            }

            if (incoming.get(3)) {
                struct.source = iprot.readString();
                struct.setSourceIsSet(true);
            }

        }

        @Override
        public void write(Protocol prot, Struct base) throws ProtocolException {
            UserInfo struct = (UserInfo) base;
            TupleProtocol oprot = (TupleProtocol) prot;
            BitSet optionals = new BitSet();
            if (struct.isSetGender()) {
                optionals.set(0);
            }

            if (struct.isSetAge()) {
                optionals.set(1);
            }

            if (struct.isSetId()) {
                optionals.set(2);
            }

            if (struct.isSetSource()) {
                optionals.set(3);
            }

            oprot.writeBitSet(optionals, 4);
            if (struct.isSetGender()) {
                oprot.writeI32(struct.gender.getValue());
            }

            if (struct.isSetAge()) {
                oprot.writeI32(struct.age);
            }

            if (struct.isSetId()) {
                oprot.writeString(struct.id);
            }

            if (struct.isSetSource()) {
                oprot.writeString(struct.source);
            }

        }
    }

    private static final class UserInfoTupleSchemeFactory implements SchemeFactory {
        private UserInfoTupleSchemeFactory() {
        }

        @Override
        public UserInfoTupleScheme getScheme() {
            return new UserInfoTupleScheme();
        }
    }

    /**
     * Assigning gender, id or source directly also changes their presence. Assigning age directly
     * does not set bit 0, so write would omit it; use setAge instead.
     */
    public Gender gender;
    public int age;
    public String id;
    public String source;

    public UserInfo() {
    }

    /**
     * Copies issetBitfield first, so the copy has the same age presence; age is copied whatever
     * its bit. The null-guarded assignments copy the same references, so both objects share the
     * Gender and String instances.
     */
    public UserInfo(UserInfo other) {
        this.issetBitfield = other.issetBitfield;
        if (other.isSetGender()) {
            this.gender = other.gender;
        }

        this.age = other.age;
        if (other.isSetId()) {
            this.id = other.id;
        }

        if (other.isSetSource()) {
            this.source = other.source;
        }

    }

    public UserInfo deepCopy() {
        return new UserInfo(this);
    }

    @Override
    public void clear() {
        this.gender = null;
        this.setAgeIsSet(false);
        this.age = 0;
        this.id = null;
        this.source = null;
    }

    public Gender getGender() {
        return this.gender;
    }

    public UserInfo setGender(Gender gender) {
        this.gender = gender;
        return this;
    }

    public void unsetGender() {
        this.gender = null;
    }

    public boolean isSetGender() {
        return this.gender != null;
    }

    /**
     * Only false has an effect; a true value cannot make gender present without a non-null gender.
     */
    public void setGenderIsSet(boolean value) {
        if (!value) {
            this.gender = null;
        }
    }

    public int getAge() {
        return this.age;
    }

    public UserInfo setAge(int age) {
        this.age = age;
        this.setAgeIsSet(true);
        return this;
    }

    public void unsetAge() {
        // Clears bit 0 but leaves the value. For example, after setAge(30) then unsetAge, getAge
        // still returns 30 while isSetAge is false and both schemes omit age.
        this.issetBitfield &= ~1;
    }

    public boolean isSetAge() {
        // Age presence lives only in this bit and is independent of the age value.
        return BitUtils.testBit(this.issetBitfield, 0);
    }

    public void setAgeIsSet(boolean value) {
        this.issetBitfield = (byte) BitUtils.setBit(this.issetBitfield, 0, value);
    }

    public String getId() {
        return this.id;
    }

    public UserInfo setId(String id) {
        this.id = id;
        return this;
    }

    public void unsetId() {
        this.id = null;
    }

    public boolean isSetId() {
        return this.id != null;
    }

    public void setIdIsSet(boolean value) {
        if (!value) {
            this.id = null;
        }
    }

    public String getSource() {
        return this.source;
    }

    public UserInfo setSource(String source) {
        this.source = source;
        return this;
    }

    public void unsetSource() {
        this.source = null;
    }

    public boolean isSetSource() {
        return this.source != null;
    }

    public void setSourceIsSet(boolean value) {
        if (!value) {
            this.source = null;
        }
    }

    public Field findByFieldId(int fieldId) {
        return Field.findByThriftId(fieldId);
    }

    @Override
    public void read(Protocol iprot) throws ProtocolException {
        // Dispatches on the protocol's scheme class; a scheme class other than the two registered
        // keys finds no factory and fails with a NullPointerException.
        SCHEME_FACTORIES.get(iprot.getScheme()).getScheme().read(iprot, this);
    }

    @Override
    public void write(Protocol oprot) throws ProtocolException {
        SCHEME_FACTORIES.get(oprot.getScheme()).getScheme().write(oprot, this);
    }

    @Override
    public String toString() {
        // Lists only present fields, separated by commas. For example, unset gender, age 30, id
        // "u1" and null source give "UserInfo(age:30, id:u1)".
        StringBuilder sb = new StringBuilder("UserInfo(");
        boolean first = true;
        if (this.isSetGender()) {
            sb.append("gender:");
            if (this.gender == null) {
                sb.append("null");
            } else {
                sb.append(this.gender);
            }

            first = false;
        }

        if (this.isSetAge()) {
            if (!first) {
                sb.append(", ");
            }

            sb.append("age:");
            sb.append(this.age);

            first = false;
        }

        if (this.isSetId()) {
            if (!first) {
                sb.append(", ");
            }

            sb.append("id:");
            if (this.id == null) {
                sb.append("null");
            } else {
                sb.append(this.id);
            }

            first = false;
        }

        if (this.isSetSource()) {
            if (!first) {
                sb.append(", ");
            }

            sb.append("source:");
            if (this.source == null) {
                sb.append("null");
            } else {
                sb.append(this.source);
            }
        }

        sb.append(")");
        return sb.toString();
    }

    /**
     * Contains no checks, so every mix of set and unset fields passes; the standard scheme calls
     * it after reading and before writing.
     */
    public void validate() throws ProtocolException {
    }

    // Under these names Java serialization does not call these methods.
    private void writeToStream(ObjectOutputStream out) throws IOException {
        try {
            // Uses the binary protocol over the object stream and rethrows ProtocolException as
            // IOException, keeping only its message.
            this.write(new BinaryProtocol(new StreamTransport(out)));
        } catch (ProtocolException ex) {
            throw new IOException(ex.getMessage());
        }
    }

    private void readFromStream(ObjectInputStream in) throws IOException, ClassNotFoundException {
        try {
            // Clears age's presence bit so that after the read it reflects only what the stream
            // carried.
            this.issetBitfield = 0;
            this.read(new BinaryProtocol(new StreamTransport(in)));
        } catch (ProtocolException ex) {
            throw new IOException(ex.getMessage());
        }
    }
}
