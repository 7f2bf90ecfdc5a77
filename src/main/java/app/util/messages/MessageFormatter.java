/*
 * Stateless static helpers that build strings, either by concatenation or by appending to a
 * StringBuilder, and pass text to several logging calls. They also wrap a few small platform and
 * library calls: file and directory checks, a Parcel read, calendar formatting, toasts and billing
 * results. The class has no fields, so every method works only on its arguments. Builders, maps,
 * calendars and bars passed in are changed in place wherever a method appends, puts or sets. Java
 * string concatenation renders a null argument as "null" rather than failing.
 */
package app.util.messages;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.billingclient.api.BillingResult;
import com.applovin.impl.pc;
import com.applovin.impl.sdk.j;
import com.applovin.impl.sdk.n;
import com.applovin.mediation.MaxAdListener;
import com.echo.holographlibrary.Bar;
import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.internal.ads.zzbzt;
import com.google.android.gms.internal.ads.zzer;

import info.selmevia.diary.DiaryUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

/**
 * Shared helpers for string concatenation, logging and small utility calls.
 */
public class MessageFormatter {

    public static void logWithFragment(String prefix, Fragment fragment, String tag) {
        Log.v(tag, prefix + fragment);
    }

    public static void sdkLogConcat(String prefix, String message, n sdk, String tag) {
        sdk.a(tag, prefix + message);
    }

    public static void logDebugConcat(String prefix, String message, String tag) {
        pc.d(tag, prefix + message);
    }

    /**
     * The listener is appended through its string form, then the builder's whole content is
     * logged, including any text already in sb, and sb keeps the appended text afterwards.
     */
    public static void logAdListenerToSdk(StringBuilder sb, MaxAdListener listener, n sdk, String tag) {
        sb.append(listener);
        sdk.a(tag, sb.toString());
    }

    /**
     * Appends name, separator and str in that order to the caller's builder, so "k", '=', "v" adds
     * "k=v".
     */
    public static void appendSeparated(StringBuilder token, String name, char separator, String str) {
        token.append(name);
        token.append(separator);
        token.append(str);
    }

    public static void appendAll(StringBuilder sb, String str1, String str2, String str3, String str4) {
        sb.append(str1);
        sb.append(str2);
        sb.append(str3);
        sb.append(str4);
    }

    public static boolean fileExists(String path) {
        return new File(path).exists();
    }

    /**
     * The three parts are joined with no separator before the directory check, so callers must
     * supply any path separators themselves; "/a", "/", "b" checks "/a/b".
     */
    public static boolean matchesConcatenated(String str1, String str2, String str3) {
        return DiaryUtils.isDirectoryExists(str1 + str2 + str3);
    }

    /**
     * Writes numerator / denominator into the given bar and returns a separate, newly created Bar;
     * 3 and 4 set 0.75, while float division by zero yields Infinity or NaN instead of throwing.
     */
    public static Bar resetWithRatio(float numerator, float denominator, Bar bar) {
        bar.setValue(numerator / denominator);
        return new Bar();
    }

    /**
     * The parcel is recycled once the binder has been read, so the caller must not use it after
     * this call.
     */
    public static IObjectWrapper readObjectWrapper(Parcel parcel) {
        IObjectWrapper wrapper = IObjectWrapper.Stub.asInterface(parcel.readStrongBinder());
        parcel.recycle();
        return wrapper;
    }

    public static Object getExtraParameter(j sdk, String key) {
        return sdk.g0().getExtraParameters().get(key);
    }

    public static String concatInt(String str, int val) {
        return str + val;
    }

    public static String concatWithInt(String str1, int val, String str2) {
        return str1 + val + str2;
    }

    public static String concatTwoInts(String str1, int val1, String str2, int val2) {
        return str1 + val1 + str2 + val2;
    }

    /**
     * Shifts value relative to pivot, scales it, then adds offset: value 5, pivot 2, scale 3 and
     * offset 1 give (5-2)*3+1 = 10.
     */
    public static float scaleOffset(float value, float pivot, float scale, float offset) {
        return (value - pivot) * scale + offset;
    }

    /**
     * Multiplication comes before integer division, so value 7, numerator 3, denominator 2 and
     * offset 1 give 21/2 = 10, plus 1 = 11. The product can overflow int, and a zero denominator
     * throws ArithmeticException.
     */
    public static int proportionalOffset(int value, int numerator, int denominator, int offset) {
        return value * numerator / denominator + offset;
    }

    public static String concatWithFragment(String str1, Fragment fragment, String str2) {
        return str1 + fragment + str2;
    }

    public static String concatStrings(String a, String b) {
        return a + b;
    }

