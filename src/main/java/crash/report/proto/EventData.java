/*
 * Holds the pending log text for the next report. setLogData encodes the text through
 * EventProtoWriter and replaces any earlier log, getLogData returns it, and clearLogData empties
 * it again.
 */
package crash.report.proto;

import com.google.protobuf.ByteString;

/**
 * What an event carries besides the crash: the log kept up to it, which the event takes.
 */
public final class EventData {

    public final Log logData = new Log();

    /** The log text kept for the next event. */
    public static final class Log {

        private ByteString data;

        public void setLogData(String text) {
            data = EventProtoWriter.toByteString(text);
        }

        /** The log, or null when there is none. */
        public ByteString getLogData() {
            return data;
        }

        public void clearLogData() {
            data = null;
        }
    }
}
