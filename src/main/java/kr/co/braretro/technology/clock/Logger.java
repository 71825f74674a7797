/*
 * Provides static wrappers around android.util.Log that write under the fixed tag ClockWallpaper
 * or a tag the caller supplies. Verbose, debug, info and warning calls, and getStackTraceString,
 * reach Log only while isDebug is true. Otherwise they return 0 or an empty string without
 * logging. Error calls always log. getClassMethMsgString builds a multi-line message that can be
 * passed to any of them.
 */
package kr.co.braretro.technology.clock;

import android.util.Log;

public class Logger {
    public static final String TAG = "ClockWallpaper";

    /**
     * Setting this to false silences every level below error. Error calls and
     * getClassMethMsgString ignore it.
     */
    public static final boolean isDebug = true;

    /**
     * The private constructor keeps the class purely static, so no instances can be made outside
     * it.
     */
    private Logger() {};

    /**
     * Each gated wrapper returns whatever Log returns, or 0 when isDebug is false. A caller
     * therefore cannot tell a suppressed call from a call that wrote nothing.
     */
    public static final int v(final String msg) { return isDebug? Log.v(TAG,msg): 0; }
    public static final int verboseTagged(final String userTag, final String msg) {
        return isDebug? Log.v(userTag,msg): 0; }

    public static final int v(final String msg, final Throwable tr) {
        return isDebug? Log.v(TAG,msg, tr): 0; }
    public static final int verboseTaggedThrowable(final String userTag, final String msg, final Throwable tr) {
        return isDebug? Log.v(userTag,msg, tr): 0; }

    public static final int d(final String msg) { return isDebug? Log.d(TAG,msg): 0; }
    public static final int debugTagged(final String userTag, final String msg) {
        return isDebug? Log.d(userTag,msg): 0; }

    public static final int d(final String msg,final Throwable tr) {
        return isDebug? Log.d(TAG,msg, tr): 0; }
    public static final int debugTaggedThrowable(final String userTag, final String msg, final Throwable tr) {
        return isDebug? Log.d(userTag,msg, tr): 0; }

    public static final int i(final String msg) { return isDebug? Log.i(TAG,msg): 0; }
    public static final int infoTagged(final String userTag, final String msg) {
        return isDebug? Log.i(userTag,msg): 0; }

    public static final int i(final String msg, final Throwable tr) {
        return isDebug? Log.i(TAG,msg, tr): 0; }
    public static final int infoTaggedThrowable(final String userTag, final String msg, final Throwable tr) {
        return isDebug? Log.i(userTag,msg, tr): 0; }

    public static final int w(final String msg) { return isDebug? Log.w(TAG,msg): 0; }
    public static final int warnTagged(final String userTag, final String msg) {
        return isDebug? Log.w(userTag,msg): 0; }

    public static final int w(final String msg, final Throwable tr) {
        return isDebug? Log.w(TAG,msg, tr): 0; }
    public static final int warnTaggedThrowable(final String userTag, final String msg, final Throwable tr) {
        return isDebug? Log.w(userTag,msg, tr): 0; }

    public static final int w(final Throwable tr) {
        return isDebug? Log.w(TAG,tr): 0; }
    public static final int warnTaggedThrowable(final String userTag, final Throwable tr) {
        return isDebug? Log.w(userTag,tr): 0; }

    /**
     * Error logging bypasses isDebug, so failures are still reported when debug output is turned
     * off.
     */
    public static final int e(final String msg) { return Log.e(TAG,msg); }
    public static final int errorTagged(final String userTag, final String msg) {
        return Log.e(userTag,msg); }

    public static final int e(final String msg, final Throwable tr) {
        return Log.e(TAG,msg, tr); }
    public static final int errorTaggedThrowable(final String userTag, final String msg, final Throwable tr) {
        return Log.e(userTag,msg, tr); }

    /**
     * Returns an empty string when debugging is off, so it adds nothing to a message built with
     * it.
     */
    public static final String getStackTraceString(final Throwable tr) {
        return isDebug? Log.getStackTraceString(tr): ""; }

    /**
     * A Logger formatter that displays a
     * message of a common format and structure:
     * class name, method and message, each on its own line.
     */
    public static final String getClassMethMsgString(final Object obj, final String meth,
            final String message) {
        // Uses the fully qualified runtime class name. For a Timer instance with meth "start" and
        // message "ok", the result is "kr.co.braretro.technology.clock.Timer:\nstart:\nok\n". A
        // null obj throws NullPointerException.
        return new StringBuilder(obj.getClass().getName()).append(":\n").
            append(meth).append(":\n").append(message).append("\n").toString(); }

}
