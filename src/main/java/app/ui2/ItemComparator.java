/*
 * CASE_INSENSITIVE_ORDER puts "alpha" before "Beta"; a profile with a null name makes compare
 * throw NullPointerException.
 */
package app.ui2;

import java.util.Comparator;

import profiles.ConnectionProfile;

/**
 * Orders of listed items: NAME_ORDER sorts connection profiles by name, ignoring case.
 */
public final class ItemComparator {
    public static final Comparator<ConnectionProfile> NAME_ORDER =
            (a, b) -> String.CASE_INSENSITIVE_ORDER.compare(a.name, b.name);
}
