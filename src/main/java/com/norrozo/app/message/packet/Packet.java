/*
 * Defines the wire message Base, which carries up to four optional nested messages of types
 * Message, AuthReq, AuthResp and HeartBeat under field numbers 1 to 4, along with the descriptor
 * data that describes it. Bytes come in through PARSER, which calls a private parsing constructor
 * to fill an unchangeable Base; values built in code go through Base.Builder, whose buildPartial
 * copies them into a new Base. Both classes record which fields are present in an int of flag
 * bits, with one bit per field. Base caches its encoded size and its initialized check, and
 * writeTo reads the cached size before writing. The static block in Packet must finish building
 * the descriptors before any reflection, descriptor lookup or field accessor call on Base works.
 */
package com.norrozo.app.message.packet;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.Parser;
import com.google.protobuf.SingleFieldBuilder;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectStreamException;

/**
 * Holds the file-level descriptor and the Base message type, and cannot be instantiated.
 */
public final class Packet {
  private Packet() {}
  /**
   * No extensions are declared here, so the registry is left unchanged.
   */
  public static void registerAllExtensions(
      ExtensionRegistry registry) {
  }
  /**
   * Read-only view shared by Base and its Builder, so code that only reads can accept either type.
   * Each field has three accessors: a presence test, a value getter and an OrBuilder getter. On a
   * built Base, the getter for an unset field returns that type's default instance rather than
   * null.
   */
  public interface BaseOrBuilder extends
      MessageOrBuilder {

    boolean hasMessage();
    MessagePacket.Message getMessage();
    MessagePacket.MessageOrBuilder getMessageOrBuilder();

    boolean hasAuthReq();
    AuthReqPacket.AuthReq getAuthReq();
    AuthReqPacket.AuthReqOrBuilder getAuthReqOrBuilder();

    boolean hasAuthResp();
    AuthRespPacket.AuthResp getAuthResp();
    AuthRespPacket.AuthRespOrBuilder getAuthRespOrBuilder();

    boolean hasHeartBeat();
    HeartBeatPacket.HeartBeat getHeartBeat();
    HeartBeatPacket.HeartBeatOrBuilder getHeartBeatOrBuilder();
  }

  /**
   * Has no setters, so changing a value means calling toBuilder(), editing the builder and
   * building a new Base. Reads after construction see fixed state, which is what allows the size
   * and initialized results to be cached.
   */
  public static final class Base extends
      GeneratedMessage implements
      BaseOrBuilder {
    /**
     * Takes only the builder's unknown fields here; buildPartial assigns the four field values and
     * the presence bits after this constructor returns.
     */
    private Base(GeneratedMessage.Builder<?> builder) {
      super(builder);
      this.unknownFields = builder.getUnknownFields();
    }

    /**
     * Used only by the static block to make the default instance, whose fields stay null until
     * initFields runs there.
     */
    private Base(boolean noInit) {
      this.unknownFields = UnknownFieldSet.getDefaultInstance();
    }
    /**
     * Has all four presence bits clear, and each of its fields is the default instance of that
     * field's type.
     */
    private static final Base defaultInstance;

    public static Base getDefaultInstance() {
      return defaultInstance;
    }

    @Override
    public Base getDefaultInstanceForType() {
      return defaultInstance;
    }

    /**
     * Holds fields whose numbers are not 1 to 4, so they are written back out by writeTo and
     * survive a parse-and-write round trip.
     */
    private final UnknownFieldSet unknownFields;
    @Override
    public final UnknownFieldSet
        getUnknownFields() {
      return this.unknownFields;
    }

    /**
     * Reads tags until the input ends, filling this instance directly. PARSER is its only caller,
     * so every parse path ends here.
     */
    private Base(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      // Sets every field to its type's default first, so a field missing from the input reads as a
      // default instance and not as null.
      initFields();
      UnknownFieldSet.Builder unknownFields =
          UnknownFieldSet.newBuilder();
      try {
        boolean done = false;
        while (!done) {
          // A tag of 0 means the input has no more bytes.
          int tag = input.readTag();
          switch (tag) {
            case 0:
              done = true;
              break;
            default: {
              // Stores the unrecognised field in the builder; a false return marks an end-group
              // tag, which also stops this loop.
              if (!parseUnknownField(input, unknownFields,
                                     extensionRegistry, tag)) {
                done = true;
              }
              break;
            }
            // A tag is the field number shifted left by 3, ORed with wire type 2
            // (length-delimited): (1<<3)|2 = 10 here, and 18, 26 and 34 for fields 2 to 4.
            case 10: {
              MessagePacket.Message.Builder subBuilder = null;
              // If field 1 appears more than once in the input, the later copy is merged into the
              // earlier one instead of replacing it, following the protobuf rule for singular
              // message fields.
              if (((bitField0_ & 0x00000001) == 0x00000001)) {
                subBuilder = message_.toBuilder();
              }
              message_ = input.readMessage(MessagePacket.Message.PARSER, extensionRegistry);
              if (subBuilder != null) {
                subBuilder.mergeFrom(message_);
                message_ = subBuilder.buildPartial();
              }
              bitField0_ |= 0x00000001;
              break;
            }
            case 18: {
              AuthReqPacket.AuthReq.Builder subBuilder = null;
              if (((bitField0_ & 0x00000002) == 0x00000002)) {
                subBuilder = authReq_.toBuilder();
              }
              authReq_ = input.readMessage(AuthReqPacket.AuthReq.PARSER, extensionRegistry);
              if (subBuilder != null) {
                subBuilder.mergeFrom(authReq_);
                authReq_ = subBuilder.buildPartial();
              }
              bitField0_ |= 0x00000002;
              break;
            }
            case 26: {
              AuthRespPacket.AuthResp.Builder subBuilder = null;
              if (((bitField0_ & 0x00000004) == 0x00000004)) {
                subBuilder = authResp_.toBuilder();
              }
              authResp_ = input.readMessage(AuthRespPacket.AuthResp.PARSER, extensionRegistry);
              if (subBuilder != null) {
                subBuilder.mergeFrom(authResp_);
                authResp_ = subBuilder.buildPartial();
              }
              bitField0_ |= 0x00000004;
              break;
            }
            case 34: {
              HeartBeatPacket.HeartBeat.Builder subBuilder = null;
              if (((bitField0_ & 0x00000008) == 0x00000008)) {
                subBuilder = heartBeat_.toBuilder();
              }
              heartBeat_ = input.readMessage(HeartBeatPacket.HeartBeat.PARSER, extensionRegistry);
              if (subBuilder != null) {
                subBuilder.mergeFrom(heartBeat_);
                heartBeat_ = subBuilder.buildPartial();
              }
              bitField0_ |= 0x00000008;
              break;
            }
          }
        }
      } catch (InvalidProtocolBufferException e) {
        // Attaches the partly filled message so that a caller such as Builder.mergeFrom can keep
        // the fields read before the error.
        throw e.setUnfinishedMessage(this);
      } catch (java.io.IOException e) {
        // Any other I/O failure is wrapped the same way, so callers only need to handle
        // InvalidProtocolBufferException.
        throw new InvalidProtocolBufferException(
            e.getMessage()).setUnfinishedMessage(this);
      } finally {
        // Runs on both success and failure, so even an unfinished message carries the unknown
        // fields read up to that point.
        this.unknownFields = unknownFields.build();
        makeExtensionsImmutable();
      }
    }
    /**
     * Reads a value set by the static block of Packet, so it is only valid after that class has
     * finished initialising.
     */
    public static final Descriptors.Descriptor
        getDescriptor() {
      return Packet.internal_static_Base_descriptor;
    }

    @Override
    protected FieldAccessorTable
        internalGetFieldAccessorTable() {
      // Field accessors are bound lazily on first reflective use, by matching the names listed in
      // the static block to the methods of Base and Builder.
      return Packet.internal_static_Base_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              Base.class, Builder.class);
    }

