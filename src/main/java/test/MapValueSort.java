package test;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Implements a Map sorted by value.
 * <p/>
 */
public class MapValueSort {

    /**
     * Comparator must only provide a flag indicating comparision.
     */
    public static class ValueComparer implements Comparator {

        /**
         * A Map instance is kept internally.
         */
        private Map _data = null;

        /**
         * Constructor.
         *
         * @param data a reference to a Map instance.
         */
        public ValueComparer(Map data) {

            _data = data;
        }

        /**
         * Compares two keys by their mapped values; ties are broken by the keys' hash codes, then by the keys.
         * It is used by TreeMap->SortedMap->SortedSet
         *
         * @param o1 first key.
         * @param o2 second key.
         * @return an int according to the contract of {@link java.util.Comparator#compare(Object, Object)}
         */
        public int compare(Object o1, Object o2) {

            // Both keys must be in _data and map to non-null Comparable values. A missing key
            // yields null and a NullPointerException.
            Comparable c1 = (Comparable) _data.get(o1);
            Comparable c2 = (Comparable) _data.get(o2);

            int compare = c1.compareTo(c2);

            if (compare != 0)
                return compare;
            else {
                // Equal values are split by hash code, then by the key itself. TreeMap treats a
                // result of 0 as the same key, so without this, keys with equal values would be
                // merged. Keys must be Comparable when their hashes collide.
                Integer h1 = o1.hashCode();
                Integer h2 = o2.hashCode();
                compare = h1.compareTo(h2);
                return compare != 0 ? compare : ((Comparable) o1).compareTo(o2);
            }
        }
    }

    /**
     * Sample driver and usage of ValueComparer.
     *
     * @param args does nothing.
     */
    public static void main(String args[]) {

        // loading data.
        Map fb = new HashMap();

        fb.put("2", 0f);
        fb.put("1", .1f);
        fb.put("4", .002f);
        fb.put("3", .96f);

        // The comparator reads from fb, so every key put into sfb must already be in fb.
        SortedMap sfb = new TreeMap(new ValueComparer(fb));

        printMap(fb);

        // copying over.
        sfb.putAll(fb);

        System.out.println();
        // observe 0f goes first.
        printMap(sfb);
    }

    /**
     * Convenience print method.
     *
     * @param data Map to print.
     */
    public static void printMap(Map data) {

        Iterator iter = data.keySet().iterator();

        while (iter.hasNext()) {
            Object key = iter.next();
            System.out.println("Value/key:" + data.get(key) + "/" + key);
        }
    }
}
