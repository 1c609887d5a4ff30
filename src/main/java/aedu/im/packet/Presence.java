/*
 * Protocol Buffers message classes for a presence packet: three enums for the presence state, the
 * action, and whether the target is a friend or a group, plus PresencePacket with its Builder and
 * a shared read-only interface. The static block at the end builds the file descriptor from
 * serialized descriptor data and fills in the message descriptor and field accessor table, which
 * every getDescriptor method here then reads. Incoming bytes go through PARSER into the parsing
 * constructor, while outgoing packets are assembled in a Builder and frozen by build or
 * buildPartial. In both message and builder, a bitField0_ bit records whether each field was set:
 * 1 objecttype, 2 actiontype, 4 presencetype, 8 description.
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
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.Parser;
import com.google.protobuf.ProtocolMessageEnum;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectStreamException;

/**
 * Outer holder with a private constructor, so it is never instantiated and serves only for its
 * static members.
 */
public final class Presence {
	private Presence() {
	}

	/**
	 * Empty because no extensions are declared here, so there is nothing to register.
	 */
	public static void registerAllExtensions(ExtensionRegistry registry) {
	}

	/**
	 * Presence state carried in field 3. Each constant stores its position in the descriptor's
	 * value list (index) and its wire number (value); the two are equal for every constant here,
	 * e.g. Busy is index 3 and number 3.
	 */
	public static enum PresenceType implements ProtocolMessageEnum {
		OnLine(0, 0), OffLine(1, 1), Leave(2, 2), Busy(3, 3), Dnd(4, 4), CallMe(5, 5);

		public static final int OnLine_VALUE = 0;
		public static final int OffLine_VALUE = 1;
		public static final int Leave_VALUE = 2;
		public static final int Busy_VALUE = 3;
		public static final int Dnd_VALUE = 4;
		public static final int CallMe_VALUE = 5;

		public final int getNumber() {
			return this.value;
		}

		/**
		 * Maps a wire number back to a constant; any number outside 0 to 5 gives null, which the
		 * parser treats as an unknown value and keeps in the unknown fields rather than dropping.
		 */
		public static PresenceType valueOf(int value) {
			switch (value) {
			case 0:
				return OnLine;
			case 1:
				return OffLine;
			case 2:
				return Leave;
			case 3:
				return Busy;
			case 4:
				return Dnd;
			case 5:
				return CallMe;
			}
			return null;
		}

		public static Internal.EnumLiteMap<PresenceType> internalGetValueMap() {
			return internalValueMap;
		}

		/**
		 * Lets the library look up constants by number; it defers to valueOf(int), so it also
		 * returns null for unknown numbers.
		 */
		private static Internal.EnumLiteMap<PresenceType> internalValueMap = new Internal.EnumLiteMap<PresenceType>() {
			public PresenceType findValueByNumber(int number) {
				return PresenceType.valueOf(number);
			}
		};
		private final int index;
		private final int value;
		/**
		 * Cached copy of values() so valueOf(EnumValueDescriptor) can index it without creating a
		 * new array on each call.
		 */
		private static final PresenceType[] VALUES = values();

		public final Descriptors.EnumValueDescriptor getValueDescriptor() {
			// Uses index, not value, because the descriptor's list is ordered by declaration
			// position.
			return (Descriptors.EnumValueDescriptor) getDescriptor().getValues().get(this.index);
		}

		public final Descriptors.EnumDescriptor getDescriptorForType() {
			return getDescriptor();
		}

		public static final Descriptors.EnumDescriptor getDescriptor() {
			// PresenceType is enum type 0 in the file descriptor; the sibling enums use positions
			// 1 and 2, so these lookups depend on that order.
			return (Descriptors.EnumDescriptor) Presence.getDescriptor().getEnumTypes().get(0);
		}

		public static PresenceType valueOf(Descriptors.EnumValueDescriptor desc) {
			// Rejects a descriptor from another enum type by identity, then maps by position into
			// VALUES.
			if (desc.getType() != getDescriptor())
				throw new IllegalArgumentException("EnumValueDescriptor is not for this type.");
			return VALUES[desc.getIndex()];
		}

		private PresenceType(int index, int value) {
			this.index = index;
			this.value = value;
		}
	}

