package com.crashlytics.android.core;

import com.google.protobuf.ByteString;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Stand-in for the crash reporter's protocol-buffer writer (its library can't be had here). Its
 * short names are the standard writer's operations, handed on to protobuf-java's
 * CodedOutputStream.
 */
public class CodedOutputStream {

    private final com.google.protobuf.CodedOutputStream out;

    public CodedOutputStream(OutputStream stream) {
        out = com.google.protobuf.CodedOutputStream.newInstance(stream);
    }

    public void flush() throws IOException {
        out.flush();
    }

    /** Size of a bytes field. */
    public static int b(int field, ByteString value) {
        return com.google.protobuf.CodedOutputStream.computeBytesSize(field, value);
    }

    /** Size of a uint64 field. */
    public static int b(int field, long value) {
        return com.google.protobuf.CodedOutputStream.computeUInt64Size(field, value);
    }

    /** Size of a bool field. */
    public static int b(int field, boolean value) {
        return com.google.protobuf.CodedOutputStream.computeBoolSize(field, value);
    }

    /** Size of a tag. */
    public static int e(int field) {
        return com.google.protobuf.CodedOutputStream.computeTagSize(field);
    }

    /** Size of a uint32 field. */
    public static int e(int field, int value) {
        return com.google.protobuf.CodedOutputStream.computeUInt32Size(field, value);
    }

    /** Size of an enum field. */
    public static int d(int field, int value) {
        return com.google.protobuf.CodedOutputStream.computeEnumSize(field, value);
    }

    /** Size of a varint without a tag. */
    public static int d(int value) {
        return com.google.protobuf.CodedOutputStream.computeUInt32SizeNoTag(value);
    }

    /** Zigzag encoding of a signed int. */
    public static int f(int value) {
        return com.google.protobuf.CodedOutputStream.encodeZigZag32(value);
    }

    /** Writes a varint without a tag. */
    public void c(int value) throws IOException {
        out.writeUInt32NoTag(value);
    }

    public void c(int field, int value) throws IOException {
        out.writeUInt32(field, value);
    }

    public void a(int field, long value) throws IOException {
        out.writeUInt64(field, value);
    }

    public void a(int field, ByteString value) throws IOException {
        out.writeBytes(field, value);
    }

    public void a(int field, boolean value) throws IOException {
        out.writeBool(field, value);
    }

    public void a(int field, int value) throws IOException {
        out.writeEnum(field, value);
    }

    /** Writes a tag of the given wire type. */
    public void b(int field, int wireType) throws IOException {
        out.writeTag(field, wireType);
    }

    public void b(int rawByte) throws IOException {
        out.writeRawByte(rawByte);
    }
}
