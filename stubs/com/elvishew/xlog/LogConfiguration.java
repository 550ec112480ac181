/*
 * Stand-in for the xlog library's LogConfiguration (com.elvishew:xlog, not on Maven Central):
 * the lowest level that is printed and the default tag.
 */
package com.elvishew.xlog;

public class LogConfiguration {
    public final int logLevel;
    public final String tag;

    LogConfiguration(Builder builder) {
        logLevel = builder.logLevel;
        tag = builder.tag;
    }

    public static class Builder {
        private int logLevel = LogLevel.ALL;
        private String tag = "X-LOG";

        public Builder() {
        }

        Builder(LogConfiguration config) {
            logLevel = config.logLevel;
            tag = config.tag;
        }

        public Builder logLevel(int logLevel) {
            this.logLevel = logLevel;
            return this;
        }

        public Builder tag(String tag) {
            this.tag = tag;
            return this;
        }

        /** No stack trace in the message; this stand-in never adds one. */
        public Builder nst() {
            return this;
        }

        public LogConfiguration build() {
            return new LogConfiguration(this);
        }
    }
}