    public static String concatThree(String a, String b, String c) {
        return a + b + c;
    }

    public static String concatFour(String a, String b, String c, String d) {
        return a + b + c + d;
    }

    public static String concatFive(String a, String b, String c, String d, String e) {
        return a + b + c + d + e;
    }

    /**
     * Appends to the caller's builder and returns its full content, so any earlier text in the
     * builder becomes part of the result.
     */
    public static String appendIntToString(StringBuilder builder, int value, String tail) {
        builder.append(value);
        builder.append(tail);
        return builder.toString();
    }

    public static String appendLongToString(StringBuilder builder, long value, String tail) {
        builder.append(value);
        builder.append(tail);
        return builder.toString();
    }

    public static String appendTwoToString(StringBuilder builder, String first, String second) {
        builder.append(first);
        builder.append(second);
        return builder.toString();
    }

    /**
     * The bundle is appended through its string form after the two strings.
     */
    public static String appendBundleToString(StringBuilder builder, String first, String second, Bundle bundle) {
        builder.append(first);
        builder.append(second);
        builder.append(bundle);
        return builder.toString();
    }

    public static String appendThreeToString(StringBuilder builder, String first, String second, String third) {
        builder.append(first);
        builder.append(second);
        builder.append(third);
        return builder.toString();
    }

    /**
     * Logs the throwable through zzbzt.zzh and returns a fresh RemoteException with no message or
     * cause instead of throwing it.
     */
    public static RemoteException logRemoteError(String tag, Throwable th) {
        zzbzt.zzh(tag, th);
        return new RemoteException();
    }

    /**
     * The date is formatted before the field is set, so the returned text shows the calendar's
     * earlier moment while the calendar itself stays changed; setting Calendar.MONTH to 0 still
     * returns the old month.
     */
    public static String formatAndSetCalendar(Calendar calendar, SimpleDateFormat sdf, int field, int value) {
        String result = sdf.format(calendar.getTime());
        calendar.set(field, value);
        return result;
    }

    public static StringBuilder newStringBuilder(String text) {
        return new StringBuilder().append(text);
    }

    /**
     * Returns the builder rather than a String so callers can keep appending; the int is written
     * in decimal between prefix and suffix.
     */
    public static StringBuilder newStringBuilderWithInt(String prefix, int num, String suffix) {
        return new StringBuilder().append(prefix).append(num).append(suffix);
    }

    public static StringBuilder newStringBuilderWithInts(String prefix, int num1, String middle, int num2, String suffix) {
        return new StringBuilder().append(prefix).append(num1).append(middle).append(num2).append(suffix);
    }

    public static StringBuilder newStringBuilderWithLong(String prefix, long num, String suffix) {
        return new StringBuilder().append(prefix).append(num).append(suffix);
    }

    public static StringBuilder newStringBuilderFrom(String first, String second) {
        return new StringBuilder().append(first).append(second);
    }

    public static StringBuilder newStringBuilderThree(String a, String b, String c) {
        return new StringBuilder().append(a).append(b).append(c);
    }

    public static StringBuilder newStringBuilderFive(String a, String b, String c, String d, String e) {
        return new StringBuilder().append(a).append(b).append(c).append(d).append(e);
    }

    /**
     * The ints are boxed to Integer and put into the raw map in the order width, height, offset,
     * offsetYValue; if two keys are equal, the later value overwrites the earlier one.
     */
    public static void putIntsIntoMap(int width, HashMap map, String wKey, int height, String hKey,
                                      int offset, String xKey, int offsetYValue, String yKey) {
        map.put(wKey, width);
        map.put(hKey, height);
        map.put(xKey, offset);
        map.put(yKey, offsetYValue);
    }

    /**
     * The string resource is looked up through context1, but the toast is created with context2,
     * and duration is passed straight to Toast.makeText.
     */
    public static void showStringToast(Context context1, int value, Context context2, int duration) {
        Toast.makeText(context2, context1.getString(value), duration).show();
    }

    /**
     * The response code and debug message are set on a fresh builder from the billing library
     * before the result is built.
     */
    public static BillingResult buildBillingResult(int responseCode, String debugMessage) {
        BillingResult.Builder builder = BillingResult.newBuilder();
        builder.setResponseCode(responseCode);
        builder.setDebugMessage(debugMessage);
        return builder.build();
    }

    public static void logConcatInt(String str, int val, String tag) {
        pc.d(tag, str + val);
    }

    /**
     * Builds the same text as logConcatInt but sends it to zzer.zze instead of pc.d.
     */
    public static void logConcatIntToAds(String str, int val, String tag) {
        zzer.zze(tag, str + val);
    }
}