	/**
	 * Action carried in field 2; same index and number scheme as PresenceType, and an unknown
	 * number again yields null from valueOf(int).
	 */
	public static enum PresenceAtionType implements ProtocolMessageEnum {
		Agreement(0, 0), Denial(1, 1), Add(2, 2), Remove(3, 3), Query(4, 4), Update(5, 5);

		public static final int Agreement_VALUE = 0;
		public static final int Denial_VALUE = 1;
		public static final int Add_VALUE = 2;
		public static final int Remove_VALUE = 3;
		public static final int Query_VALUE = 4;
		public static final int Update_VALUE = 5;

		public final int getNumber() {
			return this.value;
		}

		public static PresenceAtionType valueOf(int value) {
			switch (value) {
			case 0:
				return Agreement;
			case 1:
				return Denial;
			case 2:
				return Add;
			case 3:
				return Remove;
			case 4:
				return Query;
			case 5:
				return Update;
			}
			return null;
		}

		public static Internal.EnumLiteMap<PresenceAtionType> internalGetValueMap() {
			return internalValueMap;
		}

		private static Internal.EnumLiteMap<PresenceAtionType> internalValueMap = new Internal.EnumLiteMap<PresenceAtionType>() {
			public PresenceAtionType findValueByNumber(int number) {
				return PresenceAtionType.valueOf(number);
			}
		};
		private final int index;
		private final int value;
		private static final PresenceAtionType[] VALUES = values();

		public final Descriptors.EnumValueDescriptor getValueDescriptor() {
			return (Descriptors.EnumValueDescriptor) getDescriptor().getValues().get(this.index);
		}

		public final Descriptors.EnumDescriptor getDescriptorForType() {
			return getDescriptor();
		}

		public static final Descriptors.EnumDescriptor getDescriptor() {
			// Enum type 1 in the file descriptor.
			return (Descriptors.EnumDescriptor) Presence.getDescriptor().getEnumTypes().get(1);
		}

		public static PresenceAtionType valueOf(Descriptors.EnumValueDescriptor desc) {
			if (desc.getType() != getDescriptor())
				throw new IllegalArgumentException("EnumValueDescriptor is not for this type.");
			return VALUES[desc.getIndex()];
		}

		private PresenceAtionType(int index, int value) {
			this.index = index;
			this.value = value;
		}
	}

	/**
	 * Target kind carried in field 1, the only field isInitialized requires; Friend (0) is its
	 * default.
	 */
	public static enum PresenceObjectType implements ProtocolMessageEnum {
		Friend(0, 0), Group(1, 1);

		public static final int Friend_VALUE = 0;
		public static final int Group_VALUE = 1;

		public final int getNumber() {
			return this.value;
		}

		/**
		 * Only 0 and 1 are known; e.g. 2 returns null.
		 */
		public static PresenceObjectType valueOf(int value) {
			switch (value) {
			case 0:
				return Friend;
			case 1:
				return Group;
			}
			return null;
		}

		public static Internal.EnumLiteMap<PresenceObjectType> internalGetValueMap() {
			return internalValueMap;
		}

		private static Internal.EnumLiteMap<PresenceObjectType> internalValueMap = new Internal.EnumLiteMap<PresenceObjectType>() {
			public PresenceObjectType findValueByNumber(int number) {
				return PresenceObjectType.valueOf(number);
			}
		};
		private final int index;
		private final int value;
		private static final PresenceObjectType[] VALUES = values();

		public final Descriptors.EnumValueDescriptor getValueDescriptor() {
			return (Descriptors.EnumValueDescriptor) getDescriptor().getValues().get(this.index);
		}

		public final Descriptors.EnumDescriptor getDescriptorForType() {
			return getDescriptor();
		}

		public static final Descriptors.EnumDescriptor getDescriptor() {
			// Enum type 2 in the file descriptor.
			return (Descriptors.EnumDescriptor) Presence.getDescriptor().getEnumTypes().get(2);
		}

		public static PresenceObjectType valueOf(Descriptors.EnumValueDescriptor desc) {
			if (desc.getType() != getDescriptor())
				throw new IllegalArgumentException("EnumValueDescriptor is not for this type.");
			return VALUES[desc.getIndex()];
		}

		private PresenceObjectType(int index, int value) {
			this.index = index;
			this.value = value;
		}
	}

