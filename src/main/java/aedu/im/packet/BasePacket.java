/*
 * Defines the Packet message of the aedu.im.packet protobuf schema and reads and writes it in the
 * protobuf binary format. Packet is an envelope with two required strings (from, to), an optional
 * error string and five optional nested messages (iq, presence, message, notification, qkxb).
 * Parsing runs through PARSER into a private constructor that reads tags from a CodedInputStream;
 * construction runs through the mutable Builder, whose buildPartial moves its values and presence
 * bits into a new Packet. Both sides track set fields in a bitField0_ mask with one bit per field
 * in field-number order, and the has, isInitialized, size and write methods all consult that mask.
 * The static initializer at the end builds the schema descriptor and the reflective accessor table
 * that the protobuf runtime reaches through getDescriptor and internalGetFieldAccessorTable.
 */
package aedu.im.packet;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.Parser;
import com.google.protobuf.SingleFieldBuilder;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectStreamException;

/**
 * Holds only static members and nested types; the private constructor below keeps it from being
 * instantiated.
 */
public final class BasePacket {
    private BasePacket() {
    }

    /**
     * The body is empty, so the given registry is left unchanged and nothing from this schema is
     * added to it.
     */
    public static void registerAllExtensions(ExtensionRegistry registry) {
    }

    /**
     * Read-only view shared by Packet and Packet.Builder, so code that only reads fields can
     * accept either a finished message or a builder still being filled. Each field has a has
     * method that reports its presence bit. String fields also expose a ByteString form holding
     * the UTF-8 bytes, and message fields expose an OrBuilder form that a builder may back with a
     * live nested builder.
     */
    public interface PacketOrBuilder extends MessageOrBuilder {

        boolean hasFrom();

        /**
         * Returns a value even when the field is unset, and an unset string reads as the empty
         * string, so only hasFrom can tell an absent field from an empty one.
         */
        String getFrom();

        ByteString getFromBytes();

        boolean hasTo();

        String getTo();

        ByteString getToBytes();

        boolean hasError();

        String getError();

        ByteString getErrorBytes();

        boolean hasIq();

        /**
         * An unset nested field yields that type's default instance rather than null, so check
         * hasIq before treating the returned value as present. The same holds for the other four
         * nested fields below.
         */
        Iq.IqPacket getIq();

        Iq.IqPacketOrBuilder getIqOrBuilder();

        boolean hasPresence();

        Presence.PresencePacket getPresence();

        Presence.PresencePacketOrBuilder getPresenceOrBuilder();

        boolean hasMessage();

        Message.MessagePacket getMessage();

        Message.MessagePacketOrBuilder getMessageOrBuilder();

        boolean hasNotification();

        Notification.NotificationPacket getNotification();

        Notification.NotificationPacketOrBuilder getNotificationOrBuilder();

        boolean hasQkxb();

        QKXB.QKXBPacket getQkxb();

        QKXB.QKXBPacketOrBuilder getQkxbOrBuilder();
    }

    /**
     * Once a Packet is constructed its field values do not change. They are assigned either in the
     * parsing constructor or by Builder.buildPartial. Afterwards only the string caches in from_,
     * to_ and error_ and the two memo fields change.
     */
    public static final class Packet extends GeneratedMessage implements PacketOrBuilder {
        /**
         * Shared empty packet returned by getDefaultInstance. Builder.mergeFrom compares against
         * it by identity to skip merges that would change nothing. Its from and to fields are
         * unset, so isInitialized returns false for it.
         */
        private static final Packet defaultInstance;
        /**
         * Every parseFrom and parseDelimitedFrom overload below goes through this parser.
         * parsePartialFrom only runs the tag-reading constructor; the library's parseFrom methods
         * then reject a result whose required fields are missing.
         */
        public static Parser<Packet> PARSER = new AbstractParser<Packet>() {
            public Packet parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
                return new Packet(input, extensionRegistry);
            }
        };
        private static final long serialVersionUID = 0L;

        static {
            // Uses the constructor that needs no builder or stream, then initFields gives every
            // field its empty default. bitField0_ stays 0, so every has method on the default
            // instance returns false.
            defaultInstance = new Packet(true);
            defaultInstance.initFields();
        }

        /**
         * Fields whose tags this schema does not recognize. They are kept so that writeTo writes
         * them back out and getSerializedSize counts them.
         */
        private final UnknownFieldSet unknownFields;
        /**
         * Presence mask: 0x01 from, 0x02 to, 0x04 error, 0x08 iq, 0x10 presence, 0x20 message,
         * 0x40 notification, 0x80 qkxb. A field whose bit is clear is left out by writeTo and
         * getSerializedSize, whatever value it holds.
         */
        private int bitField0_;
        /**
         * Holds either a String or the raw ByteString read from the wire. getFrom and getFromBytes
         * convert between the two on demand and store the converted form back here. to_ and error_
         * follow the same rule.
         */
        private Object from_;
        private Object to_;
        private Object error_;
        private Iq.IqPacket iq_;
        private Presence.PresencePacket presence_;
        private Message.MessagePacket message_;
        private Notification.NotificationPacket notification_;
        private QKXB.QKXBPacket qkxb_;
        /**
         * -1 means not yet computed, 0 means some required field is missing, and 1 means the
         * packet is complete. The answer can be cached because the packet's fields no longer
         * change.
         */
        private byte memoizedIsInitialized = -1;
        /**
         * Stays -1 until getSerializedSize first runs, then holds the total encoded length in
         * bytes.
         */
        private int memoizedSerializedSize = -1;

        /**
         * Used by Builder.buildPartial, which assigns every field directly after this constructor
         * returns; only the unknown fields are taken from the builder here.
         */
        private Packet(GeneratedMessage.Builder<?> builder) {
            super(builder);
            unknownFields = builder.getUnknownFields();
        }

        /**
         * Used only to create the default instance. The boolean is never read; it only gives this
         * constructor a signature distinct from the others.
         */
        private Packet(boolean noInit) {
            unknownFields = UnknownFieldSet.getDefaultInstance();
        }

        public static Packet getDefaultInstance() {
            return defaultInstance;
        }

        /**
         * Reads a static field that the BasePacket static initializer assigns, so the first call
         * also forces the whole file descriptor to be built.
         */
        public static final Descriptors.Descriptor getDescriptor() {
            return BasePacket.internal_static_aedu_im_packet_Packet_descriptor;
        }

        /**
         * Each parseFrom overload delegates to PARSER, so malformed bytes and a missing from or to
         * both end in InvalidProtocolBufferException instead of a partial packet.
         */
        public static Packet parseFrom(ByteString data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static Packet parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static Packet parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static Packet parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static Packet parseFrom(InputStream input) throws IOException {
            return PARSER.parseFrom(input);
        }

        public static Packet parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return PARSER.parseFrom(input, extensionRegistry);
        }

        /**
         * Reads a varint length prefix and then exactly that many bytes as one Packet, which lets
         * several packets follow one another on one stream. Returns null when the stream is
         * already at its end.
         */
        public static Packet parseDelimitedFrom(InputStream input) throws IOException {
            return PARSER.parseDelimitedFrom(input);
        }

