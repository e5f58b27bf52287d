/*
 * Stateless static helpers for building log and display strings, reading values out of result maps
 * and forwarding text to the JPush, Jiguang, Play services measurement and Android loggers. They
 * also include a few buffer, parcel and map utilities. The append helpers write into a
 * StringBuilder the caller supplies, so earlier contents stay and any returned string is the whole
 * builder, not just what was added.
 */
package app.util;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.IBinder;
import android.os.Parcel;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.numbers.IntSize;

import cn.jiguang.aa.d_2;
import cn.jpush.android.helper.Logger;

import android.app.Activity;
import com.zenlavik.camera.remote.OtusControl;
import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.internal.measurement.zzbl;
import com.google.android.gms.internal.measurement.zzh;
import com.google.android.gms.measurement.internal.zzfv;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jcifs.dcerpc.ndr.NdrBuffer;
import jcifs.util.Hexdump;

import kotlin.jvm.functions.Function1;

public class TextHelper {

    /**
     * logAnalyticsInfo, logAnalyticsError and logAnalyticsDebug differ only in which of zzj, zzk
     * or zzd is taken from service.zzay() before zza receives the message.
     */
    public static void logAnalyticsInfo(zzfv service, String message) {
        service.zzay().zzj().zza(message);
    }

    /**
     * Tolerates nulls: a null map or a missing key appends the text null. For example, prefix "A:
     * ", label "code=" and {errorCode=3} give "A: code=3", and a null map gives "A: code=null".
     */
    public static String appendMapValueLabel(StringBuilder builder, String prefix, String label, HashMap map, String key) {
        builder.append(prefix);
        builder.append(label);
        Object value = map == null ? null : map.get(key);
        builder.append(value);
        return builder.toString();
    }

    /**
     * Concatenating the Throwable uses its toString, which is the class name plus the message. For
     * example, "read: " with IOException("io") gives "read: java.io.IOException: io".
     */
    public static void logWarningException(String message, Throwable error, String tag) {
        Logger.w(tag, message + error);
    }

    /**
     * Trims, then replaces every occurrence of target. For example, "  ab  " with target "ab" and
     * replacement "" becomes "", so the result is true. A null text throws NullPointerException.
     */
    public static boolean isBlankAfterReplace(String text, String target, String replacement) {
        String trimmed = text.trim();
        String replaced = trimmed.replace(target, replacement);
        return TextUtils.isEmpty(replaced);
    }

    public static StringBuilder newBuilderWith(String text) {
        StringBuilder builder = new StringBuilder();
        return builder.append(text);
    }

    public static StringBuilder newBuilderWithTwo(String first, String second) {
        StringBuilder builder = new StringBuilder();
        builder.append(first);
        return builder.append(second);
    }

    public static void setImageFromResource(Activity activity, int resId, ImageView view) {
        Resources resources = activity.getResources();
        Drawable drawable = resources.getDrawable(resId);
        view.setImageDrawable(drawable);
    }

    /**
     * The char at index is boxed to Character before invoke. An index outside 0 to length-1 throws
     * IndexOutOfBoundsException.
     */
    public static Object invokeOnCharAt(CharSequence text, int index, Function1 function) {
        Character character = text.charAt(index);
        return function.invoke(character);
    }

    public static StringBuilder newBuilderWithIntSuffix(String prefix, int value, String suffix) {
        StringBuilder builder = new StringBuilder();
        builder.append(prefix);
        builder.append(value);
        return builder.append(suffix);
    }

    /**
     * Builds the same text as logWarningException, the message followed by the Throwable's
     * toString, but passes it to d_2.f with the tag.
     */
    public static void logDebugException(String message, Throwable error, String tag) {
        StringBuilder builder = new StringBuilder(message);
        builder.append(error);
        String text = builder.toString();
        d_2.f(tag, text);
    }