	/**
	 * Holds up to four fields, read through the shared interface. Instances come from the parsing
	 * constructor, from Builder.buildPartial, or are the single shared default instance.
	 */
	public static final class PresencePacket extends GeneratedMessage
			implements Presence.PresencePacketOrBuilder {
		/**
		 * Built with the noInit constructor, so its fields are still null at this point; the
		 * static block at the end of the class calls initFields on it.
		 */
		private static final PresencePacket defaultInstance = new PresencePacket(true);

		private PresencePacket(GeneratedMessage.Builder<?> builder) {
			super(builder);
			// Takes the builder's unknown fields so values the parser could not map survive a
			// round trip through a builder.
			this.unknownFields = builder.getUnknownFields();
		}

		private PresencePacket(boolean noInit) {
			this.unknownFields = UnknownFieldSet.getDefaultInstance();
		}

		public static PresencePacket getDefaultInstance() {
			return defaultInstance;
		}

		public PresencePacket getDefaultInstanceForType() {
			return defaultInstance;
		}

		private final UnknownFieldSet unknownFields;

		public final UnknownFieldSet getUnknownFields() {
			return this.unknownFields;
		}

		/**
		 * Reads tags until end of input (readTag gives 0) or until parseUnknownField returns
		 * false. Each tag is the field number shifted left 3 plus the wire type: 8 is field 1
		 * varint, 16 field 2, 24 field 3, and 34 is field 4 length-delimited (4*8+2). Any other
		 * tag is copied into the unknown-field set.
		 */
		private PresencePacket(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
				throws InvalidProtocolBufferException {
			// Starts from defaults, so fields absent from the input read as Friend, Agreement,
			// OnLine and empty text while their bits stay clear.
			initFields();
			UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();
			try {
				boolean done = false;
				while (!done) {
					int tag = input.readTag();
					switch (tag) {
					case 0:
						done = true;
						break;
					default:
						if (!parseUnknownField(input, unknownFields, extensionRegistry,
								tag))
							done = true;
						break;
					case 8:
						int rawValue = input.readEnum();
						Presence.PresenceObjectType value = Presence.PresenceObjectType
								.valueOf(rawValue);
						// An enum number this code does not know, e.g. 7, is kept as a varint
						// under field 1 in the unknown fields, so writeTo emits it unchanged while
						// hasObjecttype stays false.
						if (value == null) {
							unknownFields.mergeVarintField(1, rawValue);
						} else {
							this.bitField0_ |= 1;
							this.objecttype_ = value;
						}
						break;
					case 16:
						rawValue = input.readEnum();
						Presence.PresenceAtionType value2 = Presence.PresenceAtionType
								.valueOf(rawValue);
						if (value2 == null) {
							unknownFields.mergeVarintField(2, rawValue);
						} else {
							this.bitField0_ |= 2;
							this.actiontype_ = value2;
						}
						break;
					case 24:
						rawValue = input.readEnum();
						Presence.PresenceType value3 = Presence.PresenceType
								.valueOf(rawValue);
						if (value3 == null) {
							unknownFields.mergeVarintField(3, rawValue);
						} else {
							this.bitField0_ |= 4;
							this.presencetype_ = value3;
						}
						break;
					// Keeps the raw bytes; conversion to String waits for getDescription, which
					// checks UTF-8 validity.
					case 34:
						this.bitField0_ |= 8;
						this.description_ = input.readBytes();
					}
				}
			} catch (InvalidProtocolBufferException e) {
				// Attaches the partly read message so callers can recover the fields read before
				// the error.
				throw e.setUnfinishedMessage(this);
			} catch (IOException e) {
				throw new InvalidProtocolBufferException(e
						.getMessage()).setUnfinishedMessage(this);
			} finally {
				// Runs on success and on failure, so even an unfinished message carries the
				// unknown fields collected so far.
				this.unknownFields = unknownFields.build();
				makeExtensionsImmutable();
			}
		}

		public static final Descriptors.Descriptor getDescriptor() {
			return Presence.internal_static_aedu_im_packet_PresencePacket_descriptor;
		}

		/**
		 * Binds the accessor table to this class and its Builder on first use; the table itself is
		 * created in the outer static block.
		 */
		protected GeneratedMessage.FieldAccessorTable internalGetFieldAccessorTable() {
			return Presence.internal_static_aedu_im_packet_PresencePacket_fieldAccessorTable
					.ensureFieldAccessorsInitialized(Presence.PresencePacket.class,
							PresencePacket.Builder.class);
		}

		public Parser<PresencePacket> getParserForType() {
			return PARSER;
		}

		private int bitField0_;
		public static final int OBJECTTYPE_FIELD_NUMBER = 1;
		private Presence.PresenceObjectType objecttype_;

		/**
		 * Bit 0x1 is set only when field 1 was read from input or copied from a builder that had
		 * it set.
		 */
		public boolean hasObjecttype() {
			return (this.bitField0_ & 0x1) == 1;
		}

		public Presence.PresenceObjectType getObjecttype() {
			return this.objecttype_;
		}

		public static final int ACTIONTYPE_FIELD_NUMBER = 2;
		private Presence.PresenceAtionType actiontype_;

		public boolean hasActiontype() {
			return (this.bitField0_ & 0x2) == 2;
		}

		public Presence.PresenceAtionType getActiontype() {
			return this.actiontype_;
		}

		public static final int PRESENCETYPE_FIELD_NUMBER = 3;
		private Presence.PresenceType presencetype_;

		public boolean hasPresencetype() {
			return (this.bitField0_ & 0x4) == 4;
		}

		public Presence.PresenceType getPresencetype() {
			return this.presencetype_;
		}

		public static final int DESCRIPTION_FIELD_NUMBER = 4;
		/**
		 * Holds either a String or a ByteString for the same text; the getters swap the stored
		 * form lazily.
		 */
		private Object description_;

		public boolean hasDescription() {
			return (this.bitField0_ & 0x8) == 8;
		}

		/**
		 * Decodes the bytes as UTF-8 and caches the String only when the bytes are valid; invalid
		 * bytes are decoded again on each call and kept as raw bytes, so writeTo emits them
		 * unchanged.
		 */
		public String getDescription() {
			Object ref = this.description_;
			if ((ref instanceof String)) {
				return (String) ref;
			}
			ByteString bs = (ByteString) ref;
			String s = bs.toStringUtf8();
			if (bs.isValidUtf8()) {
				this.description_ = s;
			}
			return s;
		}

		/**
		 * Encodes a stored String once and caches the bytes; writeTo and getSerializedSize both
		 * call this, so the encoding happens only once.
		 */
		public ByteString getDescriptionBytes() {
			Object ref = this.description_;
			if ((ref instanceof String)) {
				ByteString b = ByteString.copyFromUtf8((String) ref);
				this.description_ = b;
				return b;
			}
			return (ByteString) ref;
		}

		private void initFields() {
			this.objecttype_ = Presence.PresenceObjectType.Friend;
			this.actiontype_ = Presence.PresenceAtionType.Agreement;
			this.presencetype_ = Presence.PresenceType.OnLine;
			this.description_ = "";
		}

		/**
		 * Cache for isInitialized: -1 means not yet checked, 0 false, 1 true.
		 */
		private byte memoizedIsInitialized = -1;

		/**
		 * Only objecttype is required; a packet missing it fails here, and Builder.build throws
		 * for it.
		 */
		public final boolean isInitialized() {
			byte isInitialized = this.memoizedIsInitialized;
			if (isInitialized != -1) {
				return isInitialized == 1;
			}
			if (!hasObjecttype()) {
				this.memoizedIsInitialized = 0;
				return false;
			}
			this.memoizedIsInitialized = 1;
			return true;
		}

		public void writeTo(CodedOutputStream output) throws IOException {
			// Computes and caches the size before writing; the returned value is not used here.
			getSerializedSize();
			if ((this.bitField0_ & 0x1) == 1) {
				output.writeEnum(1, this.objecttype_.getNumber());
			}
			if ((this.bitField0_ & 0x2) == 2) {
				output.writeEnum(2, this.actiontype_.getNumber());
			}
			if ((this.bitField0_ & 0x4) == 4) {
				output.writeEnum(3, this.presencetype_.getNumber());
			}
			if ((this.bitField0_ & 0x8) == 8) {
				output.writeBytes(4, getDescriptionBytes());
			}
			getUnknownFields().writeTo(output);
		}

		private int memoizedSerializedSize = -1;

		/**
		 * Sums tag plus varint size for each set enum field, tag plus length plus bytes for
		 * description, and the unknown fields. Example: a packet with only objecttype Group set is
		 * 2 bytes, one tag byte and one value byte.
		 */
		public int getSerializedSize() {
			int size = this.memoizedSerializedSize;
			if (size != -1) {
				return size;
			}
			size = 0;
			if ((this.bitField0_ & 0x1) == 1) {
				size += CodedOutputStream.computeEnumSize(1,
						this.objecttype_.getNumber());
			}
			if ((this.bitField0_ & 0x2) == 2) {
				size += CodedOutputStream.computeEnumSize(2,
						this.actiontype_.getNumber());
			}
			if ((this.bitField0_ & 0x4) == 4) {
				size += CodedOutputStream.computeEnumSize(3,
						this.presencetype_.getNumber());
			}
			if ((this.bitField0_ & 0x8) == 8) {
				size += CodedOutputStream.computeBytesSize(4,
						getDescriptionBytes());
			}
			size += getUnknownFields().getSerializedSize();
			// Caching holds because fields do not change after construction; description_ only
			// switches between equivalent String and ByteString forms.
			this.memoizedSerializedSize = size;
			return size;
		}

		private static final long serialVersionUID = 0L;

		/**
		 * Delegates Java serialization to the replacement object supplied by GeneratedMessage.
		 */
		protected Object writeReplace() throws ObjectStreamException {
			return super.writeReplace();
		}

		/**
		 * Every parseFrom overload delegates to PARSER; AbstractParser's full parse methods throw
		 * when the result fails isInitialized, i.e. lacks objecttype.
		 */
		public static PresencePacket parseFrom(ByteString data)
				throws InvalidProtocolBufferException {
			return PARSER.parseFrom(data);
		}

		public static PresencePacket parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry)
				throws InvalidProtocolBufferException {
			return PARSER.parseFrom(data, extensionRegistry);
		}

		public static PresencePacket parseFrom(byte[] data) throws InvalidProtocolBufferException {
			return PARSER.parseFrom(data);
		}

		public static PresencePacket parseFrom(byte[] data,
				ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
			return PARSER.parseFrom(data, extensionRegistry);
		}

		public static PresencePacket parseFrom(InputStream input) throws IOException {
			return PARSER.parseFrom(input);
		}

		public static PresencePacket parseFrom(InputStream input,
				ExtensionRegistryLite extensionRegistry) throws IOException {
			return PARSER.parseFrom(input, extensionRegistry);
		}

		/**
		 * Reads a varint length prefix first, then exactly that many bytes as one packet, so
		 * several packets can share one stream.
		 */
		public static PresencePacket parseDelimitedFrom(InputStream input)
				throws IOException {
			return PARSER.parseDelimitedFrom(input);
		}

		public static PresencePacket parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry)
				throws IOException {
			return PARSER.parseDelimitedFrom(input, extensionRegistry);
		}

