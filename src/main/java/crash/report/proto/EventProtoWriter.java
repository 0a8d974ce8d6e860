/*
 * Encodes a crash event and session records into protobuf wire format on a CodedOutputStream, in
 * two mirrored halves: the sizeOf methods compute the byte length of each nested message, and most
 * write methods emit a length-delimited tag, that length, then the same fields. writeEvent drives
 * the event path. It nests the full event, the threads, the exception chain, fixed defaults,
 * identity, custom attributes, device state and optional log data, calling the size methods again
 * just before each nested body. Because lengths are computed apart from the writes, each size
 * method and its writer must count the same fields, and the inputs must not change in between.
 */
package crash.report.proto;

import android.app.ActivityManager;

import com.crashlytics.android.core.CodedOutputStream;
import com.google.protobuf.ByteString;

import app.util.LabeledText;

import io.fabric.sdk.android.services.common.IdManager;

import kit.core.LogProvider;

import java.util.List;
import java.util.Map;

public class EventProtoWriter {
   /**
    * Holds the UTF-8 string "0", written as fields 1 and 2 of the defaults message; it is set in
    * the static block at the end of the class.
    */
   public static final ByteString zeroString;
   /**
    * Holds "Unity", written as field 8 of the app details only when a unity version is supplied.
    */
   public static final ByteString unityString;

   /**
    * Counts the defaults message that writeEvent emits as field 3 of the event: two copies of
    * zeroString and a zero long, matching the three fixed writes that follow writeThrowable there.
    */
   public static int sizeOfDefaults() {
      int size = CodedOutputStream.b(1, zeroString);
      size = CodedOutputStream.b(2, zeroString) + size;
      return CodedOutputStream.b(3, 0L) + size;
   }

   /**
    * Counts the identity message: two zero longs, the name, and the id only when it is non-null,
    * the same condition writeEvent checks before writing field 4.
    */
   public static int sizeOfIdentity(ByteString name, ByteString id) {
      int size = CodedOutputStream.b(1, 0L);
      size = CodedOutputStream.b(2, 0L) + size;
      size = CodedOutputStream.b(3, name) + size;
      return id != null ? size + CodedOutputStream.b(4, id) : size;
   }

   /**
    * Recursively sizes a throwable: the name, the optional message, each frame as field 4 marked
    * important, and then the cause. Once depth reaches maxDepth, the cause is not nested as field
    * 6; a count of the remaining chain goes in field 7 instead. writeThrowable takes the same
    * branches, so both must get matching depth and maxDepth.
    */
   public static int sizeOfException(ThrowableInfo info, int depth, int maxDepth) {
      int size = CodedOutputStream.b(1, ByteString.copyFromUtf8(info.name));
      String message = info.message;
      if(message != null) {
         size += CodedOutputStream.b(3, ByteString.copyFromUtf8(message));
      }

      for(StackTraceElement element : info.stackTrace) {
         int frameSize = sizeOfFrame(element, true);
         size = LabeledText.withField(frameSize, CodedOutputStream.e(4), frameSize, size);
      }

      ThrowableInfo cause = info.cause;
      if(cause != null) {
         if(depth < maxDepth) {
            int causeSize = sizeOfException(cause, depth + 1, maxDepth);
            size = LabeledText.withField(causeSize, CodedOutputStream.e(6), causeSize, size);
         } else {
            // Causes beyond the maximum depth are only counted
            int overflowCount = 0;
            // Example: with maxDepth 8 and a chain of ten throwables, levels 1 to 8 are nested,
            // and at level 8 this loop walks the two remaining causes, so overflowCount is 2.
            while(cause != null) {
               cause = cause.cause;
               overflowCount++;
            }
            size += CodedOutputStream.e(7, overflowCount);
         }
      }

      return size;
   }

   /**
    * Sizes the event body: the crashing thread first, with importance 4 and important frames, then
    * each other thread with importance 0, then the exception from depth 1, the defaults and the
    * identity. threads and stackTraces are parallel, so stackTraces must hold at least
    * threads.length entries in the same order.
    */
   public static int sizeOfEvent(ThrowableInfo info, Thread thread, StackTraceElement[] elements, Thread[] threads,
         List<StackTraceElement[]> stackTraces, int maxDepth, ByteString name, ByteString id) {
      int threadSize = sizeOfThread(thread, elements, 4, true);
      int size = LabeledText.withField(threadSize, CodedOutputStream.e(1), threadSize, 0);
      int threadCount = threads.length;
      for(int index = 0; index < threadCount; index++) {
         int otherSize = sizeOfThread(threads[index], stackTraces.get(index), 0, false);
         size = LabeledText.withField(otherSize, CodedOutputStream.e(1), otherSize, size);
      }

      int exceptionSize = sizeOfException(info, 1, maxDepth);
      size = LabeledText.withField(exceptionSize, CodedOutputStream.e(2), exceptionSize, size);
      int defaultsSize = sizeOfDefaults();
      size = LabeledText.withField(defaultsSize, CodedOutputStream.e(3), defaultsSize, size);
      int identitySize = sizeOfIdentity(name, id);
      return LabeledText.withField(identitySize, CodedOutputStream.e(4), identitySize, size);
   }