    /**
     * Native byte order is set before asFloatBuffer because the view takes the order in effect
     * when it is created; this also changes the caller's ByteBuffer. The buffer needs
     * values.length * 4 free bytes, e.g. 16 for four floats, or put throws
     * BufferOverflowException. position must be between 0 and the limit.
     */
    public static FloatBuffer createFloatBuffer(ByteBuffer byteBuffer, float[] values, int position) {
        ByteOrder order = ByteOrder.nativeOrder();
        byteBuffer.order(order);
        FloatBuffer floatBuffer = byteBuffer.asFloatBuffer();
        floatBuffer.put(values);
        ((Buffer) floatBuffer).position(position);
        return floatBuffer;
    }

    /**
     * Example: an empty builder, 42 and '%' give "42%".
     */
    public static String appendIntChar(StringBuilder builder, int value, char suffix) {
        builder.append(value);
        builder.append(suffix);
        return builder.toString();
    }

    public static void logAnalyticsError(zzfv service, String message) {
        service.zzay().zzk().zza(message);
    }

    /**
     * Appends only getMessage, which may be null and is then appended as the text null.
     * logJpushWarning builds the same text for Logger.ww.
     */
    public static void logJiguangError(Throwable error, StringBuilder builder, String tag) {
        String message = error.getMessage();
        builder.append(message);
        String text = builder.toString();
        cn.jiguang.ag.a_2.g(tag, text);
    }

    public static void appendCharSeparated(StringBuilder builder, String first, char separator, String second) {
        builder.append(first);
        builder.append(separator);
        builder.append(second);
    }

    public static String concatTwo(String first, String second) {
        return first + second;
    }

    /**
     * Adds the three ints to IntSize.of(value) with int arithmetic, so a large total wraps around
     * instead of failing. For example, 1, 2 and 3 add 6.
     */
    public static int sumWithDigit(int value, int first, int second, int third) {
        int sum = IntSize.of(value);
        sum += first;
        sum += second;
        return sum + third;
    }

    public static String concatThree(String first, String second, String third) {
        return first + second + third;
    }

    /**
     * Replaces whatever the key held with a new empty list and returns that same list, so items
     * added later appear in the map.
     */
    public static ArrayList putNewList(Map map, Object key) {
        ArrayList list = new ArrayList();
        map.put(key, list);
        return list;
    }

    public static String concatIntSuffix(String prefix, int value) {
        return prefix + value;
    }

    public static void logJpushWarning(Throwable error, StringBuilder builder, String tag) {
        String message = error.getMessage();
        builder.append(message);
        String text = builder.toString();
        Logger.ww(tag, text);
    }

    public static String appendThree(StringBuilder builder, String first, String second, String third) {
        builder.append(first);
        builder.append(second);
        builder.append(third);
        return builder.toString();
    }

    /**
     * Same as putNewList. In a LinkedHashMap, a key that was already present keeps its original
     * place in iteration order.
     */
    public static ArrayList putNewLinkedList(LinkedHashMap map, Object key) {
        ArrayList list = new ArrayList();
        map.put(key, list);
        return list;
    }

    /**
     * The parcel is recycled after its binder is read, so the caller must not use it afterwards.
     */
    public static IObjectWrapper readWrapperFromParcel(Parcel parcel) {
        IBinder binder = parcel.readStrongBinder();
        IObjectWrapper wrapper = IObjectWrapper.Stub.asInterface(binder);
        parcel.recycle();
        return wrapper;
    }

    /**
     * Returns a fresh Configuration with setToDefaults applied, e.g. fontScale 1, rather than the
     * device's current settings.
     */
    public static Configuration createDefaultConfiguration() {
        Configuration configuration = new Configuration();
        configuration.setToDefaults();
        return configuration;
    }

    /**
     * Unlike appendMapValueLabel, this dereferences the map directly, so a null map throws
     * NullPointerException, while a missing key returns null. The builder receives the whole map's
     * toString, but only the value at key is returned.
     */
    public static Object appendAndGetMapValue(StringBuilder builder, String prefix, String label, HashMap map, String key) {
        builder.append(prefix);
        builder.append(label);
        builder.append(map);
        builder.toString();
        return map.get(key);
    }