		public static PresencePacket parseFrom(CodedInputStream input) throws IOException {
			return PARSER.parseFrom(input);
		}

		public static PresencePacket parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
				throws IOException {
			return PARSER.parseFrom(input, extensionRegistry);
		}

		public static Builder newBuilder() {
			return Presence.PresencePacket.Builder.create();
		}

		public Builder newBuilderForType() {
			return newBuilder();
		}

		/**
		 * Copies a prototype's set fields and unknown fields into a fresh builder.
		 */
		public static Builder newBuilder(PresencePacket prototype) {
			return newBuilder().mergeFrom(prototype);
		}

		public Builder toBuilder() {
			return newBuilder(this);
		}

		protected Builder newBuilderForType(GeneratedMessage.BuilderParent parent) {
			Builder builder = new Builder(parent);
			return builder;
		}

		/**
		 * Entry point for all parsing; parsePartialFrom runs the parsing constructor without the
		 * required-field check.
		 */
		public static Parser<PresencePacket> PARSER = new AbstractParser<PresencePacket>() {
			public PresencePacket parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
					throws InvalidProtocolBufferException {
				return new PresencePacket(input, extensionRegistry);
			}
		};
		
		/**
		 * Mutable staging area with its own bitField0_ and field copies; setters mark bits and
		 * call onChanged, and buildPartial copies everything into a new PresencePacket.
		 */
		public static final class Builder extends GeneratedMessage.Builder<Builder>
				implements Presence.PresencePacketOrBuilder {
			public static final Descriptors.Descriptor getDescriptor() {
				return Presence.internal_static_aedu_im_packet_PresencePacket_descriptor;
			}

			protected GeneratedMessage.FieldAccessorTable internalGetFieldAccessorTable() {
				return Presence.internal_static_aedu_im_packet_PresencePacket_fieldAccessorTable
						.ensureFieldAccessorsInitialized(Presence.PresencePacket.class,
								Presence.PresencePacket.Builder.class);
			}

			private Builder() {
				maybeForceBuilderInitialization();
			}

			private Builder(GeneratedMessage.BuilderParent parent) {
				super(parent);
				maybeForceBuilderInitialization();
			}

			/**
			 * Has no effect; the if guards only an empty statement.
			 */
			private void maybeForceBuilderInitialization() {
				if (GeneratedMessage.alwaysUseFieldBuilders)
					;
			}

			private static Builder create() {
				return new Builder();
			}

			/**
			 * Resets each field to its default and clears its bit; -2 is ~1, so "& -2" clears only
			 * 0x1, and likewise -3, -5 and -9 clear 0x2, 0x4 and 0x8.
			 */
			public Builder clear() {
				super.clear();
				this.objecttype_ = Presence.PresenceObjectType.Friend;
				this.bitField0_ &= -2;
				this.actiontype_ = Presence.PresenceAtionType.Agreement;
				this.bitField0_ &= -3;
				this.presencetype_ = Presence.PresenceType.OnLine;
				this.bitField0_ &= -5;
				this.description_ = "";
				this.bitField0_ &= -9;
				return this;
			}

			public Builder clone() {
				// Copies by building a partial message and merging it into a new builder, so unset
				// fields stay unset in the copy.
				return create().mergeFrom(buildPartial());
			}

			public Descriptors.Descriptor getDescriptorForType() {
				return Presence.internal_static_aedu_im_packet_PresencePacket_descriptor;
			}

			public Presence.PresencePacket getDefaultInstanceForType() {
				return Presence.PresencePacket.getDefaultInstance();
			}

			/**
			 * Throws for a packet without objecttype; buildPartial skips this check.
			 */
			public Presence.PresencePacket build() {
				Presence.PresencePacket result = buildPartial();
				if (!result.isInitialized()) {
					throw newUninitializedMessageException(result);
				}
				return result;
			}

			/**
			 * Every value is copied, but only set bits carry over, so an unset field holds its
			 * default value while its has-method returns false.
			 */
			public Presence.PresencePacket buildPartial() {
				Presence.PresencePacket result = new Presence.PresencePacket(this);
				int from_bitField0_ = this.bitField0_;
				int to_bitField0_ = 0;
				if ((from_bitField0_ & 0x1) == 1) {
					to_bitField0_ |= 1;
				}
				result.objecttype_ = this.objecttype_;
				if ((from_bitField0_ & 0x2) == 2) {
					to_bitField0_ |= 2;
				}
				result.actiontype_ = this.actiontype_;
				if ((from_bitField0_ & 0x4) == 4) {
					to_bitField0_ |= 4;
				}
				result.presencetype_ = this.presencetype_;
				if ((from_bitField0_ & 0x8) == 8) {
					to_bitField0_ |= 8;
				}
				result.description_ = this.description_;
				result.bitField0_ = to_bitField0_;
				onBuilt();
				return result;
			}

			public Builder mergeFrom(com.google.protobuf.Message other) {
				// Fast path for the same type; any other message goes through the library's
				// field-by-field merge.
				if ((other instanceof Presence.PresencePacket)) {
					return mergeFrom((Presence.PresencePacket) other);
				}
				super.mergeFrom(other);
				return this;
			}

			public Builder mergeFrom(Presence.PresencePacket other) {
				// The default instance has nothing set, so merging it is skipped by an identity
				// check.
				if (other == Presence.PresencePacket.getDefaultInstance()) {
					return this;
				}
				if (other.hasObjecttype()) {
					setObjecttype(other.getObjecttype());
				}
				if (other.hasActiontype()) {
					setActiontype(other.getActiontype());
				}
				if (other.hasPresencetype()) {
					setPresencetype(other.getPresencetype());
				}
				if (other.hasDescription()) {
					this.bitField0_ |= 8;
					// Copies the stored object as is, whether String or ByteString, with no
					// conversion.
					this.description_ = other.description_;
					onChanged();
				}
				mergeUnknownFields(other.getUnknownFields());
				return this;
			}

			public final boolean isInitialized() {
				return hasObjecttype();
			}

			/**
			 * Merges whatever was parsed even when parsing fails, then rethrows; a caller catching
			 * the exception finds the fields read before the error already in this builder.
			 */
			public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
				Presence.PresencePacket parsedMessage = null;
				try {
					parsedMessage = Presence.PresencePacket.PARSER.parsePartialFrom(input,
							extensionRegistry);
				} catch (InvalidProtocolBufferException e) {
					parsedMessage = (Presence.PresencePacket) e.getUnfinishedMessage();
					throw e;
				} finally {
					if (parsedMessage != null) {
						mergeFrom(parsedMessage);
					}
				}
				return this;
			}