        public static Packet parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return PARSER.parseDelimitedFrom(input, extensionRegistry);
        }

        public static Packet parseFrom(CodedInputStream input) throws IOException {
            return PARSER.parseFrom(input);
        }

        public static Packet parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return PARSER.parseFrom(input, extensionRegistry);
        }

        public static Builder newBuilder() {
            return Builder.create();
        }

        /**
         * Starts from an empty builder and merges the prototype into it, so the builder takes on
         * the prototype's set fields and presence bits. The prototype itself is not modified.
         */
        public static Builder newBuilder(Packet prototype) {
            return newBuilder().mergeFrom(prototype);
        }

        public Packet getDefaultInstanceForType() {
            return defaultInstance;
        }

        public final UnknownFieldSet getUnknownFields() {
            return unknownFields;
        }

        /**
         * required string from = 1;
         */
        public static final int FROM_FIELD_NUMBER = 1;

        /**
         * required string to = 2;
         */
        public static final int TO_FIELD_NUMBER = 2;

        /**
         * optional string error = 3;
         */
        public static final int ERROR_FIELD_NUMBER = 3;

        /**
         * optional .aedu.im.packet.IqPacket iq = 4;
         */
        public static final int IQ_FIELD_NUMBER = 4;

        /**
         * optional .aedu.im.packet.PresencePacket presence = 5;
         */
        public static final int PRESENCE_FIELD_NUMBER = 5;

        /**
         * optional .aedu.im.packet.MessagePacket message = 6;
         */
        public static final int MESSAGE_FIELD_NUMBER = 6;

        /**
         * optional .aedu.im.packet.NotificationPacket notification = 7;
         */
        public static final int NOTIFICATION_FIELD_NUMBER = 7;

        /**
         * optional .aedu.im.packet.QKXBPacket qkxb = 8;
         */
        public static final int QKXB_FIELD_NUMBER = 8;

        /**
         * Reads tags until the input ends (tag 0) or parseUnknownField reports an end-group tag. A
         * tag is the field number shifted left by three, ORed with the wire type. For
         * length-delimited field 1 that gives (1 << 3) | 2 = 10, field 2 gives 18, and so on up to
         * 66 for field 8. Any other tag, including a known field number with an unexpected wire
         * type, goes to the unknown field set.
         */
        private Packet(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            // Sets the defaults first, so fields missing from the input read as empty strings and
            // default instances rather than null.
            initFields();
            com.google.protobuf.UnknownFieldSet.Builder unknownFields = com.google.protobuf.UnknownFieldSet.newBuilder();
            try {
                boolean done = false;
                while (!done) {
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            done = true;
                            break;
                        // Appears before the numbered cases but is still taken only for tags none
                        // of them match; the position of default in a Java switch does not affect
                        // matching.
                        default: {
                            // Copies the unrecognized field into unknownFields. It returns false
                            // for an end-group tag, which ends this message's fields.
                            if (!parseUnknownField(input, unknownFields,
                                    extensionRegistry, tag)) {
                                done = true;
                            }
                            break;
                        }
                        case 10: {
                            bitField0_ |= 0x00000001;
                            // Stores the raw bytes, not a String; UTF-8 decoding waits until
                            // getFrom is first called. If field 1 appears twice in the input, the
                            // later value replaces the earlier one, and cases 18 and 26 behave the
                            // same way.
                            from_ = input.readBytes();
                            break;
                        }
                        case 18: {
                            bitField0_ |= 0x00000002;
                            to_ = input.readBytes();
                            break;
                        }
                        case 26: {
                            bitField0_ |= 0x00000004;
                            error_ = input.readBytes();
                            break;
                        }
                        case 34: {
                            // If field 4 appears more than once, the new occurrence is merged into
                            // the earlier one instead of replacing it. The earlier value becomes a
                            // builder, the freshly read value is merged on top, and buildPartial
                            // keeps the result without checking the nested required fields.
                            Iq.IqPacket.Builder subBuilder = null;
                            if (((bitField0_ & 0x00000008) == 0x00000008)) {
                                subBuilder = iq_.toBuilder();
                            }
                            iq_ = input.readMessage(Iq.IqPacket.PARSER, extensionRegistry);
                            if (subBuilder != null) {
                                subBuilder.mergeFrom(iq_);
                                iq_ = subBuilder.buildPartial();
                            }
                            bitField0_ |= 0x00000008;
                            break;
                        }
                        case 42: {
                            // Same merge-on-repeat handling as field 4, here for presence, which
                            // is field 5 with tag 42 and bit 0x10.
                            Presence.PresencePacket.Builder subBuilder = null;
                            if (((bitField0_ & 0x00000010) == 0x00000010)) {
                                subBuilder = presence_.toBuilder();
                            }
                            presence_ = input.readMessage(Presence.PresencePacket.PARSER, extensionRegistry);
                            if (subBuilder != null) {
                                subBuilder.mergeFrom(presence_);
                                presence_ = subBuilder.buildPartial();
                            }
                            bitField0_ |= 0x00000010;
                            break;
                        }
                        case 50: {
                            // Same merge-on-repeat handling, here for message, which is field 6
                            // with tag 50 and bit 0x20.
                            Message.MessagePacket.Builder subBuilder = null;
                            if (((bitField0_ & 0x00000020) == 0x00000020)) {
                                subBuilder = message_.toBuilder();
                            }
                            message_ = input.readMessage(Message.MessagePacket.PARSER, extensionRegistry);
                            if (subBuilder != null) {
                                subBuilder.mergeFrom(message_);
                                message_ = subBuilder.buildPartial();
                            }
                            bitField0_ |= 0x00000020;
                            break;
                        }
                        case 58: {
                            // Same merge-on-repeat handling, here for notification, which is field
                            // 7 with tag 58 and bit 0x40.
                            Notification.NotificationPacket.Builder subBuilder = null;
                            if (((bitField0_ & 0x00000040) == 0x00000040)) {
                                subBuilder = notification_.toBuilder();
                            }
                            notification_ = input.readMessage(Notification.NotificationPacket.PARSER, extensionRegistry);
                            if (subBuilder != null) {
                                subBuilder.mergeFrom(notification_);
                                notification_ = subBuilder.buildPartial();
                            }
                            bitField0_ |= 0x00000040;
                            break;
                        }
                        case 66: {
                            // Same merge-on-repeat handling, here for qkxb, which is field 8 with
                            // tag 66 and bit 0x80.
                            QKXB.QKXBPacket.Builder subBuilder = null;
                            if (((bitField0_ & 0x00000080) == 0x00000080)) {
                                subBuilder = qkxb_.toBuilder();
                            }
                            qkxb_ = input.readMessage(QKXB.QKXBPacket.PARSER, extensionRegistry);
                            if (subBuilder != null) {
                                subBuilder.mergeFrom(qkxb_);
                                qkxb_ = subBuilder.buildPartial();
                            }
                            bitField0_ |= 0x00000080;
                            break;
                        }
                    }
                }
            } catch (InvalidProtocolBufferException e) {
                // Attaches the partly filled packet to the exception, so Builder.mergeFrom can
                // keep the fields that were read before the error.
                throw e.setUnfinishedMessage(this);
            } catch (java.io.IOException e) {
                // Other I/O failures are rewrapped as InvalidProtocolBufferException with the same
                // message, so callers see a single exception type that also carries the partial
                // packet.
                throw new InvalidProtocolBufferException(
                        e.getMessage()).setUnfinishedMessage(this);
            } finally {
                // Runs on success and on failure alike, so a partial packet attached to an
                // exception also has its unknown fields set.
                this.unknownFields = unknownFields.build();
                makeExtensionsImmutable();
            }
        }

        /**
         * Binds the reflective accessor table to Packet and its Builder when it is first
         * requested. The table was created in the BasePacket static initializer with one name per
         * field.
         */
        protected FieldAccessorTable internalGetFieldAccessorTable() {
            return BasePacket.internal_static_aedu_im_packet_Packet_fieldAccessorTable.ensureFieldAccessorsInitialized(Packet.class, Builder.class);
        }

        public Parser<Packet> getParserForType() {
            return PARSER;
        }

        public boolean hasFrom() {
            return ((bitField0_ & 0x00000001) == 0x00000001);
        }

        /**
         * Decodes the stored bytes as UTF-8 and caches the String only when the bytes are valid
         * UTF-8. For invalid bytes, from_ keeps the original bytes and each call decodes them
         * again. That way getFromBytes and writeTo still emit exactly the bytes that were
         * received.
         */
        public String getFrom() {
            Object ref = from_;
            if (ref instanceof String) {
                return (String) ref;
            } else {
                ByteString bs =
                        (ByteString) ref;
                String s = bs.toStringUtf8();
                if (bs.isValidUtf8()) {
                    from_ = s;
                }
                return s;
            }
        }

        /**
         * Encodes a cached String to UTF-8 and stores the ByteString back in from_, so later calls
         * from writeTo and getSerializedSize reuse it without encoding again. After this call,
         * getFrom has to decode again, because the field now holds bytes.
         */
        public ByteString getFromBytes() {
            Object ref = from_;
            if (ref instanceof String) {
                ByteString b =
                        ByteString.copyFromUtf8((String) ref);
                from_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        public boolean hasTo() {
            return ((bitField0_ & 0x00000002) == 0x00000002);
        }

        /**
         * Same decoding and caching as getFrom, applied to the to field.
         */
        public String getTo() {
            Object ref = to_;
            if (ref instanceof String) {
                return (String) ref;
            } else {
                ByteString bs =
                        (ByteString) ref;
                String s = bs.toStringUtf8();
                if (bs.isValidUtf8()) {
                    to_ = s;
                }
                return s;
            }
        }

        /**
         * Same encoding and caching as getFromBytes, applied to the to field.
         */
        public ByteString getToBytes() {
            Object ref = to_;
            if (ref instanceof String) {
                ByteString b =
                        ByteString.copyFromUtf8((String) ref);
                to_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        public boolean hasError() {
            return ((bitField0_ & 0x00000004) == 0x00000004);
        }

        /**
         * Same decoding and caching as getFrom, applied to the error field.
         */
        public String getError() {
            Object ref = error_;
            if (ref instanceof String) {
                return (String) ref;
            } else {
                ByteString bs =
                        (ByteString) ref;
                String s = bs.toStringUtf8();
                if (bs.isValidUtf8()) {
                    error_ = s;
                }
                return s;
            }
        }

        /**
         * Same encoding and caching as getFromBytes, applied to the error field.
         */
        public ByteString getErrorBytes() {
            Object ref = error_;
            if (ref instanceof String) {
                ByteString b =
                        ByteString.copyFromUtf8((String) ref);
                error_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        public boolean hasIq() {
            return ((bitField0_ & 0x00000008) == 0x00000008);
        }

        public Iq.IqPacket getIq() {
            return iq_;
        }

        /**
         * On the message, the plain getter and the OrBuilder getter return the same stored object;
         * only the Builder can back the OrBuilder form with a live nested builder.
         */
        public Iq.IqPacketOrBuilder getIqOrBuilder() {
            return iq_;
        }

        public boolean hasPresence() {
            return ((bitField0_ & 0x00000010) == 0x00000010);
        }

        public Presence.PresencePacket getPresence() {
            return presence_;
        }

        public Presence.PresencePacketOrBuilder getPresenceOrBuilder() {
            return presence_;
        }

        public boolean hasMessage() {
            return ((bitField0_ & 0x00000020) == 0x00000020);
        }

        public Message.MessagePacket getMessage() {
            return message_;
        }

        public Message.MessagePacketOrBuilder getMessageOrBuilder() {
            return message_;
        }

        public boolean hasNotification() {
            return ((bitField0_ & 0x00000040) == 0x00000040);
        }

        public Notification.NotificationPacket getNotification() {
            return notification_;
        }

        public Notification.NotificationPacketOrBuilder getNotificationOrBuilder() {
            return notification_;
        }

        public boolean hasQkxb() {
            return ((bitField0_ & 0x00000080) == 0x00000080);
        }

        public QKXB.QKXBPacket getQkxb() {
            return qkxb_;
        }

        public QKXB.QKXBPacketOrBuilder getQkxbOrBuilder() {
            return qkxb_;
        }

        /**
         * Gives each field its empty default before parsing and for the default instance. Strings
         * start as "" and nested fields as their types' default instances.
         */
        private void initFields() {
            from_ = "";
            to_ = "";
            error_ = "";
            iq_ = Iq.IqPacket.getDefaultInstance();
            presence_ = Presence.PresencePacket.getDefaultInstance();
            message_ = Message.MessagePacket.getDefaultInstance();
            notification_ = Notification.NotificationPacket.getDefaultInstance();
            qkxb_ = QKXB.QKXBPacket.getDefaultInstance();
        }

        /**
         * Checks that from and to are both set and that each nested message that is set is itself
         * complete. An unset nested message is not checked, so a packet with only from and to set
         * passes. A packet with from, to and an iq whose own required field is missing fails. The
         * first answer is cached in memoizedIsInitialized.
         */
        public final boolean isInitialized() {
            byte isInitialized = memoizedIsInitialized;
            // -1 falls through to the full check; 0 or 1 is returned as the cached answer.
            if (isInitialized != -1) return isInitialized == 1;

            if (!hasFrom()) {
                memoizedIsInitialized = 0;
                return false;
            }
            if (!hasTo()) {
                memoizedIsInitialized = 0;
                return false;
            }
            if (hasIq()) {
                if (!getIq().isInitialized()) {
                    memoizedIsInitialized = 0;
                    return false;
                }
            }
            if (hasPresence()) {
                if (!getPresence().isInitialized()) {
                    memoizedIsInitialized = 0;
                    return false;
                }
            }
            if (hasMessage()) {
                if (!getMessage().isInitialized()) {
                    memoizedIsInitialized = 0;
                    return false;
                }
            }
            if (hasNotification()) {
                if (!getNotification().isInitialized()) {
                    memoizedIsInitialized = 0;
                    return false;
                }
            }
            if (hasQkxb()) {
                if (!getQkxb().isInitialized()) {
                    memoizedIsInitialized = 0;
                    return false;
                }
            }
            memoizedIsInitialized = 1;
            return true;
        }

        /**
         * Writes the set fields in field-number order and then the unknown fields; the byte count
         * equals what getSerializedSize reports.
         */
        public void writeTo(CodedOutputStream output) throws IOException {
            // Fills the size cache of this packet and, through computeMessageSize, of each set
            // nested message, so the length prefixes written by writeMessage come from memoized
            // values.
            getSerializedSize();
            if (((bitField0_ & 0x00000001) == 0x00000001)) {
                output.writeBytes(1, getFromBytes());
            }
            if (((bitField0_ & 0x00000002) == 0x00000002)) {
                output.writeBytes(2, getToBytes());
            }
            if (((bitField0_ & 0x00000004) == 0x00000004)) {
                output.writeBytes(3, getErrorBytes());
            }
            if (((bitField0_ & 0x00000008) == 0x00000008)) {
                output.writeMessage(4, iq_);
            }
            if (((bitField0_ & 0x00000010) == 0x00000010)) {
                output.writeMessage(5, presence_);
            }
            if (((bitField0_ & 0x00000020) == 0x00000020)) {
                output.writeMessage(6, message_);
            }
            if (((bitField0_ & 0x00000040) == 0x00000040)) {
                output.writeMessage(7, notification_);
            }
            if (((bitField0_ & 0x00000080) == 0x00000080)) {
                output.writeMessage(8, qkxb_);
            }
            // Writes back the fields this schema did not recognize, so a packet that is parsed and
            // sent on keeps them.
            getUnknownFields().writeTo(output);
        }

        /**
         * For each set field, adds the tag bytes, a varint length and the payload. With from =
         * "ab" and to = "c" and nothing else set, field 1 costs 1 tag byte + 1 length byte + 2 = 4
         * and field 2 costs 1 + 1 + 1 = 3, for a total of 7. The total is cached after the first
         * call.
         */
        public int getSerializedSize() {
            int size = memoizedSerializedSize;
            if (size != -1) return size;

            size = 0;
            if (((bitField0_ & 0x00000001) == 0x00000001)) {
                size += CodedOutputStream
                        .computeBytesSize(1, getFromBytes());
            }
            if (((bitField0_ & 0x00000002) == 0x00000002)) {
                size += CodedOutputStream
                        .computeBytesSize(2, getToBytes());
            }
            if (((bitField0_ & 0x00000004) == 0x00000004)) {
                size += CodedOutputStream
                        .computeBytesSize(3, getErrorBytes());
            }
            if (((bitField0_ & 0x00000008) == 0x00000008)) {
                size += CodedOutputStream
                        .computeMessageSize(4, iq_);
            }
            if (((bitField0_ & 0x00000010) == 0x00000010)) {
                size += CodedOutputStream
                        .computeMessageSize(5, presence_);
            }
            if (((bitField0_ & 0x00000020) == 0x00000020)) {
                size += CodedOutputStream
                        .computeMessageSize(6, message_);
            }
            if (((bitField0_ & 0x00000040) == 0x00000040)) {
                size += CodedOutputStream
                        .computeMessageSize(7, notification_);
            }
            if (((bitField0_ & 0x00000080) == 0x00000080)) {
                size += CodedOutputStream
                        .computeMessageSize(8, qkxb_);
            }
            size += getUnknownFields().getSerializedSize();
            memoizedSerializedSize = size;
            return size;
        }

        /**
         * Passes Java serialization to the superclass, which substitutes its own serialized form
         * for this object.
         */
        protected Object writeReplace()
                throws ObjectStreamException {
            return super.writeReplace();
        }

        public Builder newBuilderForType() {
            return newBuilder();
        }

        /**
         * Returns a new builder preloaded with this packet's set fields; editing that builder does
         * not change this packet.
         */
        public Builder toBuilder() {
            return newBuilder(this);
        }

        /**
         * Used when this packet is the value of a nested field builder inside another builder.
         * Edits made through the returned builder notify that parent through onChanged.
         */
        protected Builder newBuilderForType(
                BuilderParent parent) {
            Builder builder = new Builder(parent);
            return builder;
        }

        /**
         * Mutable counterpart of Packet. Each nested message field is held either as a plain value
         * in iq_ and its siblings or, once a nested builder has been requested, inside a
         * SingleFieldBuilder with the plain field set to null. Every accessor first checks which
         * of the two holds the value. Presence uses the same bit layout as Packet.bitField0_.
         */
        public static final class Builder
                extends GeneratedMessage.Builder<Builder>
                implements PacketOrBuilder {
            private int bitField0_;
            /**
             * Like the message's string fields, these hold a String or a ByteString depending on
             * which setter or getter ran last.
             */
            private Object from_ = "";
            private Object to_ = "";
            private Object error_ = "";
            private Iq.IqPacket iq_ = Iq.IqPacket.getDefaultInstance();
            private Presence.PresencePacket presence_ = Presence.PresencePacket.getDefaultInstance();
            private Message.MessagePacket message_ = Message.MessagePacket.getDefaultInstance();
            private Notification.NotificationPacket notification_ = Notification.NotificationPacket.getDefaultInstance();
            private QKXB.QKXBPacket qkxb_ = QKXB.QKXBPacket.getDefaultInstance();

            /**
             * Null until getIqFieldBuilder runs. From then on it holds the iq value and iq_ stays
             * null; the four field builders below follow the same rule for their fields.
             */
            private SingleFieldBuilder<Iq.IqPacket, Iq.IqPacket.Builder, Iq.IqPacketOrBuilder> iqBuilder_;

            private SingleFieldBuilder<Presence.PresencePacket, Presence.PresencePacket.Builder, Presence.PresencePacketOrBuilder> presenceBuilder_;

            private SingleFieldBuilder<Message.MessagePacket, Message.MessagePacket.Builder, Message.MessagePacketOrBuilder> messageBuilder_;

            private SingleFieldBuilder<Notification.NotificationPacket, Notification.NotificationPacket.Builder, Notification.NotificationPacketOrBuilder> notificationBuilder_;

            private SingleFieldBuilder<QKXB.QKXBPacket, QKXB.QKXBPacket.Builder, QKXB.QKXBPacketOrBuilder> qkxbBuilder_;

            /**
             * Creates all nested field builders at once only when the library's
             * alwaysUseFieldBuilders flag is on; otherwise each one is made on first use.
             */
            private Builder() {
                maybeForceBuilderInitialization();
            }

            /**
             * Builder nested inside a parent builder; the parent is passed to the superclass so
             * that changes here are reported upward.
             */
            private Builder(
                    BuilderParent parent) {
                super(parent);
                maybeForceBuilderInitialization();
            }

            public static final Descriptors.Descriptor
            getDescriptor() {
                return BasePacket.internal_static_aedu_im_packet_Packet_descriptor;
            }

            protected FieldAccessorTable
            internalGetFieldAccessorTable() {
                return BasePacket.internal_static_aedu_im_packet_Packet_fieldAccessorTable
                        .ensureFieldAccessorsInitialized(
                                Packet.class, Builder.class);
            }

            private void maybeForceBuilderInitialization() {
                if (alwaysUseFieldBuilders) {
                    getIqFieldBuilder();
                    getPresenceFieldBuilder();
                    getMessageFieldBuilder();
                    getNotificationFieldBuilder();
                    getQkxbFieldBuilder();
                }
            }

            private static Builder create() {
                return new Builder();
            }

            /**
             * Resets every field to its default and clears every presence bit. Nested fields that
             * already have a field builder are cleared through that builder, because the plain
             * field is null in that case.
             */
            public Builder clear() {
                super.clear();
                from_ = "";
                bitField0_ = (bitField0_ & ~0x00000001);
                to_ = "";
                bitField0_ = (bitField0_ & ~0x00000002);
                error_ = "";
                bitField0_ = (bitField0_ & ~0x00000004);
                if (iqBuilder_ == null) {
                    iq_ = Iq.IqPacket.getDefaultInstance();
                } else {
                    iqBuilder_.clear();
                }
                bitField0_ = (bitField0_ & ~0x00000008);
                if (presenceBuilder_ == null) {
                    presence_ = Presence.PresencePacket.getDefaultInstance();
                } else {
                    presenceBuilder_.clear();
                }
                bitField0_ = (bitField0_ & ~0x00000010);
                if (messageBuilder_ == null) {
                    message_ = Message.MessagePacket.getDefaultInstance();
                } else {
                    messageBuilder_.clear();
                }
                bitField0_ = (bitField0_ & ~0x00000020);
                if (notificationBuilder_ == null) {
                    notification_ = Notification.NotificationPacket.getDefaultInstance();
                } else {
                    notificationBuilder_.clear();
                }
                bitField0_ = (bitField0_ & ~0x00000040);
                if (qkxbBuilder_ == null) {
                    qkxb_ = QKXB.QKXBPacket.getDefaultInstance();
                } else {
                    qkxbBuilder_.clear();
                }
                bitField0_ = (bitField0_ & ~0x00000080);
                return this;
            }

            /**
             * Builds a partial packet from the current state and merges it into a fresh builder,
             * so a builder can be cloned before its required fields are set. Afterwards the two
             * builders change independently.
             */
            public Builder clone() {
                return create().mergeFrom(buildPartial());
            }

            public Descriptors.Descriptor
            getDescriptorForType() {
                return BasePacket.internal_static_aedu_im_packet_Packet_descriptor;
            }

            public Packet getDefaultInstanceForType() {
                return Packet.getDefaultInstance();
            }

            /**
             * Throws if from or to is unset or if a set nested message is incomplete; the check
             * runs on the built packet. Callers that need to accept incomplete data use
             * buildPartial instead.
             */
            public Packet build() {
                Packet result = buildPartial();
                if (!result.isInitialized()) {
                    throw newUninitializedMessageException(result);
                }
                return result;
            }

            /**
             * Moves each field's value into a new Packet but transfers only the presence bits that
             * are set in this builder. Values are stored even for unset fields, so an unset string
             * still carries its empty default into the packet. Nested fields held in a field
             * builder are built through that builder.
             */
            public Packet buildPartial() {
                Packet result = new Packet(this);
                // from_bitField0_ is a snapshot of this builder's mask and to_bitField0_ is the
                // mask being assembled for result; neither is related to the from and to fields.
                int from_bitField0_ = bitField0_;
                int to_bitField0_ = 0;
                if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
                    to_bitField0_ |= 0x00000001;
                }
                // String and ByteString are immutable, so the packet and the builder can hold the
                // same object. A later setFrom replaces the builder's reference without affecting
                // the packet.
                result.from_ = from_;
                if (((from_bitField0_ & 0x00000002) == 0x00000002)) {
                    to_bitField0_ |= 0x00000002;
                }
                result.to_ = to_;
                if (((from_bitField0_ & 0x00000004) == 0x00000004)) {
                    to_bitField0_ |= 0x00000004;
                }
                result.error_ = error_;
                if (((from_bitField0_ & 0x00000008) == 0x00000008)) {
                    to_bitField0_ |= 0x00000008;
                }
                // When a field builder exists, iq_ is null, so the value must come from
                // iqBuilder_.build(); the four nested fields below use the same branch.
                if (iqBuilder_ == null) {
                    result.iq_ = iq_;
                } else {
                    result.iq_ = iqBuilder_.build();
                }
                if (((from_bitField0_ & 0x00000010) == 0x00000010)) {
                    to_bitField0_ |= 0x00000010;
                }
                if (presenceBuilder_ == null) {
                    result.presence_ = presence_;
                } else {
                    result.presence_ = presenceBuilder_.build();
                }
                if (((from_bitField0_ & 0x00000020) == 0x00000020)) {
                    to_bitField0_ |= 0x00000020;
                }
                if (messageBuilder_ == null) {
                    result.message_ = message_;
                } else {
                    result.message_ = messageBuilder_.build();
                }
                if (((from_bitField0_ & 0x00000040) == 0x00000040)) {
                    to_bitField0_ |= 0x00000040;
                }
                if (notificationBuilder_ == null) {
                    result.notification_ = notification_;
                } else {
                    result.notification_ = notificationBuilder_.build();
                }
                if (((from_bitField0_ & 0x00000080) == 0x00000080)) {
                    to_bitField0_ |= 0x00000080;
                }
                if (qkxbBuilder_ == null) {
                    result.qkxb_ = qkxb_;
                } else {
                    result.qkxb_ = qkxbBuilder_.build();
                }
                // Assigned only after every field has been checked, so the packet receives exactly
                // the set of bits that were present in this builder.
                result.bitField0_ = to_bitField0_;
                // Library hook recording that this state has been built, so the next edit again
                // notifies a parent builder through onChanged.
                onBuilt();
                return result;
            }

            /**
             * Uses the typed path when other is a Packet; any other message type goes through the
             * library's reflective merge, which matches fields by descriptor.
             */
            public Builder mergeFrom(com.google.protobuf.Message other) {
                if (other instanceof Packet) {
                    return mergeFrom((Packet) other);
                } else {
                    super.mergeFrom(other);
                    return this;
                }
            }

            /**
             * Set string fields in other overwrite this builder's values, while set nested
             * messages are merged into the existing ones; fields unset in other leave this builder
             * unchanged. For example, if this builder has from = "a" and an error, and other has
             * from = "b" and no error, from becomes "b" and the error is kept.
             */
            public Builder mergeFrom(Packet other) {
                // Identity check against the shared default instance, which has no field set, so
                // merging it would change nothing.
                if (other == Packet.getDefaultInstance()) return this;
                if (other.hasFrom()) {
                    bitField0_ |= 0x00000001;
                    // Takes other's stored object as it is, String or ByteString, without decoding
                    // it.
                    from_ = other.from_;
                    onChanged();
                }
                if (other.hasTo()) {
                    bitField0_ |= 0x00000002;
                    to_ = other.to_;
                    onChanged();
                }
                if (other.hasError()) {
                    bitField0_ |= 0x00000004;
                    error_ = other.error_;
                    onChanged();
                }
                if (other.hasIq()) {
                    mergeIq(other.getIq());
                }
                if (other.hasPresence()) {
                    mergePresence(other.getPresence());
                }
                if (other.hasMessage()) {
                    mergeMessage(other.getMessage());
                }
                if (other.hasNotification()) {
                    mergeNotification(other.getNotification());
                }
                if (other.hasQkxb()) {
                    mergeQkxb(other.getQkxb());
                }
                // Adds other's unrecognized fields to this builder's set, so they also end up in
                // the built packet.
                mergeUnknownFields(other.getUnknownFields());
                return this;
            }

            /**
             * Applies the same rules as Packet.isInitialized but caches nothing, because the
             * builder can still change between calls.
             */
            public final boolean isInitialized() {
                if (!hasFrom()) {

                    return false;
                }
                if (!hasTo()) {

                    return false;
                }
                if (hasIq()) {
                    if (!getIq().isInitialized()) {

                        return false;
                    }
                }
                if (hasPresence()) {
                    if (!getPresence().isInitialized()) {

                        return false;
                    }
                }
                if (hasMessage()) {
                    if (!getMessage().isInitialized()) {

                        return false;
                    }
                }
                if (hasNotification()) {
                    if (!getNotification().isInitialized()) {

                        return false;
                    }
                }
                if (hasQkxb()) {
                    if (!getQkxb().isInitialized()) {

                        return false;
                    }
                }
                return true;
            }

            /**
             * Parses a whole packet from the stream and merges it into this builder. If parsing
             * fails, the finally block still merges the fields read before the error, taken from
             * the exception, before the exception propagates. The builder can therefore be partly
             * updated when this method throws.
             */
            public Builder mergeFrom(
                    CodedInputStream input,
                    ExtensionRegistryLite extensionRegistry)
                    throws IOException {
                Packet parsedMessage = null;
                try {
                    // parsePartialFrom does not reject missing required fields, so a packet
                    // lacking from or to is still merged here and is caught later by build.
                    parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
                } catch (InvalidProtocolBufferException e) {
                    parsedMessage = (Packet) e.getUnfinishedMessage();
                    throw e;
                } finally {
                    if (parsedMessage != null) {
                        mergeFrom(parsedMessage);
                    }
                }
                return this;
            }

            public boolean hasFrom() {
                return ((bitField0_ & 0x00000001) == 0x00000001);
            }

            /**
             * Unlike Packet.getFrom, this caches the decoded String even when the bytes were not
             * valid UTF-8. A later getFromBytes then re-encodes the decoded text instead of
             * returning the original bytes.
             */
            public String getFrom() {
                Object ref = from_;
                if (!(ref instanceof String)) {
                    String s = ((ByteString) ref)
                            .toStringUtf8();
                    from_ = s;
                    return s;
                } else {
                    return (String) ref;
                }
            }

            public ByteString getFromBytes() {
                Object ref = from_;
                if (ref instanceof String) {
                    ByteString b =
                            ByteString.copyFromUtf8(
                                    (String) ref);
                    from_ = b;
                    return b;
                } else {
                    return (ByteString) ref;
                }
            }

            /**
             * Rejects null, sets presence bit 0x01 and stores the String; encoding to UTF-8 is
             * deferred until getFromBytes or until the built packet is written.
             */
            public Builder setFrom(
                    String value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                bitField0_ |= 0x00000001;
                from_ = value;
                onChanged();
                return this;
            }

            /**
             * Clears the presence bit and restores the default instance's value, which initFields
             * set to the empty string.
             */
            public Builder clearFrom() {
                bitField0_ = (bitField0_ & ~0x00000001);
                from_ = getDefaultInstance().getFrom();
                onChanged();
                return this;
            }

            /**
             * Stores the bytes without checking that they are valid UTF-8; getFrom decodes them
             * when it is called.
             */
            public Builder setFromBytes(
                    ByteString value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                bitField0_ |= 0x00000001;
                from_ = value;
                onChanged();
                return this;
            }

            public boolean hasTo() {
                return ((bitField0_ & 0x00000002) == 0x00000002);
            }

            /**
             * Same decoding and caching as the builder's getFrom, applied to the to field.
             */
            public String getTo() {
                Object ref = to_;
                if (!(ref instanceof String)) {
                    String s = ((ByteString) ref)
                            .toStringUtf8();
                    to_ = s;
                    return s;
                } else {
                    return (String) ref;
                }
            }

            public ByteString getToBytes() {
                Object ref = to_;
                if (ref instanceof String) {
                    ByteString b =
                            ByteString.copyFromUtf8(
                                    (String) ref);
                    to_ = b;
                    return b;
                } else {
                    return (ByteString) ref;
                }
            }

            /**
             * Same rules as setFrom, using presence bit 0x02; to is required, so build fails until
             * this or setToBytes has been called.
             */
            public Builder setTo(
                    String value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                bitField0_ |= 0x00000002;
                to_ = value;
                onChanged();
                return this;
            }

            /**
             * Clears bit 0x02 and restores the empty default, after which build fails again
             * because to is required.
             */
            public Builder clearTo() {
                bitField0_ = (bitField0_ & ~0x00000002);
                to_ = getDefaultInstance().getTo();
                onChanged();
                return this;
            }

            public Builder setToBytes(
                    ByteString value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                bitField0_ |= 0x00000002;
                to_ = value;
                onChanged();
                return this;
            }

            public boolean hasError() {
                return ((bitField0_ & 0x00000004) == 0x00000004);
            }

            public String getError() {
                Object ref = error_;
                if (!(ref instanceof String)) {
                    String s = ((ByteString) ref)
                            .toStringUtf8();
                    error_ = s;
                    return s;
                } else {
                    return (String) ref;
                }
            }

            public ByteString getErrorBytes() {
                Object ref = error_;
                if (ref instanceof String) {
                    ByteString b =
                            ByteString.copyFromUtf8(
                                    (String) ref);
                    error_ = b;
                    return b;
                } else {
                    return (ByteString) ref;
                }
            }

            /**
             * Same rules as setFrom, using presence bit 0x04; error is optional, so leaving it
             * unset does not affect build.
             */
            public Builder setError(
                    String value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                bitField0_ |= 0x00000004;
                error_ = value;
                onChanged();
                return this;
            }

            public Builder clearError() {
                bitField0_ = (bitField0_ & ~0x00000004);
                error_ = getDefaultInstance().getError();
                onChanged();
                return this;
            }

            public Builder setErrorBytes(
                    ByteString value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                bitField0_ |= 0x00000004;
                error_ = value;
                onChanged();
                return this;
            }

            public boolean hasIq() {
                return ((bitField0_ & 0x00000008) == 0x00000008);
            }

            /**
             * Reads from iqBuilder_ once it exists, because iq_ is null from then on.
             */
            public Iq.IqPacket getIq() {
                if (iqBuilder_ == null) {
                    return iq_;
                } else {
                    return iqBuilder_.getMessage();
                }
            }

            /**
             * Null is rejected explicitly only on the plain-field path; when a field builder
             * exists, the value is handed to setMessage. In both cases the presence bit is set and
             * the previous content is replaced, not merged.
             */
            public Builder setIq(Iq.IqPacket value) {
                if (iqBuilder_ == null) {
                    if (value == null) {
                        throw new NullPointerException();
                    }
                    iq_ = value;
                    onChanged();
                } else {
                    iqBuilder_.setMessage(value);
                }
                bitField0_ |= 0x00000008;
                return this;
            }

            /**
             * Builds the given builder immediately, so later edits to that builder are not seen
             * here; build throws if its required fields are missing.
             */
            public Builder setIq(
                    Iq.IqPacket.Builder builderForValue) {
                if (iqBuilder_ == null) {
                    iq_ = builderForValue.build();
                    onChanged();
                } else {
                    iqBuilder_.setMessage(builderForValue.build());
                }
                bitField0_ |= 0x00000008;
                return this;
            }

            /**
             * Merges only when iq is already set to something other than the default instance;
             * otherwise value simply becomes the field. With iq unset, mergeIq(x) stores x itself;
             * with iq already set to y, the field becomes y with x merged on top. The merged
             * result comes from buildPartial, so incomplete nested content is accepted and left
             * for isInitialized to catch.
             */
            public Builder mergeIq(Iq.IqPacket value) {
                if (iqBuilder_ == null) {
                    if (((bitField0_ & 0x00000008) == 0x00000008)
                            && iq_ != Iq.IqPacket.getDefaultInstance()) {
                        iq_ =
                                Iq.IqPacket.newBuilder(iq_).mergeFrom(value).buildPartial();
                    } else {
                        iq_ = value;
                    }
                    onChanged();
                } else {
                    iqBuilder_.mergeFrom(value);
                }
                bitField0_ |= 0x00000008;
                return this;
            }

            /**
             * Resets the value to the default instance, or clears the field builder if one exists,
             * and then drops bit 0x08 so field 4 is no longer written.
             */
            public Builder clearIq() {
                if (iqBuilder_ == null) {
                    iq_ = Iq.IqPacket.getDefaultInstance();
                    onChanged();
                } else {
                    iqBuilder_.clear();
                }
                bitField0_ = (bitField0_ & ~0x00000008);
                return this;
            }

            /**
             * Marks iq as present before any edit is made, so even an untouched nested builder
             * makes hasIq true and puts field 4 into the built packet. Creates the field builder
             * on first use, which moves the value out of iq_.
             */
            public Iq.IqPacket.Builder getIqBuilder() {
                bitField0_ |= 0x00000008;
                onChanged();
                return getIqFieldBuilder().getBuilder();
            }

            /**
             * Returns the live nested builder's view when one exists, so callers see edits that
             * have not been built yet.
             */
            public Iq.IqPacketOrBuilder getIqOrBuilder() {
                if (iqBuilder_ != null) {
                    return iqBuilder_.getMessageOrBuilder();
                } else {
                    return iq_;
                }
            }

            /**
             * On first call, moves the current iq_ value into a new SingleFieldBuilder. The
             * builder gets this builder's parent link and its current clean state, so edits to the
             * nested builder reach onChanged here.
             */
            private SingleFieldBuilder<Iq.IqPacket, Iq.IqPacket.Builder, Iq.IqPacketOrBuilder> getIqFieldBuilder() {
                if (iqBuilder_ == null) {
                    iqBuilder_ = new SingleFieldBuilder<Iq.IqPacket, Iq.IqPacket.Builder, Iq.IqPacketOrBuilder>(
                            iq_,
                            getParentForChildren(),
                            isClean());
                    // From here on iqBuilder_ is the only holder of the value, which is why every
                    // iq accessor checks it first.
                    iq_ = null;
                }
                return iqBuilder_;
            }

            public boolean hasPresence() {
                return ((bitField0_ & 0x00000010) == 0x00000010);
            }

            public Presence.PresencePacket getPresence() {
                if (presenceBuilder_ == null) {
                    return presence_;
                } else {
                    return presenceBuilder_.getMessage();
                }
            }

            /**
             * Same replace-not-merge rules as setIq, for presence and bit 0x10.
             */
            public Builder setPresence(Presence.PresencePacket value) {
                if (presenceBuilder_ == null) {
                    if (value == null) {
                        throw new NullPointerException();
                    }
                    presence_ = value;
                    onChanged();
                } else {
                    presenceBuilder_.setMessage(value);
                }
                bitField0_ |= 0x00000010;
                return this;
            }

            public Builder setPresence(
                    Presence.PresencePacket.Builder builderForValue) {
                if (presenceBuilder_ == null) {
                    presence_ = builderForValue.build();
                    onChanged();
                } else {
                    presenceBuilder_.setMessage(builderForValue.build());
                }
                bitField0_ |= 0x00000010;
                return this;
            }

            /**
             * Same merge rules as mergeIq: merges only into an already set, non-default presence
             * value, and otherwise stores value as it is.
             */
            public Builder mergePresence(Presence.PresencePacket value) {
                if (presenceBuilder_ == null) {
                    if (((bitField0_ & 0x00000010) == 0x00000010)
                            && presence_ != Presence.PresencePacket.getDefaultInstance()) {
                        presence_ =
                                Presence.PresencePacket.newBuilder(presence_).mergeFrom(value).buildPartial();
                    } else {
                        presence_ = value;
                    }
                    onChanged();
                } else {
                    presenceBuilder_.mergeFrom(value);
                }
                bitField0_ |= 0x00000010;
                return this;
            }

            public Builder clearPresence() {
                if (presenceBuilder_ == null) {
                    presence_ = Presence.PresencePacket.getDefaultInstance();
                    onChanged();
                } else {
                    presenceBuilder_.clear();
                }
                bitField0_ = (bitField0_ & ~0x00000010);
                return this;
            }

            /**
             * Sets bit 0x10 before returning the nested builder, so presence is written even if
             * the returned builder is never edited.
             */
            public Presence.PresencePacket.Builder getPresenceBuilder() {
                bitField0_ |= 0x00000010;
                onChanged();
                return getPresenceFieldBuilder().getBuilder();
            }

            public Presence.PresencePacketOrBuilder getPresenceOrBuilder() {
                if (presenceBuilder_ != null) {
                    return presenceBuilder_.getMessageOrBuilder();
                } else {
                    return presence_;
                }
            }

            /**
             * Same hand-over as getIqFieldBuilder: presence_ is nulled and presenceBuilder_ holds
             * the value from then on.
             */
            private SingleFieldBuilder<Presence.PresencePacket, Presence.PresencePacket.Builder, Presence.PresencePacketOrBuilder> getPresenceFieldBuilder() {
                if (presenceBuilder_ == null) {
                    presenceBuilder_ = new SingleFieldBuilder<Presence.PresencePacket, Presence.PresencePacket.Builder, Presence.PresencePacketOrBuilder>(
                            presence_,
                            getParentForChildren(),
                            isClean());
                    presence_ = null;
                }
                return presenceBuilder_;
            }

            public boolean hasMessage() {
                return ((bitField0_ & 0x00000020) == 0x00000020);
            }

            public Message.MessagePacket getMessage() {
                if (messageBuilder_ == null) {
                    return message_;
                } else {
                    return messageBuilder_.getMessage();
                }
            }

            /**
             * Same replace-not-merge rules as setIq, for message and bit 0x20.
             */
            public Builder setMessage(Message.MessagePacket value) {
                if (messageBuilder_ == null) {
                    if (value == null) {
                        throw new NullPointerException();
                    }
                    message_ = value;
                    onChanged();
                } else {
                    messageBuilder_.setMessage(value);
                }
                bitField0_ |= 0x00000020;
                return this;
            }

            public Builder setMessage(
                    Message.MessagePacket.Builder builderForValue) {
                if (messageBuilder_ == null) {
                    message_ = builderForValue.build();
                    onChanged();
                } else {
                    messageBuilder_.setMessage(builderForValue.build());
                }
                bitField0_ |= 0x00000020;
                return this;
            }

            /**
             * Same merge rules as mergeIq, applied to the message field.
             */
            public Builder mergeMessage(Message.MessagePacket value) {
                if (messageBuilder_ == null) {
                    if (((bitField0_ & 0x00000020) == 0x00000020)
                            && message_ != Message.MessagePacket.getDefaultInstance()) {
                        message_ =
                                Message.MessagePacket.newBuilder(message_).mergeFrom(value).buildPartial();
                    } else {
                        message_ = value;
                    }
                    onChanged();
                } else {
                    messageBuilder_.mergeFrom(value);
                }
                bitField0_ |= 0x00000020;
                return this;
            }

            public Builder clearMessage() {
                if (messageBuilder_ == null) {
                    message_ = Message.MessagePacket.getDefaultInstance();
                    onChanged();
                } else {
                    messageBuilder_.clear();
                }
                bitField0_ = (bitField0_ & ~0x00000020);
                return this;
            }

            /**
             * Sets bit 0x20 before returning the nested builder, so field 6 is written even if the
             * builder is never edited.
             */
            public Message.MessagePacket.Builder getMessageBuilder() {
                bitField0_ |= 0x00000020;
                onChanged();
                return getMessageFieldBuilder().getBuilder();
            }

            public Message.MessagePacketOrBuilder getMessageOrBuilder() {
                if (messageBuilder_ != null) {
                    return messageBuilder_.getMessageOrBuilder();
                } else {
                    return message_;
                }
            }

            /**
             * Same hand-over as getIqFieldBuilder: message_ is nulled and messageBuilder_ holds
             * the value from then on.
             */
            private SingleFieldBuilder<Message.MessagePacket, Message.MessagePacket.Builder, Message.MessagePacketOrBuilder> getMessageFieldBuilder() {
                if (messageBuilder_ == null) {
                    messageBuilder_ = new SingleFieldBuilder<Message.MessagePacket, Message.MessagePacket.Builder, Message.MessagePacketOrBuilder>(
                            message_,
                            getParentForChildren(),
                            isClean());
                    message_ = null;
                }
                return messageBuilder_;
            }

            public boolean hasNotification() {
                return ((bitField0_ & 0x00000040) == 0x00000040);
            }

            public Notification.NotificationPacket getNotification() {
                if (notificationBuilder_ == null) {
                    return notification_;
                } else {
                    return notificationBuilder_.getMessage();
                }
            }

            /**
             * Same replace-not-merge rules as setIq, for notification and bit 0x40.
             */
            public Builder setNotification(Notification.NotificationPacket value) {
                if (notificationBuilder_ == null) {
                    if (value == null) {
                        throw new NullPointerException();
                    }
                    notification_ = value;
                    onChanged();
                } else {
                    notificationBuilder_.setMessage(value);
                }
                bitField0_ |= 0x00000040;
                return this;
            }

            public Builder setNotification(
                    Notification.NotificationPacket.Builder builderForValue) {
                if (notificationBuilder_ == null) {
                    notification_ = builderForValue.build();
                    onChanged();
                } else {
                    notificationBuilder_.setMessage(builderForValue.build());
                }
                bitField0_ |= 0x00000040;
                return this;
            }

            /**
             * Same merge rules as mergeIq, applied to the notification field.
             */
            public Builder mergeNotification(Notification.NotificationPacket value) {
                if (notificationBuilder_ == null) {
                    if (((bitField0_ & 0x00000040) == 0x00000040)
                            && notification_ != Notification.NotificationPacket.getDefaultInstance()) {
                        notification_ =
                                Notification.NotificationPacket.newBuilder(notification_).mergeFrom(value).buildPartial();
                    } else {
                        notification_ = value;
                    }
                    onChanged();
                } else {
                    notificationBuilder_.mergeFrom(value);
                }
                bitField0_ |= 0x00000040;
                return this;
            }

            public Builder clearNotification() {
                if (notificationBuilder_ == null) {
                    notification_ = Notification.NotificationPacket.getDefaultInstance();
                    onChanged();
                } else {
                    notificationBuilder_.clear();
                }
                bitField0_ = (bitField0_ & ~0x00000040);
                return this;
            }

            /**
             * Sets bit 0x40 before returning the nested builder, so field 7 is written even if the
             * builder is never edited.
             */
            public Notification.NotificationPacket.Builder getNotificationBuilder() {
                bitField0_ |= 0x00000040;
                onChanged();
                return getNotificationFieldBuilder().getBuilder();
            }

            public Notification.NotificationPacketOrBuilder getNotificationOrBuilder() {
                if (notificationBuilder_ != null) {
                    return notificationBuilder_.getMessageOrBuilder();
                } else {
                    return notification_;
                }
            }

            /**
             * Same hand-over as getIqFieldBuilder: notification_ is nulled and
             * notificationBuilder_ holds the value from then on.
             */
            private SingleFieldBuilder<Notification.NotificationPacket, Notification.NotificationPacket.Builder, Notification.NotificationPacketOrBuilder> getNotificationFieldBuilder() {
                if (notificationBuilder_ == null) {
                    notificationBuilder_ = new SingleFieldBuilder<Notification.NotificationPacket, Notification.NotificationPacket.Builder, Notification.NotificationPacketOrBuilder>(
                            notification_,
                            getParentForChildren(),
                            isClean());
                    notification_ = null;
                }
                return notificationBuilder_;
            }

            public boolean hasQkxb() {
                return ((bitField0_ & 0x00000080) == 0x00000080);
            }

            public QKXB.QKXBPacket getQkxb() {
                if (qkxbBuilder_ == null) {
                    return qkxb_;
                } else {
                    return qkxbBuilder_.getMessage();
                }
            }

            /**
             * Same replace-not-merge rules as setIq, for qkxb and bit 0x80.
             */
            public Builder setQkxb(QKXB.QKXBPacket value) {
                if (qkxbBuilder_ == null) {
                    if (value == null) {
                        throw new NullPointerException();
                    }
                    qkxb_ = value;
                    onChanged();
                } else {
                    qkxbBuilder_.setMessage(value);
                }
                bitField0_ |= 0x00000080;
                return this;
            }

            public Builder setQkxb(
                    QKXB.QKXBPacket.Builder builderForValue) {
                if (qkxbBuilder_ == null) {
                    qkxb_ = builderForValue.build();
                    onChanged();
                } else {
                    qkxbBuilder_.setMessage(builderForValue.build());
                }
                bitField0_ |= 0x00000080;
                return this;
            }

            /**
             * Same merge rules as mergeIq, applied to the qkxb field.
             */
            public Builder mergeQkxb(QKXB.QKXBPacket value) {
                if (qkxbBuilder_ == null) {
                    if (((bitField0_ & 0x00000080) == 0x00000080)
                            && qkxb_ != QKXB.QKXBPacket.getDefaultInstance()) {
                        qkxb_ =
                                QKXB.QKXBPacket.newBuilder(qkxb_).mergeFrom(value).buildPartial();
                    } else {
                        qkxb_ = value;
                    }
                    onChanged();
                } else {
                    qkxbBuilder_.mergeFrom(value);
                }
                bitField0_ |= 0x00000080;
                return this;
            }

            public Builder clearQkxb() {
                if (qkxbBuilder_ == null) {
                    qkxb_ = QKXB.QKXBPacket.getDefaultInstance();
                    onChanged();
                } else {
                    qkxbBuilder_.clear();
                }
                bitField0_ = (bitField0_ & ~0x00000080);
                return this;
            }

            /**
             * Sets bit 0x80 before returning the nested builder, so field 8 is written even if the
             * builder is never edited.
             */
            public QKXB.QKXBPacket.Builder getQkxbBuilder() {
                bitField0_ |= 0x00000080;
                onChanged();
                return getQkxbFieldBuilder().getBuilder();
            }

            public QKXB.QKXBPacketOrBuilder getQkxbOrBuilder() {
                if (qkxbBuilder_ != null) {
                    return qkxbBuilder_.getMessageOrBuilder();
                } else {
                    return qkxb_;
                }
            }

            /**
             * Same hand-over as getIqFieldBuilder: qkxb_ is nulled and qkxbBuilder_ holds the
             * value from then on.
             */
            private SingleFieldBuilder<QKXB.QKXBPacket, QKXB.QKXBPacket.Builder, QKXB.QKXBPacketOrBuilder> getQkxbFieldBuilder() {
                if (qkxbBuilder_ == null) {
                    qkxbBuilder_ = new SingleFieldBuilder<QKXB.QKXBPacket, QKXB.QKXBPacket.Builder, QKXB.QKXBPacketOrBuilder>(
                            qkxb_,
                            getParentForChildren(),
                            isClean());
                    qkxb_ = null;
                }
                return qkxbBuilder_;
            }
        }
    }

    /**
     * Assigned once by the assigner in the static initializer below and read by Packet's
     * descriptor and accessor-table methods.
     */
    private static Descriptors.Descriptor
            internal_static_aedu_im_packet_Packet_descriptor;
    private static GeneratedMessage.FieldAccessorTable
            internal_static_aedu_im_packet_Packet_fieldAccessorTable;

    /**
     * Returns the file descriptor that the static initializer built, including links to the
     * descriptors of its five imported schema classes.
     */
    public static Descriptors.FileDescriptor
    getDescriptor() {
        return descriptor;
    }

    private static Descriptors.FileDescriptor
            descriptor;

    static {
        // Serialized file descriptor of BasePacket.proto
        String[] descriptorData = {
                "\n\020BasePacket.proto\022\016aedu.im.packet\032\010Iq.p" +
                        "roto\032\016Presence.proto\032\r" +
                        "Message.proto\032\022Notification.proto\032\nQKXB.p" +
                        "roto\"\235\002\n\006Packet\022\014\n\004from\030\001 \002(\t\022\n\n\002to\030\002 \002(" +
                        "\t\022\r\n\005error\030\003 \001(\t\022$\n\002iq\030\004 \001(\0132\030.aedu.im.p" +
                        "acket.IqPacket\0220\n\010presence\030\005 \001(\0132\036.aedu." +
                        "im.packet.PresencePacket\022.\n\007message\030\006 \001(" +
                        "\0132\035.aedu.im.packet.MessagePacket\0228\n\014notif" +
                        "ication\030\007 \001(\0132\".aedu.im.packet.Notificat" +
                        "ionPacket\022(\n\004qkxb\030\010 \001(\0132\032.aedu.im.packet." +
                        "QKXBPacketB\036\n\016aedu.im.packetB\nBasePacketH" +
                        "\001"
        };
        // Callback the library runs once the file descriptor has been built and linked to its
        // dependencies. It stores the root and derives from it everything Packet needs.
        Descriptors.FileDescriptor.InternalDescriptorAssigner assigner =
                new Descriptors.FileDescriptor.InternalDescriptorAssigner() {
                    public ExtensionRegistry assignDescriptors(Descriptors.FileDescriptor root) {
                        descriptor = root;
                        internal_static_aedu_im_packet_Packet_descriptor =
                                getDescriptor().getMessageTypes().get(0);
                        // The library adds get, set, has and clear prefixes to these names to find
                        // accessor methods by reflection. The names must therefore follow field
                        // order and match the methods above; for example, "From" pairs with
                        // getFrom and setFrom.
                        internal_static_aedu_im_packet_Packet_fieldAccessorTable = new GeneratedMessage.FieldAccessorTable(internal_static_aedu_im_packet_Packet_descriptor, new String[]{"From", "To", "Error", "Iq", "Presence", "Message", "Notification", "Qkxb",});
                        // Returning null means no extension registry is supplied, so nothing is
                        // registered for extensions.
                        return null;
                    }
                };
        // Builds the file descriptor from the serialized data and the descriptors of the five
        // imported schema classes, then runs the assigner above. The imports' descriptors are
        // available first, because their getDescriptor calls are evaluated as arguments.
        Descriptors.FileDescriptor.internalBuildGeneratedFileFrom(descriptorData, new Descriptors.FileDescriptor[]{Iq.getDescriptor(), Presence.getDescriptor(), Message.getDescriptor(), Notification.getDescriptor(), QKXB.getDescriptor(),}, assigner);
    }
}