    /**
     * Keys are boxed to Integer, and a repeated key keeps the later value. For example, if
     * firstKey equals thirdKey, thirdValue is what stays stored.
     */
    public static void putFourEntries(int firstKey, HashMap map, String firstValue, int secondKey, String secondValue, int thirdKey, String thirdValue, int fourthKey, String fourthValue) {
        map.put(firstKey, firstValue);
        map.put(secondKey, secondValue);
        map.put(thirdKey, thirdValue);
        map.put(fourthKey, fourthValue);
    }

    /**
     * Calls zzh.zzh with type.name(), index and list first, then returns the element at position.
     * A position outside the list throws IndexOutOfBoundsException.
     */
    public static Object callZzhAndGet(zzbl type, int index, List list, int position) {
        String name = type.name();
        zzh.zzh(name, index, list);
        return list.get(position);
    }

    public static String concatWithLong(String prefix, long value) {
        return prefix + value;
    }

    public static void logAnalyticsDebug(zzfv service, String message) {
        service.zzay().zzd().zza(message);
    }

    public static String appendTwo(StringBuilder builder, String first, String second) {
        builder.append(first);
        builder.append(second);
        return builder.toString();
    }

    public static String concatWithFragment(String prefix, Fragment fragment, String suffix) {
        return prefix + fragment + suffix;
    }

    public static String appendViewVersion(RecyclerView view, StringBuilder builder) {
        builder.append(view);
        return builder.toString();
    }

    /**
     * A null value prints as null, e.g. ("n=", null, "!") gives "n=null!".
     */
    public static String concatWithInteger(String prefix, Integer value, String suffix) {
        return prefix + value + suffix;
    }

    /**
     * Appends getParam(key, index) and then suffix. appendBuilderEntry does the same but returns
     * nothing.
     */
    public static String appendBuilderValue(OtusControl source, String key, int index, StringBuilder builder, String suffix) {
        builder.append(source.getParam(key, index));
        String result = builder.append(suffix).toString();
        return result;
    }

    /**
     * The advance is count times size, e.g. 3 and 8 give advance(24), before derive(offset) is
     * returned. A very large product wraps around in int arithmetic.
     */
    public static NdrBuffer advanceAndDerive(int count, int size, NdrBuffer buffer, int offset) {
        count *= size;
        buffer.advance(count);
        return buffer.derive(offset);
    }

    /**
     * Accepts a null map, which StringBuilder appends as the text null, so callers can pass a
     * camera result before checking it.
     */
    public static void appendMapAndLog(StringBuilder builder, String prefix, String label, HashMap map) {
        builder.append(prefix);
        builder.append(label);
        builder.append(map);
        builder.toString();
    }

    public static void appendAndLogError(StringBuilder builder, String first, String second, String tag) {
        builder.append(first);
        builder.append(second);
        String text = builder.toString();
        Log.e(tag, text);
    }

    public static void appendHexdump(int value, int width, StringBuilder builder, String suffix) {
        String hex = Hexdump.toHexString(value, width);
        builder.append(hex);
        builder.append(suffix);
    }

    public static void appendBuilderEntry(OtusControl source, String key, int index, StringBuilder builder, String suffix) {
        builder.append(source.getParam(key, index));
        builder.append(suffix);
    }

    /**
     * capacity only sets the builder's initial size, and a negative value throws
     * NegativeArraySizeException. The result is text followed by value, e.g. (16, "id=", 5) gives
     * "id=5".
     */
    public static String formatIntWithSuffix(int capacity, String text, int value) {
        StringBuilder builder = new StringBuilder(capacity);
        builder.append(text);
        builder.append(value);
        return builder.toString();
    }

    public static String concatWithInt(String prefix, int value, String suffix) {
        return prefix + value + suffix;
    }

    /**
     * The int is written in decimal; on an empty builder, -7 and "s" give "-7s".
     */
    public static String appendIntString(StringBuilder builder, int value, String suffix) {
        builder.append(value);
        builder.append(suffix);
        return builder.toString();
    }
}
