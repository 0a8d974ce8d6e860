/*
 * Writes one crash as a session event with EventProtoWriter into a CodedOutputStream, then parses
 * the bytes with protobuf's UnknownFieldSet, which needs no schema, and checks field numbers and
 * values one nesting level at a time. The helpers message, text and number each take the first
 * value of a field as a nested message, a UTF-8 string or a varint. A second test covers the
 * marker file and a JavaCrashReport built over a .cls file in the app's files directory.
 */
package crash.report.proto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.crashlytics.android.core.CodedOutputStream;
import com.google.protobuf.ByteString;
import com.google.protobuf.UnknownFieldSet;

import kit.core.services.storage.DefaultFilesDirProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A crash written as a session event, read back with protobuf-java's own reader. */
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

    private static UnknownFieldSet message(UnknownFieldSet parent, int field) throws Exception {
        // Only the first value is read; a missing field makes get(0) throw and fails the test.
        return UnknownFieldSet.parseFrom(parent.getField(field).getLengthDelimitedList().get(0));
    }

    private static String text(UnknownFieldSet message, int field) {
        return message.getField(field).getLengthDelimitedList().get(0).toStringUtf8();
    }

    private static long number(UnknownFieldSet message, int field) {
        return message.getField(field).getVarintList().get(0);
    }

    /** A chain of ten throwables, the outermost first. */
    private static Throwable chain() {
        // Built inside out: cause 9 is innermost and the loop wraps it nine times, so ten
        // throwables result and cause 0 is outermost.
        Throwable throwable = new IllegalStateException("cause 9");
        for (int i = 8; i >= 0; i--) {
            throwable = new RuntimeException("cause " + i, throwable);
        }
        return throwable;
    }

    @Test
    public void crashEventReadsBackIntoTheFieldsWritten() throws Exception {
        Throwable crash = chain();
        Thread crashing = Thread.currentThread();
        Thread other = new Thread("worker-1");
        Map<String, String> attributes = new LinkedHashMap<>();
        attributes.put("level", "12");
        // A null attribute value is written as an empty string, as the entries check shows.
        attributes.put("empty", null);
        EventData eventData = new EventData();
        // The writer copies this line into the event and clears it afterwards, as the last
        // assertion checks.
        eventData.logData.setLogData("last log line");

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        CodedOutputStream stream = new CodedOutputStream(bytes);
        EventProtoWriter.writeEvent(stream, 1234L, "crash", new ThrowableInfo(crash), crashing,
                crash.getStackTrace(), new Thread[]{other},
                Collections.singletonList(new StackTraceElement[]{new StackTraceElement("a.B", "run", "B.java", 7)}),
                attributes, eventData, null, 1, "session", "ab-cd", 0.5f, -2, true, 100L, 200L);
        // Flushing pushes any buffered bytes into the array before it is parsed.
        stream.flush();

        UnknownFieldSet top = UnknownFieldSet.parseFrom(bytes.toByteArray());
        // The event sits in field 10 of the top message; its fields 1 and 2 carry the 1234 and
        // "crash" passed in.
        UnknownFieldSet event = message(top, 10);
        assertEquals(1234L, number(event, 1));
        assertEquals("crash", text(event, 2));

        UnknownFieldSet full = message(event, 3);
        UnknownFieldSet body = message(full, 1);
        List<ByteString> threads = body.getField(1).getLengthDelimitedList();
        // The crashing thread comes first, then each other thread passed in.
        assertEquals(2, threads.size());
        UnknownFieldSet first = UnknownFieldSet.parseFrom(threads.get(0));
        assertEquals(crashing.getName(), text(first, 1));
        assertEquals(4L, number(first, 2));
        // The crashing thread holds one frame per element of the crash's stack trace.
        assertEquals(crash.getStackTrace().length, first.getField(3).getLengthDelimitedList().size());
        UnknownFieldSet second = UnknownFieldSet.parseFrom(threads.get(1));
        assertEquals("worker-1", text(second, 1));
        UnknownFieldSet frame = UnknownFieldSet.parseFrom(second.getField(3).getLengthDelimitedList().get(0));
        // A frame joins class and method with a dot, then holds the file name and line.
        assertEquals("a.B.run", text(frame, 2));
        assertEquals("B.java", text(frame, 3));
        assertEquals(7L, number(frame, 4));

        // Eight throwables nested, the eighth counting the two beyond it.
        UnknownFieldSet exception = message(body, 2);
        // Each level's field 3 is its message and field 6 its cause: depth 1 reads cause 0, depth
        // 7 reads cause 6.
        for (int depth = 1; depth < 8; depth++) {
            assertEquals("cause " + (depth - 1), text(exception, 3));
            exception = message(exception, 6);
        }
        assertEquals("cause 7", text(exception, 3));
        assertFalse(exception.hasField(6));
        // Of ten throwables eight are written, and field 7 of the last counts the two left out,
        // causes 8 and 9.
        assertEquals(2L, number(exception, 7));

        UnknownFieldSet identity = message(body, 4);
        assertEquals("session", text(identity, 3));
        // The id "ab-cd" is written with its dash removed.
        assertEquals("abcd", text(identity, 4));
        assertEquals("0", text(message(body, 3), 1));

        List<ByteString> entries = full.getField(2).getLengthDelimitedList();
        // LinkedHashMap keeps insertion order, so the first entry is "level" and the second holds
        // the null value.
        assertEquals("level", text(UnknownFieldSet.parseFrom(entries.get(0)), 1));
        assertEquals("", text(UnknownFieldSet.parseFrom(entries.get(1)), 2));
        assertEquals(1L, number(full, 4));

        UnknownFieldSet device = message(event, 5);
        // The float 0.5 is written as a fixed32 of its raw bits, not as a varint.
        assertEquals(Float.floatToRawIntBits(0.5f), (int) device.getField(1).getFixed32List().get(0).intValue());
        assertEquals(3L, number(device, 2));
        assertEquals(200L, number(device, 6));
        assertEquals("last log line", text(message(event, 6), 1));
        // Writing the event cleared the log data it copied.
        assertNull(eventData.logData.getLogData());
    }

    @Test
    public void reportFileAndMarkerComeAndGo() throws Exception {
        DefaultFilesDirProvider files = new DefaultFilesDirProvider(RuntimeEnvironment.getApplication());
        MarkerFile marker = new MarkerFile("crash_marker", files);
        // createMarker answers true when it creates the file; a second call while the marker is
        // present answers false.
        assertTrue(marker.createMarker());
        assertTrue(marker.isPresent());
        assertFalse(marker.createMarker());
        // removeMarker answers true when it deleted the file.
        assertTrue(marker.removeMarker());
        assertFalse(marker.isPresent());

        File written = new File(files.getDirectory(), "5F2A.cls");
        try (FileOutputStream out = new FileOutputStream(written)) {
            out.write(new byte[]{1});
        }
        JavaCrashReport report = new JavaCrashReport(written, Collections.singletonMap("user", "u1"));
        // The report id is the file name without its .cls ending.
        assertEquals("5F2A", report.b());
        assertEquals(Collections.singletonMap("user", "u1"), report.a());
        assertArrayEquals(new File[]{written}, report.d());
        // remove deletes the file from disk.
        report.remove();
        assertFalse(written.exists());

        JavaCrashReport empty = new JavaCrashReport(new File(files.getDirectory(), "none.cls"), Collections.emptyMap());
        // With an empty map and a file that was never written, a() answers
        // DefaultMetadata.defaults.
        assertEquals(DefaultMetadata.defaults, empty.a());
    }
}
