/*
 * Writes SDK messages to Android's Log after filtering them by severity and by a topic bit mask.
 * The static helpers such as debug and warning fix the level and default the topic to all topics.
 * They pass through _log, which filters through the shared instance when it exists and otherwise
 * writes the message unfiltered. Logger.initialize must run before setLogLevel or setLogTopics can
 * be called on shared.
 */
package com.dorvomex.sdk.configuration;

import android.util.Log;

/**
 * Logger filters messages by log level and by topic.
 *
 * A message is output only if its level is not above the current log level
 *  (LogLevelError, LogLevelWarn, LogLevelInfo, LogLevelDebug) and its topics share at least
 *  one bit with the current topics. Several topics can be combined by ORing them:
 *
   debug(LogTopicPositioning | LogTopicLoading, "message");
 *
 * The filters are set with Logger.shared.setLogLevel(...) and Logger.shared.setLogTopics(...).
 * LogTopicAllTopics (-1) matches every topic.
 * When an interface name is passed, the message is prefixed with "JS log" and that name.
 */

public class Logger {

    public static final String WARNING_TAG = "dorvomex-sdk: WARNING";
    public static final String ERROR_TAG = "dorvomex-sdk:   ERROR";
    public static final String DEBUG_TAG = "dorvomex-sdk:   DEBUG";
    public static final String INFO_TAG = "dorvomex-sdk:    INFO";

    public static final long LogLevelError = 1;
    public static final long LogLevelWarn = 2;
    public static final long LogLevelInfo = 3;
    public static final long LogLevelDebug = 4;
    public static final long LogLevelUnknown = -1;

    /*
    Any message passing this as topic matches every topic.
     */
    public static final long LogTopicAllTopics = -1;

    /**
     * Each topic is a separate bit. A new topic needs the next unused power of two, or it would
     * overlap an existing topic in the AND test in log.
     */
    public static final long LogTopicNoSpecificTopic = 1;

    public static final long LogTopicPositioning = 2;

    public static final long LogTopicLoading = 4;

    public static final long LogTopicJavaScript = 8;

    /**
     * By default, errors and warnings show for every topic. DorvoMex sets Warn again after
     * initializing.
     */
    public long logLevel = LogLevelWarn;
    public long logTopics = LogTopicAllTopics;

    public static Logger shared;

    /**
     * Creates the instance only once. Later calls keep the existing one with its level and topics.
     */
    public static void initialize() {
        if (shared == null){
            Logger.shared = new Logger();
        }
    }

    public long getLogLevel() {
        return logLevel;
    }

    public long getLogTopics() {
        return logTopics;
    }

    private void log(final String interfaceName, final long logLevel, final long logTopics, String message) {
        // Example: with logLevel Warn (2), an Info message (3) is dropped because 3 > 2, while an
        // Error message (1) passes.
        if (logLevel > this.logLevel){
            // Level set to show higher priorities only
            return;
        }
        // LogTopicAllTopics is -1, with all bits set, so on either side it matches any non-zero
        // topic. With logTopics set to LogTopicLoading (4), a Positioning message (2) gives 2 & 4
        // = 0 and is skipped. A topic of 0 never passes.
        if ((logTopics & this.logTopics) == 0){
            // Not a topic we are interested in, skip
            return;
        }
        if (interfaceName != null){
            // %-6s left-aligns the name in six columns, so "map" gives "JS log map    | text".
            // Longer names are not cut.
            message = String.format("JS log %-6s | %s", interfaceName, message);
        }
        // Info and Debug share DEBUG_TAG and Log.d. Any level other than Debug, Info or Warn,
        // LogLevelUnknown included, goes to Log.e.
        if ((logLevel == LogLevelDebug) || (logLevel == LogLevelInfo)){
            Log.d(DEBUG_TAG, message);
        } else if (logLevel == LogLevelWarn){
            Log.w(WARNING_TAG, message);
        } else {
            Log.e(ERROR_TAG, message);
        }
    }

    /**
     * With no shared instance, no level or topic filter applies and interfaceName is dropped.
     * Messages logged before Logger.initialize therefore always appear.
     */
    public static void _log(final String interfaceName, final long logLevel, final long logTopics, final String message) {
        final Logger logger = Logger.shared;
        if (logger != null) {
            logger.log(interfaceName, logLevel, logTopics, message);
        } else {
            if ((logLevel == Logger.LogLevelDebug) || (logLevel == Logger.LogLevelInfo)){
                Log.d(DEBUG_TAG, message);
            } else if (logLevel == Logger.LogLevelWarn){
                Log.w(WARNING_TAG, message);
            } else {
                Log.e(ERROR_TAG, message);
            }
        }
    }

    public void setLogLevel(final long logLevel) {
        this.logLevel = logLevel;
    }

    public void setLogTopics(final long logTopics) {
        this.logTopics = logTopics;
    }

    public static void debug(final String message) {
        _log(null, Logger.LogLevelDebug, Logger.LogTopicAllTopics, message);
    }
    public static void debug(final String interfaceName, final String message) {
        _log(interfaceName, Logger.LogLevelDebug, Logger.LogTopicAllTopics, message);
    }
    public static void debug(final long topic, final String message) {
        _log(null, Logger.LogLevelDebug, topic, message);
    }
    public static void debug(final String interfaceName, final long topic, final String message) {
        _log(interfaceName, Logger.LogLevelDebug, topic, message);
    }

    public static void info(final String message) {
        _log(null, Logger.LogLevelInfo, Logger.LogTopicAllTopics, message);
    }
    public static void info(final String interfaceName, final String message) {
        _log(interfaceName, Logger.LogLevelInfo, Logger.LogTopicAllTopics, message);
    }
    public static void info(final long topic, final String message) {
        _log(null, Logger.LogLevelInfo, topic, message);
    }
    public static void info(final String interfaceName, final long topic, final String message) {
        _log(interfaceName, Logger.LogLevelInfo, topic, message);
    }

    public static void warning(final String message) {
        _log(null, Logger.LogLevelWarn, Logger.LogTopicAllTopics, message);
    }
    public static void warning(final String interfaceName, final String message) {
        _log(interfaceName, Logger.LogLevelWarn, Logger.LogTopicAllTopics, message);
    }
    public static void warning(final long topic, final String message) {
        _log(null, Logger.LogLevelWarn, topic, message);
    }
    public static void warning(final String interfaceName, final long topic, final String message) {
        _log(interfaceName, Logger.LogLevelWarn, topic, message);
    }

    public static void error(final String message) {
        _log(null, Logger.LogLevelError, Logger.LogTopicAllTopics, message);
    }
    public static void error(final String interfaceName, final String message) {
        _log(interfaceName, Logger.LogLevelError, Logger.LogTopicAllTopics, message);
    }
    public static void error(final long topic, final String message) {
        _log(null, Logger.LogLevelError, topic, message);
    }
    public static void error(final String interfaceName, final long topic, final String message) {
        _log(interfaceName, Logger.LogLevelError, topic, message);
    }

}
