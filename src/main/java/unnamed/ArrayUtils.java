package unnamed;

import java.lang.reflect.Array;

public final class ArrayUtils {
    /**
     * Stores a value at index oldLen, growing the array first if it is
     * too short to hold it.
     *
     * @param array The original array.
     * @param oldLen The current number of elements in the array.
     * @param value The new value to store in the array.
     * @return The array holding the value, which may be a new array.
     */
    public static <T> T[] append(T[] array, int oldLen, T value) {
        // Requires oldLen <= array.length; grows only when slot oldLen is past the end, e.g.
        // length 8 and oldLen 8 gives length 16.
        if (oldLen+1 > array.length) {
            // Built from the input's component type so the cast to T[] holds at runtime.
            Object newArray[] = (Object[]) Array.newInstance(array.getClass().getComponentType(), idealArraySize(oldLen));
            System.arraycopy(array, 0, newArray, 0, oldLen);
            array = (T[]) newArray;
        }
        array[oldLen] = value;
        return array;
    }

    public static int[] appendInt(int[] array, int oldLen, int value) {
        if (oldLen+1 > array.length) {
            int newArray[] = new int[idealArraySize(oldLen)];
            System.arraycopy(array, 0, newArray, 0, oldLen);
            array = newArray;
        }
        array[oldLen] = value;
        return array;
    }

    // New capacity for a full array of the given length: at least 8, otherwise doubled.
    public static int idealArraySize(int need) {
        return need <= 4 ? 8 : need * 2;
    }

}