    /**
     * The parseFrom overloads and Builder.mergeFrom all use this parser. parsePartialFrom does not
     * check initialization; the AbstractParser parseFrom methods do, and they throw when a set
     * sub-message is incomplete.
     */
    public static Parser<Base> PARSER =
        new AbstractParser<Base>() {
      @Override
      public Base parsePartialFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException {
        return new Base(input, extensionRegistry);
      }
    };

    @Override
    public Parser<Base> getParserForType() {
      return PARSER;
    }

    /**
     * Presence bits: 0x1 message, 0x2 authReq, 0x4 authResp and 0x8 heartBeat. For example, 0x5
     * means message and authResp were present.
     */
    private int bitField0_;
    /**
     * Field number 1 gives the tag 10 read by the parsing constructor and passed to writeMessage.
     */
    public static final int MESSAGE_FIELD_NUMBER = 1;
    private MessagePacket.Message message_;

    @Override
    public boolean hasMessage() {
      // Presence comes from the bit alone, so a field set explicitly to the default instance still
      // reports true and is still written.
      return ((bitField0_ & 0x00000001) == 0x00000001);
    }

    @Override
    public MessagePacket.Message getMessage() {
      // Never null on a Base: an absent field holds the default instance set by initFields.
      return message_;
    }

    @Override
    public MessagePacket.MessageOrBuilder getMessageOrBuilder() {
      return message_;
    }

    public static final int AUTHREQ_FIELD_NUMBER = 2;
    private AuthReqPacket.AuthReq authReq_;

    @Override
    public boolean hasAuthReq() {
      return ((bitField0_ & 0x00000002) == 0x00000002);
    }

    @Override
    public AuthReqPacket.AuthReq getAuthReq() {
      return authReq_;
    }

    @Override
    public AuthReqPacket.AuthReqOrBuilder getAuthReqOrBuilder() {
      return authReq_;
    }

    public static final int AUTHRESP_FIELD_NUMBER = 3;
    private AuthRespPacket.AuthResp authResp_;

    @Override
    public boolean hasAuthResp() {
      return ((bitField0_ & 0x00000004) == 0x00000004);
    }

    @Override
    public AuthRespPacket.AuthResp getAuthResp() {
      return authResp_;
    }

    @Override
    public AuthRespPacket.AuthRespOrBuilder getAuthRespOrBuilder() {
      return authResp_;
    }

