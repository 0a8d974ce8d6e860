/*
 * Checks the buffer that carries typed values between Java and Unity: a NativeDataWriter collects
 * values, its memory is handed over as a raw pointer, and a NativeDataReader built on that pointer
 * reads them back in the order written. readerOf is the hand-off every test uses. The tests cover
 * a whole payload, a null kept apart from an empty value, reads with defaults, and the refusal of
 * released objects.
 */
package com.ew.unity.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import app.bridge.NativeReadHelper;
import app.bridge.ui.TextBridge.TestPayload;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Typed data through the native buffers of the Unity-side library (its stand-in here). */
@RunWith(RobolectricTestRunner.class)
public class NativeDataTest {

    /** What Unity receives: the written data moved to a new pointer, which a reader takes. */
    private static NativeDataReader readerOf(NativeDataWriter writer) {
        // The pointer is taken before release because a released writer holds none: detachPointer
        // then answers 0, as the last test checks.
        long ptr = writer.detachPointer();
        writer.release();
        return new NativeDataReader(ptr);
    }

    @Test
    public void everyWrittenValueReadsBackInOrder() {
        TestPayload sent = new TestPayload();
        sent.z = true;
        sent.t.s = "inner";
        NativeDataWriter writer = new NativeDataWriter();
        sent.writeTo(writer);

        // readItem reads one TestPayload and then releases the reader, so this reader is not used
        // again here.
        TestPayload read = new NativeReadHelper(readerOf(writer)).readItem(TestPayload.class);

        assertEquals(sent.toString(), read.toString());
        // a and h were never set in this test, so these values come from TestPayload itself and
        // must survive the trip unchanged.
        assertArrayEquals(new int[]{2, 4, 6, 8}, read.a);
        assertEquals(Short.MAX_VALUE, read.h);
    }

    @Test
    public void nullsAndEmptiesStayApart() {
        NativeDataWriter writer = new NativeDataWriter();
        writer.writeString(null);
        writer.writeString("");
        writer.writeIntArray(null);
        writer.writeBytes(new byte[0]);
        writer.writeObject(null);
        NativeDataReader reader = readerOf(writer);

        // Reads must follow the written types in the same order: a null string and an empty one
        // stay distinct, as do a null int array and an empty byte array.
        assertNull(reader.readString());
        assertEquals("", reader.readString());
        assertNull(reader.readIntArray());
        assertEquals(0, reader.readBytes().length);
        // A null object reads back as null even though a class to build it is given.
        assertNull(reader.readObject(TestPayload.TestItem.class));
    }

    @Test
    public void defaultReadsAnswerAtTheEndAndOnAnotherType() {
        NativeDataWriter writer = new NativeDataWriter();
        writer.writeInt(42);
        NativeDataReader reader = readerOf(writer);

        // Another type is not taken: the default answers and the int is still there.
        assertEquals(7, reader.readByteOrDefault((byte) 7));
        // The refused byte read consumed nothing, so the written int is still the next value.
        assertEquals(42, reader.readInt());
        // With the buffer used up, each OrDefault read answers whatever default it is given, true
        // or false.
        assertTrue(reader.readBooleanOrDefault(true));
        assertFalse(reader.readBooleanOrDefault(false));
        // A plain read past the end throws IllegalStateException instead of answering a default.
        try {
            reader.readLong();
            fail("read past the end");
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void releasedPointersRefuseUse() {
        NativeDataWriter writer = new NativeDataWriter();
        writer.writeString("x");
        NativeDataReader reader = readerOf(writer);
        NativeReadHelper helper = new NativeReadHelper(reader);
        assertEquals("x", helper.readItem(TestPayload.TestItem.class).s);
        // readItem is one-shot: it released the reader.
        assertTrue(reader.isReleased());
        // A second readItem on the released reader answers null rather than throwing.
        assertNull(helper.readItem(TestPayload.TestItem.class));
        try {
            reader.readInt();
            fail("read from a released reader");
        } catch (NullPointerException expected) {
            // A direct read on the released reader throws NullPointerException with exactly this
            // message.
            assertEquals("native ptr is null.", expected.getMessage());
        }
        // A released writer has no pointer left, so detaching again gives 0.
        assertEquals(0, writer.detachPointer());
        try {
            writer.writeInt(2);
            fail("write to a released writer");
        } catch (NullPointerException expected) {
            assertEquals("native is destroy", expected.getMessage());
        }
    }
}
