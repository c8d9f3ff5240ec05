package common.app.util;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The app's list: an ArrayList that also joins its items into a string and serves as a stack
 * (add pushes, pop() pops, peek() peeks).
 */
public class ChannelList<T> extends ArrayList<T> {

    @SafeVarargs
    public ChannelList(T... items) {
        super(Arrays.asList(items));
    }

    /** The items' toString() values joined by the separator. */
    public String join(String separator) {
        StringBuilder joined = new StringBuilder();
        for (T item : this) {
            if (joined.length() > 0) {
                joined.append(separator);
            }
            joined.append(item);
        }
        return joined.toString();
    }

    /** Removes and returns the last item, or null when the list is empty. */
    public T pop() {
        return isEmpty() ? null : remove(size() - 1);
    }

    /** The last item, or null when the list is empty. */
    public T peek() {
        return isEmpty() ? null : get(size() - 1);
    }
}