    public static final int HEARTBEAT_FIELD_NUMBER = 4;
    private HeartBeatPacket.HeartBeat heartBeat_;

    @Override
    public boolean hasHeartBeat() {
      return ((bitField0_ & 0x00000008) == 0x00000008);
    }

    @Override
    public HeartBeatPacket.HeartBeat getHeartBeat() {
      return heartBeat_;
    }

    @Override
    public HeartBeatPacket.HeartBeatOrBuilder getHeartBeatOrBuilder() {
      return heartBeat_;
    }

    /**
     * Gives every field a non-null default; it runs before parsing and on the default instance.
     */
    private void initFields() {
      message_ = MessagePacket.Message.getDefaultInstance();
      authReq_ = AuthReqPacket.AuthReq.getDefaultInstance();
      authResp_ = AuthRespPacket.AuthResp.getDefaultInstance();
      heartBeat_ = HeartBeatPacket.HeartBeat.getDefaultInstance();
    }
    /**
     * -1 means not yet computed, 0 means false and 1 means true. Caching works because a Base does
     * not change after construction.
     */
    private byte memoizedIsInitialized = -1;
    @Override
    public final boolean isInitialized() {
      byte isInitialized = memoizedIsInitialized;
      if (isInitialized == 1) return true;
      if (isInitialized == 0) return false;

      // Only present fields are checked; absent ones hold default instances and are not written.
      if (hasMessage()) {
        if (!getMessage().isInitialized()) {
          memoizedIsInitialized = 0;
          return false;
        }
      }
      if (hasAuthReq()) {
        if (!getAuthReq().isInitialized()) {
          memoizedIsInitialized = 0;
          return false;
        }
      }
      if (hasAuthResp()) {
        if (!getAuthResp().isInitialized()) {
          memoizedIsInitialized = 0;
          return false;
        }
      }
      memoizedIsInitialized = 1;
      return true;
    }