			private int bitField0_;
			private Presence.PresenceObjectType objecttype_ = Presence.PresenceObjectType.Friend;

			public boolean hasObjecttype() {
				return (this.bitField0_ & 0x1) == 1;
			}

			public Presence.PresenceObjectType getObjecttype() {
				return this.objecttype_;
			}

			/**
			 * Null is rejected so buildPartial never copies a null enum into a packet.
			 */
			public Builder setObjecttype(Presence.PresenceObjectType value) {
				if (value == null) {
					throw new NullPointerException();
				}
				this.bitField0_ |= 1;
				this.objecttype_ = value;
				onChanged();
				return this;
			}

			public Builder clearObjecttype() {
				this.bitField0_ &= -2;
				this.objecttype_ = Presence.PresenceObjectType.Friend;
				onChanged();
				return this;
			}

			private Presence.PresenceAtionType actiontype_ = Presence.PresenceAtionType.Agreement;

			public boolean hasActiontype() {
				return (this.bitField0_ & 0x2) == 2;
			}

			public Presence.PresenceAtionType getActiontype() {
				return this.actiontype_;
			}

			public Builder setActiontype(Presence.PresenceAtionType value) {
				if (value == null) {
					throw new NullPointerException();
				}
				this.bitField0_ |= 2;
				this.actiontype_ = value;
				onChanged();
				return this;
			}