   /**
    * Wraps the event as field 1, then adds one key/value entry per attribute as field 2, the
    * optional process flag as field 3 and orientation as field 4; a null attributes map or a null
    * processInfo adds nothing.
    */
   public static int sizeOfFullEvent(ThrowableInfo info, Thread thread, StackTraceElement[] elements, Thread[] threads,
         List<StackTraceElement[]> stackTraces, int maxDepth, ByteString name, ByteString id,
         Map<String, String> attributes, ActivityManager.RunningAppProcessInfo processInfo, int orientation) {
      int eventSize = sizeOfEvent(info, thread, elements, threads, stackTraces, maxDepth, name, id);
      int size = LabeledText.withField(eventSize, CodedOutputStream.e(1), eventSize, 0);
      if(attributes != null) {
         for(Map.Entry<String, String> entry : attributes.entrySet()) {
            int entrySize = sizeOfKeyValue(entry.getKey(), entry.getValue());
            size = LabeledText.withField(entrySize, CodedOutputStream.e(2), entrySize, size);
         }
      }

      // The flag is true when the process was not in the foreground.
      if(processInfo != null) {
         size += CodedOutputStream.b(3, processInfo.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
      }

      return CodedOutputStream.e(4, orientation) + size;
   }

   /**
    * Sizes a device identifier pair: the type's protobufIndex as field 1 and the value as field 2.
    */
   public static int sizeOfIdentifier(IdManager.DeviceIdentifierType type, String value) {
      int size = CodedOutputStream.d(1, type.protobufIndex);
      return CodedOutputStream.b(2, ByteString.copyFromUtf8(value)) + size;
   }

   /**
    * Sizes the device-state message in the order writeEvent emits it: optional level, delta, flag,
    * orientation and the two usage longs.
    */
   public static int sizeOfDeviceState(Float level, int delta, boolean flag, int orientation, long firstUsage,
         long secondUsage) {
      int levelSize = 0;
      if(level != null) {
         // A present level costs its tag plus a fixed four bytes, matching the raw float bits that
         // writeEvent writes one byte at a time; a null level adds nothing.
         levelSize = CodedOutputStream.e(1) + 4;
      }

      int deltaTagSize = CodedOutputStream.e(2);
      int deltaSize = CodedOutputStream.d(CodedOutputStream.f(delta));
      int flagSize = CodedOutputStream.b(3, flag);
      int orientationSize = CodedOutputStream.e(4, orientation);
      int firstSize = CodedOutputStream.b(5, firstUsage);
      return CodedOutputStream.b(6, secondUsage)
            + (firstSize + (orientationSize + (flagSize + (levelSize + (deltaSize + deltaTagSize)))));
   }

   public static int sizeOfFrame(StackTraceElement element, boolean important) {
      int size = CodedOutputStream.b(1, element.isNativeMethod() ? Math.max(element.getLineNumber(), 0) : 0L);
      size = CodedOutputStream.b(2, ByteString.copyFromUtf8(element.getClassName() + "." + element.getMethodName())) + size;
      if(element.getFileName() != null) {
         size += CodedOutputStream.b(3, ByteString.copyFromUtf8(element.getFileName()));
      }

      if(!element.isNativeMethod() && element.getLineNumber() > 0) {
         size += CodedOutputStream.b(4, (long) element.getLineNumber());
      }

      return CodedOutputStream.e(5, important ? 2 : 0) + size;
   }

   public static int sizeOfKeyValue(String key, String value) {
      int size = CodedOutputStream.b(1, ByteString.copyFromUtf8(key));
      // Null values are counted as empty strings, matching the substitution writeEvent makes
      // before writing field 2.
      return CodedOutputStream.b(2, ByteString.copyFromUtf8(value == null ? "" : value)) + size;
   }

   /**
    * Sizes one thread: its name, its importance, then each frame as field 3 with the given
    * important flag; an empty frame array leaves just the name and importance.
    */
   public static int sizeOfThread(Thread thread, StackTraceElement[] elements, int importance, boolean important) {
      int size = CodedOutputStream.b(1, ByteString.copyFromUtf8(thread.getName()));
      size = CodedOutputStream.e(2, importance) + size;
      for(StackTraceElement element : elements) {
         int frameSize = sizeOfFrame(element, important);
         size = LabeledText.withField(frameSize, CodedOutputStream.e(3), frameSize, size);
      }

      return size;
   }

   /**
    * Returns null for null, so callers test the original string and skip the field, as
    * writeIdentity does.
    */
   public static ByteString toByteString(String value) {
      return value == null ? null : ByteString.copyFromUtf8(value);
   }

   /**
    * Writes one frame as a length-delimited field. The tag is fieldNumber << 3 | 2, e.g. field 4
    * gives 34. The length from sizeOfFrame and the frame fields follow it.
    */
   public static void writeFrame(CodedOutputStream stream, int fieldNumber, StackTraceElement element, boolean important)
         throws Exception {
      stream.c(fieldNumber << 3 | 2);
      stream.c(sizeOfFrame(element, important));
      stream.a(1, element.isNativeMethod() ? Math.max(element.getLineNumber(), 0) : 0L);
      stream.a(2, ByteString.copyFromUtf8(element.getClassName() + "." + element.getMethodName()));
      if(element.getFileName() != null) {
         stream.a(3, ByteString.copyFromUtf8(element.getFileName()));
      }

      if(!element.isNativeMethod() && element.getLineNumber() > 0) {
         stream.a(4, (long) element.getLineNumber());
      }

      stream.c(5, important ? 4 : 0);
   }

   /**
    * Writes a whole crash event: the outer body is measured first, then each nested message goes
    * out as tag, length and body, in the order the size methods count them. The maximum cause
    * depth is fixed at 8 for every size and write call, so the lengths line up.
    */
   public static void writeEvent(CodedOutputStream stream, long time, String type, ThrowableInfo info, Thread thread,
         StackTraceElement[] elements, Thread[] threads, List<StackTraceElement[]> stackTraces,
         Map<String, String> attributes, EventData eventData, ActivityManager.RunningAppProcessInfo processInfo,
         int orientation, String name, String id, Float level, int delta, boolean flag, long firstUsage,
         long secondUsage) throws Exception {
      ByteString nameString = ByteString.copyFromUtf8(name);
      // Hyphens are dropped from the id, e.g. "ab-12-cd" becomes "ab12cd", before it is sized and
      // written.
      ByteString idString = id == null ? null : ByteString.copyFromUtf8(id.replace("-", ""));
      ByteString logData = eventData.logData.getLogData();
      if(logData == null) {
         LogProvider.getLogger().log("CrashlyticsCore", "No log data to include with this event.");
      }

      // Log data is cleared right after it is read and before any bytes are written, so it is gone
      // even if a write below throws.
      eventData.logData.clearLogData();
      stream.b(10, 2);
      // The outer length counts time as field 1, type as field 2, the full event as field 3,
      // device state as field 5 and, only when present, the log as field 6.
      int size = CodedOutputStream.b(1, time);
      size = CodedOutputStream.b(2, ByteString.copyFromUtf8(type)) + size;
      int fullEventSize = sizeOfFullEvent(info, thread, elements, threads, stackTraces, 8, nameString, idString,
            attributes, processInfo, orientation);
      size = LabeledText.withField(fullEventSize, CodedOutputStream.e(3), fullEventSize, size);
      int deviceSize = sizeOfDeviceState(level, delta, flag, orientation, firstUsage, secondUsage);
      size = LabeledText.withField(deviceSize, CodedOutputStream.e(5), deviceSize, size);
      if(logData != null) {
         int logSize = CodedOutputStream.b(1, logData);
         size = LabeledText.withField(logSize, CodedOutputStream.e(6), logSize, size);
      }

      stream.c(size);
      stream.a(1, time);
      stream.a(2, ByteString.copyFromUtf8(type));
      stream.b(3, 2);
      // The full event and event lengths are recomputed from the same arguments, so threads,
      // traces and attributes must not change between the sizing and the matching writes.
      stream.c(sizeOfFullEvent(info, thread, elements, threads, stackTraces, 8, nameString, idString, attributes,
            processInfo, orientation));
      stream.b(1, 2);
      stream.c(sizeOfEvent(info, thread, elements, threads, stackTraces, 8, nameString, idString));
      // The crashing thread goes first, with importance 4 and important frames; the other threads
      // follow in array order.
      writeThread(stream, thread, elements, 4, true);
      int threadCount = threads.length;
      for(int index = 0; index < threadCount; index++) {
         writeThread(stream, threads[index], stackTraces.get(index), 0, false);
      }

      // The exception starts at depth 1 as field 2 of the event, matching sizeOfEvent.
      writeThrowable(stream, info, 1, 8, 2);
      stream.b(3, 2);
      stream.c(sizeOfDefaults());
      stream.a(1, zeroString);
      stream.a(2, zeroString);
      stream.a(3, 0L);
      stream.b(4, 2);
      stream.c(sizeOfIdentity(nameString, idString));
      stream.a(1, 0L);
      stream.a(2, 0L);
      stream.a(3, nameString);
      if(idString != null) {
         stream.a(4, idString);
      }

      // An empty map writes nothing, the same as null, and sizeOfFullEvent likewise counts nothing
      // for either.
      if(attributes != null && !attributes.isEmpty()) {
         for(Map.Entry<String, String> entry : attributes.entrySet()) {
            stream.b(2, 2);
            stream.c(sizeOfKeyValue(entry.getKey(), entry.getValue()));
            stream.a(1, ByteString.copyFromUtf8(entry.getKey()));
            String value = entry.getValue();
            if(value == null) {
               value = "";
            }
            stream.a(2, ByteString.copyFromUtf8(value));
         }
      }

      if(processInfo != null) {
         stream.a(3, processInfo.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
      }

      stream.c(4, orientation);
      stream.b(5, 2);
      // The device state length comes from sizeOfDeviceState with the same six values written
      // below.
      stream.c(sizeOfDeviceState(level, delta, flag, orientation, firstUsage, secondUsage));
      if(level != null) {
         float levelValue = level;
         // Fixed 32-bit float, written little-endian
         stream.c(13);
         int bits = Float.floatToRawIntBits(levelValue);
         stream.b(bits & 0xff);
         stream.b(bits >> 8 & 0xff);
         stream.b(bits >> 16 & 0xff);
         stream.b(bits >> 24 & 0xff);
      }

      // Zigzag-encoded signed value
      stream.c(16);
      // Zigzag keeps small magnitudes of either sign small: delta 1 gives 2, delta -1 gives (-2) ^
      // (-1) = 1, and delta 0 gives 0.
      stream.c(delta << 1 ^ delta >> 31);
      stream.a(3, flag);
      stream.c(4, orientation);
      stream.a(5, firstUsage);
      stream.a(6, secondUsage);
      // The log is wrapped in its own message as field 6, holding the log bytes as field 1,
      // matching what was counted for the outer length.
      if(logData != null) {
         stream.b(6, 2);
         stream.c(CodedOutputStream.b(1, logData));
         stream.a(1, logData);
      }
   }

   /**
    * Writes a throwable under fieldNumber, which is 2 at the top and 6 for nested causes, with its
    * frames as field 4. Depth grows by one per nested cause until maxDepth; after that, only the
    * length of the remaining chain is written, as field 7.
    */
   public static void writeThrowable(CodedOutputStream stream, ThrowableInfo info, int depth, int maxDepth,
         int fieldNumber) throws Exception {
      stream.c(fieldNumber << 3 | 2);
      stream.c(sizeOfException(info, depth, maxDepth));
      stream.a(1, ByteString.copyFromUtf8(info.name));
      String message = info.message;
      if(message != null) {
         stream.a(3, ByteString.copyFromUtf8(message));
      }

      for(StackTraceElement element : info.stackTrace) {
         writeFrame(stream, 4, element, true);
      }

      ThrowableInfo cause = info.cause;
      if(cause != null) {
         if(depth < maxDepth) {
            writeThrowable(stream, cause, depth + 1, maxDepth, 6);
         } else {
            int overflowCount = 0;
            while(cause != null) {
               cause = cause.cause;
               overflowCount++;
            }
            stream.c(7, overflowCount);
         }
      }
   }

   /**
    * Writes identifier, label and number as fields 1 to 3 straight onto the stream, with no
    * enclosing tag or length; identifier goes first despite the parameter order.
    */
   public static void writeBinaryImage(CodedOutputStream stream, String label, String identifier, long number)
         throws Exception {
      stream.a(1, ByteString.copyFromUtf8(identifier));
      stream.a(2, ByteString.copyFromUtf8(label));
      stream.a(3, number);
   }

   /**
    * Writes a field 6 message: the first string, empty when null, then the second and third only
    * when non-null. The length is summed under the same null checks that guard the writes.
    */
   public static void writeIdentity(CodedOutputStream stream, String first, String second, String third)
         throws Exception {
      ByteString firstString = ByteString.copyFromUtf8(first == null ? "" : first);
      ByteString secondString = toByteString(second);
      ByteString thirdString = toByteString(third);
      int size = CodedOutputStream.b(1, firstString);
      if(second != null) {
         size += CodedOutputStream.b(2, secondString);
      }

      if(third != null) {
         size += CodedOutputStream.b(3, thirdString);
      }

      stream.b(6, 2);
      stream.c(size);
      stream.a(1, firstString);
      if(second != null) {
         stream.a(2, secondString);
      }

      if(third != null) {
         stream.a(3, thirdString);
      }
   }

   /**
    * Writes the app details as field 7: three strings, the nested string wrapped in its own field
    * 5 message, the fourth string as field 6, and kind as field 10. The Unity marker and version
    * go in fields 8 and 9 only when a version is given. The length is summed in that same order
    * before any body bytes.
    */
   public static void writeAppDetails(CodedOutputStream stream, String first, String nested, String second,
         String third, String fourth, int kind, String unityVersion) throws Exception {
      ByteString firstString = ByteString.copyFromUtf8(first);
      ByteString nestedString = ByteString.copyFromUtf8(nested);
      ByteString secondString = ByteString.copyFromUtf8(second);
      ByteString thirdString = ByteString.copyFromUtf8(third);
      ByteString fourthString = ByteString.copyFromUtf8(fourth);
      ByteString unityVersionString;
      if(unityVersion != null) {
         unityVersionString = ByteString.copyFromUtf8(unityVersion);
      } else {
         unityVersionString = null;
      }

      stream.b(7, 2);
      int firstSize = CodedOutputStream.b(1, firstString);
      int secondSize = CodedOutputStream.b(2, secondString);
      int thirdSize = CodedOutputStream.b(3, thirdString);
      // The nested string is sized inside its wrapper first, then the wrapper's own tag and length
      // are added around that size.
      int nestedSize = CodedOutputStream.b(1, nestedString);
      int size = LabeledText.withField(nestedSize, CodedOutputStream.e(5), nestedSize,
            thirdSize + (secondSize + firstSize));
      size = CodedOutputStream.b(6, fourthString) + size;
      if(unityVersionString != null) {
         int unitySize = CodedOutputStream.b(8, unityString);
         size = CodedOutputStream.b(9, unityVersionString) + (unitySize + size);
      }

      stream.c(CodedOutputStream.d(10, kind) + size);
      stream.a(1, firstString);
      stream.a(2, secondString);
      stream.a(3, thirdString);
      stream.b(5, 2);
      stream.c(CodedOutputStream.b(1, nestedString));
      stream.a(1, nestedString);
      stream.a(6, fourthString);
      if(unityVersionString != null) {
         stream.a(8, unityString);
         stream.a(9, unityVersionString);
      }

      stream.a(10, kind);
   }

   /**
    * Writes field 8: the constant 3 as field 1, both strings, then the flag; the length adds up
    * the same four fields first.
    */
   public static void writeSessionMeta(CodedOutputStream stream, String first, String second, boolean flag)
         throws Exception {
      ByteString firstString = ByteString.copyFromUtf8(first);
      ByteString secondString = ByteString.copyFromUtf8(second);
      stream.b(8, 2);
      int kindSize = CodedOutputStream.d(1, 3);
      int firstSize = CodedOutputStream.b(2, firstString);
      int secondSize = CodedOutputStream.b(3, secondString);
      stream.c(CodedOutputStream.b(4, flag) + (secondSize + (firstSize + kindSize)));
      stream.a(1, 3);
      stream.a(2, firstString);
      stream.a(3, secondString);
      stream.a(4, flag);
   }

   /**
    * Writes one thread as field 1 of the event body, with its length from sizeOfThread using the
    * same arguments, followed by the name, the importance and each frame as field 3.
    */
   public static void writeThread(CodedOutputStream stream, Thread thread, StackTraceElement[] elements,
         int importance, boolean important) throws Exception {
      stream.b(1, 2);
      stream.c(sizeOfThread(thread, elements, importance, important));
      stream.a(1, ByteString.copyFromUtf8(thread.getName()));
      stream.c(2, importance);
      for(StackTraceElement element : elements) {
         writeFrame(stream, 3, element, important);
      }
   }

   static {
      // Both constants are built once when the class loads, before any method can read them.
      zeroString = ByteString.copyFromUtf8("0");
      unityString = ByteString.copyFromUtf8("Unity");
   }
}