    @Override
    public void writeTo(CodedOutputStream output)
                        throws IOException {
      // Fills the size cache first, so that the cached sizes of nested messages are ready when
      // their length prefixes are written.
      getSerializedSize();
      // Writes present fields in ascending field number order, then any unknown fields.
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        output.writeMessage(1, message_);
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        output.writeMessage(2, authReq_);
      }
      if (((bitField0_ & 0x00000004) == 0x00000004)) {
        output.writeMessage(3, authResp_);
      }
      if (((bitField0_ & 0x00000008) == 0x00000008)) {
        output.writeMessage(4, heartBeat_);
      }
      getUnknownFields().writeTo(output);
    }

    /**
     * -1 is the "not computed" marker, and any other value is returned as is.
     */
    private int memoizedSerializedSize = -1;
    @Override
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;

      size = 0;
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        // The size is the tag byte plus the varint length plus the body. For a 5-byte Message
        // under field 1 that is 1 + 1 + 5 = 7 bytes.
        size += CodedOutputStream
          .computeMessageSize(1, message_);
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        size += CodedOutputStream
          .computeMessageSize(2, authReq_);
      }
      if (((bitField0_ & 0x00000004) == 0x00000004)) {
        size += CodedOutputStream
          .computeMessageSize(3, authResp_);
      }
      if (((bitField0_ & 0x00000008) == 0x00000008)) {
        size += CodedOutputStream
          .computeMessageSize(4, heartBeat_);
      }
      size += getUnknownFields().getSerializedSize();
      memoizedSerializedSize = size;
      return size;
    }

    private static final long serialVersionUID = 0L;
    /**
     * Java serialization goes through the superclass's replacement object rather than through
     * these fields.
     */
    @Override
    protected Object writeReplace()
        throws ObjectStreamException {
      return super.writeReplace();
    }

    /**
     * These overloads differ only in input type and registry; each one goes through PARSER and
     * checks initialization.
     */
    public static Base parseFrom(
        ByteString data)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static Base parseFrom(
        ByteString data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static Base parseFrom(byte[] data)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static Base parseFrom(
        byte[] data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static Base parseFrom(InputStream input)
        throws IOException {
      return PARSER.parseFrom(input);
    }
    public static Base parseFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return PARSER.parseFrom(input, extensionRegistry);
    }
    /**
     * Reads a varint length prefix before the message, so that several Base messages can be read
     * one after another from a single stream. It returns null if the stream is already at its end.
     */
    public static Base parseDelimitedFrom(InputStream input)
        throws IOException {
      return PARSER.parseDelimitedFrom(input);
    }
    public static Base parseDelimitedFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return PARSER.parseDelimitedFrom(input, extensionRegistry);
    }
    public static Base parseFrom(
        CodedInputStream input)
        throws IOException {
      return PARSER.parseFrom(input);
    }
    public static Base parseFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return PARSER.parseFrom(input, extensionRegistry);
    }

    public static Builder newBuilder() { return Builder.create(); }
    @Override
    public Builder newBuilderForType() { return newBuilder(); }
    /**
     * The new builder starts empty, so merging the prototype copies every present field and its
     * unknown fields.
     */
    public static Builder newBuilder(Base prototype) {
      return newBuilder().mergeFrom(prototype);
    }
    @Override
    public Builder toBuilder() { return newBuilder(this); }

    /**
     * Used when a Base is nested inside another message's builder, so that edits here mark the
     * parent as changed.
     */
    @Override
    protected Builder newBuilderForType(
        BuilderParent parent) {
      Builder builder = new Builder(parent);
      return builder;
    }

    /**
     * Each field lives either in its plain field (such as message_) or in its SingleFieldBuilder
     * (such as messageBuilder_), never in both. Once the getXFieldBuilder method for a field runs,
     * the plain field is set to null and all later reads and writes go through the field builder.
     * Presence bits are kept separately in bitField0_ and use the same layout as Base.
     */
    public static final class Builder extends
        GeneratedMessage.Builder<Builder>
       implements BaseOrBuilder {
      public static final Descriptors.Descriptor
          getDescriptor() {
        return Packet.internal_static_Base_descriptor;
      }

      @Override
      protected FieldAccessorTable
          internalGetFieldAccessorTable() {
        return Packet.internal_static_Base_fieldAccessorTable
            .ensureFieldAccessorsInitialized(
                Base.class, Builder.class);
      }

      private Builder() {
        maybeForceBuilderInitialization();
      }

      private Builder(
          BuilderParent parent) {
        super(parent);
        maybeForceBuilderInitialization();
      }
      /**
       * When the GeneratedMessage flag alwaysUseFieldBuilders is set, creates all four field
       * builders at once instead of on demand.
       */
      private void maybeForceBuilderInitialization() {
        if (Base.alwaysUseFieldBuilders) {
          getMessageFieldBuilder();
          getAuthReqFieldBuilder();
          getAuthRespFieldBuilder();
          getHeartBeatFieldBuilder();
        }
      }
      private static Builder create() {
        return new Builder();
      }

      /**
       * Resets each field in whichever storage is active and clears its presence bit, so a cleared
       * builder builds a Base equal to the default instance.
       */
      @Override
      public Builder clear() {
        super.clear();
        if (messageBuilder_ == null) {
          message_ = MessagePacket.Message.getDefaultInstance();
        } else {
          messageBuilder_.clear();
        }
        bitField0_ = (bitField0_ & ~0x00000001);
        if (authReqBuilder_ == null) {
          authReq_ = AuthReqPacket.AuthReq.getDefaultInstance();
        } else {
          authReqBuilder_.clear();
        }
        bitField0_ = (bitField0_ & ~0x00000002);
        if (authRespBuilder_ == null) {
          authResp_ = AuthRespPacket.AuthResp.getDefaultInstance();
        } else {
          authRespBuilder_.clear();
        }
        bitField0_ = (bitField0_ & ~0x00000004);
        if (heartBeatBuilder_ == null) {
          heartBeat_ = HeartBeatPacket.HeartBeat.getDefaultInstance();
        } else {
          heartBeatBuilder_.clear();
        }
        bitField0_ = (bitField0_ & ~0x00000008);
        return this;
      }

      @Override
      public Builder clone() {
        return create().mergeFrom(buildPartial());
      }

      @Override
      public Descriptors.Descriptor
          getDescriptorForType() {
        return Packet.internal_static_Base_descriptor;
      }

      @Override
      public Base getDefaultInstanceForType() {
        return Base.getDefaultInstance();
      }

      /**
       * Throws if a present sub-message is incomplete. buildPartial skips this check, and the
       * parser uses that partial path.
       */
      @Override
      public Base build() {
        Base result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }

      /**
       * Copies each value and presence bit separately; a field whose bit is clear still has its
       * value copied, which is the default after clear or clearX.
       */
      @Override
      public Base buildPartial() {
        Base result = new Base(this);
        // Copies the bits one at a time so that only the four known field bits reach the result.
        int from_bitField0_ = bitField0_;
        int to_bitField0_ = 0;
        if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
          to_bitField0_ |= 0x00000001;
        }
        if (messageBuilder_ == null) {
          result.message_ = message_;
        } else {
          result.message_ = messageBuilder_.build();
        }
        if (((from_bitField0_ & 0x00000002) == 0x00000002)) {
          to_bitField0_ |= 0x00000002;
        }
        if (authReqBuilder_ == null) {
          result.authReq_ = authReq_;
        } else {
          result.authReq_ = authReqBuilder_.build();
        }
        if (((from_bitField0_ & 0x00000004) == 0x00000004)) {
          to_bitField0_ |= 0x00000004;
        }
        if (authRespBuilder_ == null) {
          result.authResp_ = authResp_;
        } else {
          result.authResp_ = authRespBuilder_.build();
        }
        if (((from_bitField0_ & 0x00000008) == 0x00000008)) {
          to_bitField0_ |= 0x00000008;
        }
        if (heartBeatBuilder_ == null) {
          result.heartBeat_ = heartBeat_;
        } else {
          result.heartBeat_ = heartBeatBuilder_.build();
        }
        result.bitField0_ = to_bitField0_;
        onBuilt();
        return result;
      }

      /**
       * Uses the typed merge for Base and falls back to the superclass's descriptor-based merge
       * for any other Message.
       */
      @Override
      public Builder mergeFrom(Message other) {
        if (other instanceof Base) {
          return mergeFrom((Base)other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }

      /**
       * Merging the default instance changes nothing, so it returns at once. Otherwise each
       * present field is merged through mergeX, and unknown fields are added to this builder's
       * own.
       */
      public Builder mergeFrom(Base other) {
        if (other == Base.getDefaultInstance()) return this;
        if (other.hasMessage()) {
          mergeMessage(other.getMessage());
        }
        if (other.hasAuthReq()) {
          mergeAuthReq(other.getAuthReq());
        }
        if (other.hasAuthResp()) {
          mergeAuthResp(other.getAuthResp());
        }
        if (other.hasHeartBeat()) {
          mergeHeartBeat(other.getHeartBeat());
        }
        this.mergeUnknownFields(other.getUnknownFields());
        return this;
      }

      /**
       * Unlike Base, this result is not cached, because the builder can still change after the
       * check.
       */
      @Override
      public final boolean isInitialized() {
        if (hasMessage()) {
          if (!getMessage().isInitialized()) {
            
            return false;
          }
        }
        if (hasAuthReq()) {
          if (!getAuthReq().isInitialized()) {
            
            return false;
          }
        }
        if (hasAuthResp()) {
          if (!getAuthResp().isInitialized()) {
            
            return false;
          }
        }
        return true;
      }

      /**
       * If parsing fails, the fields read before the error are still merged into this builder
       * before the exception is rethrown.
       */
      @Override
      public Builder mergeFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws IOException {
        Base parsedMessage = null;
        try {
          parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
        } catch (InvalidProtocolBufferException e) {
          parsedMessage = (Base) e.getUnfinishedMessage();
          throw e;
        } finally {
          if (parsedMessage != null) {
            mergeFrom(parsedMessage);
          }
        }
        return this;
      }
      /**
       * Uses the same bit layout as Base.bitField0_.
       */
      private int bitField0_;

      /**
       * Set to null once messageBuilder_ is created.
       */
      private MessagePacket.Message message_ = MessagePacket.Message.getDefaultInstance();
      private SingleFieldBuilder<
          MessagePacket.Message, MessagePacket.Message.Builder, MessagePacket.MessageOrBuilder> messageBuilder_;

      @Override
      public boolean hasMessage() {
        return ((bitField0_ & 0x00000001) == 0x00000001);
      }

      /**
       * Reads from whichever storage is active for this field.
       */
      @Override
      public MessagePacket.Message getMessage() {
        if (messageBuilder_ == null) {
          return message_;
        } else {
          return messageBuilder_.getMessage();
        }
      }

      /**
       * In plain mode a null value throws here; in field-builder mode the null check is left to
       * setMessage on the SingleFieldBuilder.
       */
      public Builder setMessage(MessagePacket.Message value) {
        if (messageBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          message_ = value;
          onChanged();
        } else {
          messageBuilder_.setMessage(value);
        }
        bitField0_ |= 0x00000001;
        return this;
      }

      /**
       * Builds the given builder immediately, so later changes to builderForValue are not seen
       * here; that build() throws if the value is incomplete.
       */
      public Builder setMessage(
          MessagePacket.Message.Builder builderForValue) {
        if (messageBuilder_ == null) {
          message_ = builderForValue.build();
          onChanged();
        } else {
          messageBuilder_.setMessage(builderForValue.build());
        }
        bitField0_ |= 0x00000001;
        return this;
      }

      /**
       * If the bit is clear, or the current value is the default instance, the new value simply
       * replaces it. Otherwise the two are merged field by field. The identity test against the
       * default instance avoids a needless round trip through a builder.
       */
      public Builder mergeMessage(MessagePacket.Message value) {
        if (messageBuilder_ == null) {
          if (((bitField0_ & 0x00000001) == 0x00000001) &&
              message_ != MessagePacket.Message.getDefaultInstance()) {
            message_ =
              MessagePacket.Message.newBuilder(message_).mergeFrom(value).buildPartial();
          } else {
            message_ = value;
          }
          onChanged();
        } else {
          messageBuilder_.mergeFrom(value);
        }
        bitField0_ |= 0x00000001;
        return this;
      }

      /**
       * Resets the value to the default and clears bit 0x1, so hasMessage() becomes false.
       */
      public Builder clearMessage() {
        if (messageBuilder_ == null) {
          message_ = MessagePacket.Message.getDefaultInstance();
          onChanged();
        } else {
          messageBuilder_.clear();
        }
        bitField0_ = (bitField0_ & ~0x00000001);
        return this;
      }

      /**
       * Sets the presence bit before returning, so just asking for this builder makes hasMessage()
       * true and causes the field to be written even if nothing is edited.
       */
      public MessagePacket.Message.Builder getMessageBuilder() {
        bitField0_ |= 0x00000001;
        onChanged();
        return getMessageFieldBuilder().getBuilder();
      }
      @Override
      public MessagePacket.MessageOrBuilder getMessageOrBuilder() {
        if (messageBuilder_ != null) {
          return messageBuilder_.getMessageOrBuilder();
        } else {
          return message_;
        }
      }
      /**
       * Created at most once, starting from the current value and linked to this builder, so edits
       * to the nested builder mark this one as changed. From then on message_ is no longer used.
       */
      private SingleFieldBuilder<
          MessagePacket.Message, MessagePacket.Message.Builder, MessagePacket.MessageOrBuilder>
          getMessageFieldBuilder() {
        if (messageBuilder_ == null) {
          messageBuilder_ = new SingleFieldBuilder<
              MessagePacket.Message, MessagePacket.Message.Builder, MessagePacket.MessageOrBuilder>(
                  getMessage(),
                  getParentForChildren(),
                  isClean());
          message_ = null;
        }
        return messageBuilder_;
      }

      /**
       * Field 2 (bit 0x2) keeps the same two-storage rule as message_: it is null once
       * authReqBuilder_ exists.
       */
      private AuthReqPacket.AuthReq authReq_ = AuthReqPacket.AuthReq.getDefaultInstance();
      private SingleFieldBuilder<
          AuthReqPacket.AuthReq, AuthReqPacket.AuthReq.Builder, AuthReqPacket.AuthReqOrBuilder> authReqBuilder_;

      @Override
      public boolean hasAuthReq() {
        return ((bitField0_ & 0x00000002) == 0x00000002);
      }

      @Override
      public AuthReqPacket.AuthReq getAuthReq() {
        if (authReqBuilder_ == null) {
          return authReq_;
        } else {
          return authReqBuilder_.getMessage();
        }
      }

      /**
       * As with setMessage, null is rejected here only in plain mode.
       */
      public Builder setAuthReq(AuthReqPacket.AuthReq value) {
        if (authReqBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          authReq_ = value;
          onChanged();
        } else {
          authReqBuilder_.setMessage(value);
        }
        bitField0_ |= 0x00000002;
        return this;
      }

      public Builder setAuthReq(
          AuthReqPacket.AuthReq.Builder builderForValue) {
        if (authReqBuilder_ == null) {
          authReq_ = builderForValue.build();
          onChanged();
        } else {
          authReqBuilder_.setMessage(builderForValue.build());
        }
        bitField0_ |= 0x00000002;
        return this;
      }

      /**
       * If bit 0x2 is set and the value is not the default, the two are merged; otherwise the new
       * value replaces the old one.
       */
      public Builder mergeAuthReq(AuthReqPacket.AuthReq value) {
        if (authReqBuilder_ == null) {
          if (((bitField0_ & 0x00000002) == 0x00000002) &&
              authReq_ != AuthReqPacket.AuthReq.getDefaultInstance()) {
            authReq_ =
              AuthReqPacket.AuthReq.newBuilder(authReq_).mergeFrom(value).buildPartial();
          } else {
            authReq_ = value;
          }
          onChanged();
        } else {
          authReqBuilder_.mergeFrom(value);
        }
        bitField0_ |= 0x00000002;
        return this;
      }

      public Builder clearAuthReq() {
        if (authReqBuilder_ == null) {
          authReq_ = AuthReqPacket.AuthReq.getDefaultInstance();
          onChanged();
        } else {
          authReqBuilder_.clear();
        }
        bitField0_ = (bitField0_ & ~0x00000002);
        return this;
      }

      /**
       * Marks field 2 as present as soon as the builder is requested.
       */
      public AuthReqPacket.AuthReq.Builder getAuthReqBuilder() {
        bitField0_ |= 0x00000002;
        onChanged();
        return getAuthReqFieldBuilder().getBuilder();
      }
      @Override
      public AuthReqPacket.AuthReqOrBuilder getAuthReqOrBuilder() {
        if (authReqBuilder_ != null) {
          return authReqBuilder_.getMessageOrBuilder();
        } else {
          return authReq_;
        }
      }
      /**
       * After this runs, authReq_ is null and authReqBuilder_ becomes the only storage for field
       * 2.
       */
      private SingleFieldBuilder<
          AuthReqPacket.AuthReq, AuthReqPacket.AuthReq.Builder, AuthReqPacket.AuthReqOrBuilder>
          getAuthReqFieldBuilder() {
        if (authReqBuilder_ == null) {
          authReqBuilder_ = new SingleFieldBuilder<
              AuthReqPacket.AuthReq, AuthReqPacket.AuthReq.Builder, AuthReqPacket.AuthReqOrBuilder>(
                  getAuthReq(),
                  getParentForChildren(),
                  isClean());
          authReq_ = null;
        }
        return authReqBuilder_;
      }

      /**
       * Field 3 (bit 0x4) follows the same two-storage rule.
       */
      private AuthRespPacket.AuthResp authResp_ = AuthRespPacket.AuthResp.getDefaultInstance();
      private SingleFieldBuilder<
          AuthRespPacket.AuthResp, AuthRespPacket.AuthResp.Builder, AuthRespPacket.AuthRespOrBuilder> authRespBuilder_;

      @Override
      public boolean hasAuthResp() {
        return ((bitField0_ & 0x00000004) == 0x00000004);
      }

      @Override
      public AuthRespPacket.AuthResp getAuthResp() {
        if (authRespBuilder_ == null) {
          return authResp_;
        } else {
          return authRespBuilder_.getMessage();
        }
      }

      /**
       * Null is rejected here only in plain mode; in field-builder mode the SingleFieldBuilder
       * checks it.
       */
      public Builder setAuthResp(AuthRespPacket.AuthResp value) {
        if (authRespBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          authResp_ = value;
          onChanged();
        } else {
          authRespBuilder_.setMessage(value);
        }
        bitField0_ |= 0x00000004;
        return this;
      }

      public Builder setAuthResp(
          AuthRespPacket.AuthResp.Builder builderForValue) {
        if (authRespBuilder_ == null) {
          authResp_ = builderForValue.build();
          onChanged();
        } else {
          authRespBuilder_.setMessage(builderForValue.build());
        }
        bitField0_ |= 0x00000004;
        return this;
      }

      /**
       * If bit 0x4 is set and the value is not the default, the two are merged; otherwise the new
       * value replaces the old one.
       */
      public Builder mergeAuthResp(AuthRespPacket.AuthResp value) {
        if (authRespBuilder_ == null) {
          if (((bitField0_ & 0x00000004) == 0x00000004) &&
              authResp_ != AuthRespPacket.AuthResp.getDefaultInstance()) {
            authResp_ =
              AuthRespPacket.AuthResp.newBuilder(authResp_).mergeFrom(value).buildPartial();
          } else {
            authResp_ = value;
          }
          onChanged();
        } else {
          authRespBuilder_.mergeFrom(value);
        }
        bitField0_ |= 0x00000004;
        return this;
      }

      public Builder clearAuthResp() {
        if (authRespBuilder_ == null) {
          authResp_ = AuthRespPacket.AuthResp.getDefaultInstance();
          onChanged();
        } else {
          authRespBuilder_.clear();
        }
        bitField0_ = (bitField0_ & ~0x00000004);
        return this;
      }

      /**
       * Marks field 3 as present even if the returned builder is never edited.
       */
      public AuthRespPacket.AuthResp.Builder getAuthRespBuilder() {
        bitField0_ |= 0x00000004;
        onChanged();
        return getAuthRespFieldBuilder().getBuilder();
      }
      @Override
      public AuthRespPacket.AuthRespOrBuilder getAuthRespOrBuilder() {
        if (authRespBuilder_ != null) {
          return authRespBuilder_.getMessageOrBuilder();
        } else {
          return authResp_;
        }
      }
      /**
       * After this runs, authResp_ is null and authRespBuilder_ becomes the only storage for field
       * 3.
       */
      private SingleFieldBuilder<
          AuthRespPacket.AuthResp, AuthRespPacket.AuthResp.Builder, AuthRespPacket.AuthRespOrBuilder>
          getAuthRespFieldBuilder() {
        if (authRespBuilder_ == null) {
          authRespBuilder_ = new SingleFieldBuilder<
              AuthRespPacket.AuthResp, AuthRespPacket.AuthResp.Builder, AuthRespPacket.AuthRespOrBuilder>(
                  getAuthResp(),
                  getParentForChildren(),
                  isClean());
          authResp_ = null;
        }
        return authRespBuilder_;
      }

      /**
       * Field 4 (bit 0x8) follows the same two-storage rule.
       */
      private HeartBeatPacket.HeartBeat heartBeat_ = HeartBeatPacket.HeartBeat.getDefaultInstance();
      private SingleFieldBuilder<
          HeartBeatPacket.HeartBeat, HeartBeatPacket.HeartBeat.Builder, HeartBeatPacket.HeartBeatOrBuilder> heartBeatBuilder_;

      @Override
      public boolean hasHeartBeat() {
        return ((bitField0_ & 0x00000008) == 0x00000008);
      }

      @Override
      public HeartBeatPacket.HeartBeat getHeartBeat() {
        if (heartBeatBuilder_ == null) {
          return heartBeat_;
        } else {
          return heartBeatBuilder_.getMessage();
        }
      }

      /**
       * Null is rejected here only in plain mode.
       */
      public Builder setHeartBeat(HeartBeatPacket.HeartBeat value) {
        if (heartBeatBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          heartBeat_ = value;
          onChanged();
        } else {
          heartBeatBuilder_.setMessage(value);
        }
        bitField0_ |= 0x00000008;
        return this;
      }

      public Builder setHeartBeat(
          HeartBeatPacket.HeartBeat.Builder builderForValue) {
        if (heartBeatBuilder_ == null) {
          heartBeat_ = builderForValue.build();
          onChanged();
        } else {
          heartBeatBuilder_.setMessage(builderForValue.build());
        }
        bitField0_ |= 0x00000008;
        return this;
      }

      /**
       * If bit 0x8 is set and the value is not the default, the two are merged; otherwise the new
       * value replaces the old one.
       */
      public Builder mergeHeartBeat(HeartBeatPacket.HeartBeat value) {
        if (heartBeatBuilder_ == null) {
          if (((bitField0_ & 0x00000008) == 0x00000008) &&
              heartBeat_ != HeartBeatPacket.HeartBeat.getDefaultInstance()) {
            heartBeat_ =
              HeartBeatPacket.HeartBeat.newBuilder(heartBeat_).mergeFrom(value).buildPartial();
          } else {
            heartBeat_ = value;
          }
          onChanged();
        } else {
          heartBeatBuilder_.mergeFrom(value);
        }
        bitField0_ |= 0x00000008;
        return this;
      }

      public Builder clearHeartBeat() {
        if (heartBeatBuilder_ == null) {
          heartBeat_ = HeartBeatPacket.HeartBeat.getDefaultInstance();
          onChanged();
        } else {
          heartBeatBuilder_.clear();
        }
        bitField0_ = (bitField0_ & ~0x00000008);
        return this;
      }

      /**
       * Marks field 4 as present as soon as the builder is requested.
       */
      public HeartBeatPacket.HeartBeat.Builder getHeartBeatBuilder() {
        bitField0_ |= 0x00000008;
        onChanged();
        return getHeartBeatFieldBuilder().getBuilder();
      }
      @Override
      public HeartBeatPacket.HeartBeatOrBuilder getHeartBeatOrBuilder() {
        if (heartBeatBuilder_ != null) {
          return heartBeatBuilder_.getMessageOrBuilder();
        } else {
          return heartBeat_;
        }
      }
      /**
       * After this runs, heartBeat_ is null and heartBeatBuilder_ becomes the only storage for
       * field 4.
       */
      private SingleFieldBuilder<
          HeartBeatPacket.HeartBeat, HeartBeatPacket.HeartBeat.Builder, HeartBeatPacket.HeartBeatOrBuilder>
          getHeartBeatFieldBuilder() {
        if (heartBeatBuilder_ == null) {
          heartBeatBuilder_ = new SingleFieldBuilder<
              HeartBeatPacket.HeartBeat, HeartBeatPacket.HeartBeat.Builder, HeartBeatPacket.HeartBeatOrBuilder>(
                  getHeartBeat(),
                  getParentForChildren(),
                  isClean());
          heartBeat_ = null;
        }
        return heartBeatBuilder_;
      }

    }

    static {
      // Uses the no-init constructor and then fills the fields with defaults, leaving bitField0_
      // at 0 so that no field reports as present.
      defaultInstance = new Base(true);
      defaultInstance.initFields();
    }

  }

  /**
   * Both fields are assigned once, in the static block below, and are read by getDescriptor and
   * internalGetFieldAccessorTable.
   */
  private static final Descriptors.Descriptor
    internal_static_Base_descriptor;
  private static
    GeneratedMessage.FieldAccessorTable internal_static_Base_fieldAccessorTable;

  public static Descriptors.FileDescriptor
      getDescriptor() {
    return descriptor;
  }
  private static Descriptors.FileDescriptor
      descriptor;
  static {
    // Serialized form of the file descriptor, which the protobuf runtime parses to describe Base
    // and its four fields.
    String[] descriptorData = {
      "\n\nbase.proto\032\rmessage.proto\032\rauthReq.proto" +
      "\032\016authResp.proto\032\017heartBeat.proto\"x\n\004Ba" +
      "se\022\031\n\007message\030\001 \001(\0132\010.Message\022\031\n\007authRe" +
      "q\030\002 \001(\0132\010.AuthReq\022\033\n\010authResp\030\003 \001(\0132\t.A" +
      "uthResp\022\035\n\theartBeat\030\004 \001(\0132\n.HeartBeatB\'" +
      "\n\033com.aedu.app.message.packetB\006PacketH\001"
    };
    // Stores the built root descriptor; returning null means there is no extension registry to
    // fill.
    Descriptors.FileDescriptor.InternalDescriptorAssigner assigner =
        new Descriptors.FileDescriptor.InternalDescriptorAssigner() {
          @Override
          public ExtensionRegistry assignDescriptors(
              Descriptors.FileDescriptor root) {
            descriptor = root;
            return null;
          }
        };
    // The descriptors of the four nested message types are passed in as dependencies, so their
    // classes are initialised before Base's descriptor is built.
    Descriptors.FileDescriptor
      .internalBuildGeneratedFileFrom(descriptorData,
        new Descriptors.FileDescriptor[] {
          MessagePacket.getDescriptor(),
          AuthReqPacket.getDescriptor(),
          AuthRespPacket.getDescriptor(),
          HeartBeatPacket.getDescriptor(),
        }, assigner);
    // Base is the first and only message type at index 0 of this file.
    internal_static_Base_descriptor =
      getDescriptor().getMessageTypes().get(0);
    // The names are matched to the getX, setX and hasX methods by reflection, in field-number
    // order 1 to 4; renaming an accessor would break that match.
    internal_static_Base_fieldAccessorTable = new
      GeneratedMessage.FieldAccessorTable(
        internal_static_Base_descriptor,
        new String[] { "Message", "AuthReq", "AuthResp", "HeartBeat", });
    // Calls each dependency's getDescriptor again so that those classes are fully initialised
    // before Base is used.
    MessagePacket.getDescriptor();
    AuthReqPacket.getDescriptor();
    AuthRespPacket.getDescriptor();
    HeartBeatPacket.getDescriptor();
  }
}
