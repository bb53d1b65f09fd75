/*
 * Represents a half-open character range from begin to end over a CharBuffer that callers pass in
 * on each call, since the range does not hold the buffer itself. The class compares a range's text
 * with a char array or with another range in the same buffer. It also subtracts a list of ranges
 * from itself, leaving the pieces that remain, and orders ranges by begin and then by end.
 */
package de.lanritro.integration.adapter.reststreamsupport;

import java.nio.CharBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Range of characters in a buffer, from <code>begin</code> (inclusive) to <code>end</code> (exclusive).
 */
public class Value implements Comparable<Value> {

    /**
     * Zero-length range at index 0, so isEmpty is true and length is 0.
     */
    public static final Value EMPTY = new Value(0,0);

    public final int begin;
    public final int end;

    public Value(int begin, int end) {
        this.begin = begin;
        this.end = end;
    }

    /**
     * CharBuffer.subSequence takes its indices relative to the buffer's current position.
     */
    public CharBuffer from(CharBuffer source) {
        return source.subSequence(begin, end);
    }

    public int length() {
        return end - begin;
    }

    /**
     * Uses >= so that an inverted range, whose length would be negative, also counts as empty.
     */
    public boolean isEmpty() {
        return begin >= end;
    }

    /**
     * Returns false at once on a length mismatch; for example, range 4..7 against "abc" compares
     * source characters 4, 5 and 6 with 'a', 'b' and 'c'.
     */
    public boolean equal(CharBuffer source, char[] data) {
        if (data.length != this.length()) {
            return false;
        }

        for (int i = 0; i < data.length; i++) {
            if (data[i] != source.get(begin + i)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Both ranges are read from the same buffer, so two ranges with equal text at different
     * positions compare equal.
     */
    public boolean equal(CharBuffer source, Value other) {
        if (other.length() != this.length()) {
            return false;
        }

        for (int i = 0; i < other.length(); i++) {
            if (source.get(other.begin + i) != source.get(begin + i)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Each strip range is applied in turn, and every current piece that overlaps it is replaced by
     * its parts to the left and right of the strip. For example, 0..10 minus [2..4, 6..8] gives
     * 0..2 and 4..10, then 0..2, 4..6 and 8..10. The result is not sorted by position.
     */
    public List<Value> removeAll(List<Value> stripped) {
        List<Value> startList = new ArrayList<>();
        startList.add(this);

        List<Value> iteration = new ArrayList<>();
        List<Value> result = new ArrayList<>();

        for (Value strip : stripped) {
            iteration.clear();
            result.clear();

            for (Value start : startList) {
                // Ranges that only touch, where one's end equals the other's begin, share no index
                // and are not split.
                boolean overlaps = start.end > strip.begin && strip.end > start.begin;

                if (overlaps) {
                    Value range1 = new Value(
                            Math.min(start.begin, strip.begin),
                            Math.min(start.end, strip.begin)
                    );

                    Value range2 = new Value(
                            Math.max(start.begin, strip.end),
                            Math.max(start.end, strip.end)
                    );

                    iteration.add(start);
                    if (!range1.isEmpty()) {
                        result.add(range1);
                    }
                    if (!range2.isEmpty()) {
                        result.add(range2);
                    }
                }
            }

            // Pieces are swapped only after the inner loop, because changing startList while
            // iterating it would throw ConcurrentModificationException.
            startList.removeAll(iteration);
            startList.addAll(result);
        }

        return startList;
    }

    @Override
    public int compareTo(Value other) {
        // For example, 2..5 sorts before 2..7, which sorts before 3..4.
        int result = compare(begin, other.begin);
        if (result == 0) {
            result = compare(end, other.end);
        }
        return result;
    }

    private int compare(int x, int y) {
        if (x == y) {
            return 0;
        } else {
            if (x < y) {
                return -1;
            } else {
                return 1;
            }
        }
    }

    @Override
    public String toString() {
        return "Value: " + begin + " -> " + end;
    }
}