			public Builder clearActiontype() {
				this.bitField0_ &= -3;
				this.actiontype_ = Presence.PresenceAtionType.Agreement;
				onChanged();
				return this;
			}

			private Presence.PresenceType presencetype_ = Presence.PresenceType.OnLine;

			public boolean hasPresencetype() {
				return (this.bitField0_ & 0x4) == 4;
			}

			public Presence.PresenceType getPresencetype() {
				return this.presencetype_;
			}

			public Builder setPresencetype(Presence.PresenceType value) {
				if (value == null) {
					throw new NullPointerException();
				}
				this.bitField0_ |= 4;
				this.presencetype_ = value;
				onChanged();
				return this;
			}

			public Builder clearPresencetype() {
				this.bitField0_ &= -5;
				this.presencetype_ = Presence.PresenceType.OnLine;
				onChanged();
				return this;
			}

			private Object description_ = "";

			public boolean hasDescription() {
				return (this.bitField0_ & 0x8) == 8;
			}

			/**
			 * Unlike the message getter, caches the decoded String whether or not the bytes were
			 * valid UTF-8.
			 */
			public String getDescription() {
				Object ref = this.description_;
				if (!(ref instanceof String)) {
					String s = ((ByteString) ref).toStringUtf8();
					this.description_ = s;
					return s;
				}
				return (String) ref;
			}

