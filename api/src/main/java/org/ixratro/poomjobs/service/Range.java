/*
 * Computes, from a range text and a list size, whether the range can be served, which slice to
 * return and the content-range and accept-range texts. The constructor resolves everything once;
 * the other methods only read the stored fields.
 */
package org.ixratro.poomjobs.service;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The part of a list that a collection GET returns: "start-end", 0-based and inclusive, "0-99" when absent,
 * at most 100 elements.
 */
final class Range {
    private static final int MAX = 100;
    private static final Pattern FORM = Pattern.compile("(\\d{1,9})-(\\d{1,9})");

    private final String unit;
    private final int total;
    private final boolean satisfiable;
    private final int start;
    private final int last;

    Range(String unit, String range, int total) {
        this.unit = unit;
        this.total = total;
        Matcher matcher = FORM.matcher(range == null ? "0-" + (MAX - 1) : range);
        boolean wellFormed = matcher.matches();
        int start = wellFormed ? Integer.parseInt(matcher.group(1)) : 0;
        int end = wellFormed ? Integer.parseInt(matcher.group(2)) : -1;
        // With total 250, "300-400" is unsatisfiable because start is not below total, while
        // "200-400" is satisfiable and clamps to 200-249.
        this.satisfiable = wellFormed && start <= end && (total == 0 || start < total);
        // For an empty list start and last both become 0, so of returns the list as is and partial
        // is false.
        this.start = total == 0 ? 0 : start;
        this.last = Math.max(0, Math.min(Math.min(end, start + MAX - 1), total - 1));
    }

    boolean satisfiable() {
        return this.satisfiable;
    }

    /** Whether less than the whole list is returned. */
    boolean partial() {
        return this.total > 0 && this.last - this.start + 1 < this.total;
    }

    <T> List<T> of(List<T> list) {
        return this.total == 0 ? list : List.copyOf(list.subList(this.start, this.last + 1));
    }

    String contentRange() {
        if (!this.satisfiable) {
            return this.unit + " */" + this.total;
        }
        return this.unit + " " + this.start + "-" + this.last + "/" + this.total;
    }

    String acceptRange() {
        return this.unit + " " + MAX;
    }
}