			public ByteString getDescriptionBytes() {
				Object ref = this.description_;
				if ((ref instanceof String)) {
					ByteString b = ByteString.copyFromUtf8((String) ref);
					this.description_ = b;
					return b;
				}
				return (ByteString) ref;
			}

			public Builder setDescription(String value) {
				if (value == null) {
					throw new NullPointerException();
				}
				this.bitField0_ |= 8;
				this.description_ = value;
				onChanged();
				return this;
			}

			public Builder clearDescription() {
				this.bitField0_ &= -9;
				// The default instance's description is the empty string set by initFields.
				this.description_ = Presence.PresencePacket.getDefaultInstance().getDescription();
				onChanged();
				return this;
			}

			/**
			 * Stores raw bytes without checking UTF-8; getDescription decodes them later.
			 */
			public Builder setDescriptionBytes(ByteString value) {
				if (value == null) {
					throw new NullPointerException();
				}
				this.bitField0_ |= 8;
				this.description_ = value;
				onChanged();
				return this;
			}
		}

		static {
			// Runs after the defaultInstance field initializer, giving the shared default instance
			// its field values.
			defaultInstance.initFields();
		}
	}

	/**
	 * Read-only view shared by PresencePacket and its Builder, so code can read either one without
	 * knowing which it has.
	 */
	public static abstract interface PresencePacketOrBuilder
			extends MessageOrBuilder {
		public abstract boolean hasObjecttype();

		public abstract Presence.PresenceObjectType getObjecttype();

		public abstract boolean hasActiontype();

		public abstract Presence.PresenceAtionType getActiontype();

		public abstract boolean hasPresencetype();

		public abstract Presence.PresenceType getPresencetype();

		public abstract boolean hasDescription();

		public abstract String getDescription();

		public abstract ByteString getDescriptionBytes();
	}

	public static Descriptors.FileDescriptor getDescriptor() {
		return descriptor;
	}

	/**
	 * Set by the assigner in the static block below during class initialization; the getDescriptor
	 * methods above read these fields.
	 */
	private static Descriptors.Descriptor internal_static_aedu_im_packet_PresencePacket_descriptor;
	private static GeneratedMessage.FieldAccessorTable internal_static_aedu_im_packet_PresencePacket_fieldAccessorTable;
	private static Descriptors.FileDescriptor descriptor;

	static {
		// Serialized descriptor for this file, split into string pieces; the library call below
		// parses it rather than any code reading it directly.
		String[] descriptorData = { "\n\016Presence.proto\022\016aedu.im.packet\"\u00c8\001\n\016Presence" + "Packet\0226\n\nobjecttype\030\001 \002(\0162\".aedu.im.pa" + "cket.PresenceObjectType\0225\n\nactiontype\030\002 " + "\001(\0162!.aedu.im.packet.PresenceAtionType\0222\n" + "\fpresencetype\030\003 \001(\0162\034.aedu.im.packet.Pres" + "enceType\022\023\n\013description\030\004 \001(\t*Q\n\014Presenc" + "eType\022\n\n\006OnLine\020\000\022\013\n\007OffLine\020\001\022\t\n\005Leave\020\002" + "\022\010\n\004Busy\020\003\022\007\n\003Dnd\020\004\022\n\n\006CallMe\020\005*Z\n\021Presenc" + "eAtionType\022\r\n\tAgreement\020\000\022\n\n\006Denial\020\001\022\007\n" + "\003Add\020\002\022\n\n\006Remove\020\003\022\t\n\005Query\020\004\022\n\n\006Update\020\005" + "*+\n\022PresenceObjectType\022\n\n\006Friend\020\000\022\t\n\005Gro" + "up\020\001B\034\n\016aedu.im.packetB\010PresenceH\001" };

		// Called by the library once the descriptor is built: stores it, takes message type 0 as
		// the PresencePacket descriptor, and maps its four fields to accessor names. Returning
		// null supplies no extension registry.
		Descriptors.FileDescriptor.InternalDescriptorAssigner assigner = new Descriptors.FileDescriptor.InternalDescriptorAssigner() {
			public ExtensionRegistry assignDescriptors(Descriptors.FileDescriptor root) {
				Presence.descriptor = root;
				Presence.internal_static_aedu_im_packet_PresencePacket_descriptor = (Descriptors.Descriptor) Presence.getDescriptor()
						.getMessageTypes().get(0);
				Presence.internal_static_aedu_im_packet_PresencePacket_fieldAccessorTable = new GeneratedMessage.FieldAccessorTable(Presence.internal_static_aedu_im_packet_PresencePacket_descriptor,
						new String[] { "Objecttype", "Actiontype", "Presencetype", "Description" });

				return null;
			}
		};
		// Builds the file descriptor with no dependencies and then invokes the assigner; this runs
		// when Presence is first initialized, before any descriptor lookup can succeed.
		Descriptors.FileDescriptor.internalBuildGeneratedFileFrom(descriptorData, new Descriptors.FileDescriptor[0],
				assigner);
	}
}
