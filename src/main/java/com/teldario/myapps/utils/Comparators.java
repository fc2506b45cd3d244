/*
 * Holds four shared Comparator instances for sorting AppEntry lists: by display label, by package
 * name, by install time and by latest install-or-update time. The label and package comparators
 * each hold one locale-aware Collator, created once, so text ordering follows the default locale
 * at class load. The time comparators turn missing timestamps into 0, which places such entries
 * first in ascending order.
 */
package com.teldario.myapps.utils;

import com.teldario.myapps.model.AppEntry;

import java.text.Collator;
import java.util.Comparator;

public class Comparators {
    public static final Comparator<AppEntry> COMPARATOR_LABEL = new Comparator<AppEntry>() {
        // Collator.getInstance() binds to the default locale at creation, so a later locale change
        // does not alter this ordering.
        final Collator sCollator = Collator.getInstance();

        @Override
        public int compare(AppEntry object1, AppEntry object2) {
            String label1 = getLabel(object1);
            String label2 = getLabel(object2);
            return sCollator.compare(label1, label2);
        }

        // Falls back from the current-locale label to the English label to the package name, so an
        // entry without labels still sorts by its package.
        private String getLabel(AppEntry object) {
            return object.getCurrentLocaleLabel() != null ? object.getCurrentLocaleLabel() :
                    object.getEnglishLocaleLabel() != null ? object.getEnglishLocaleLabel() : object.getPackage();
        }
    };

    public static final Comparator<AppEntry> COMPARATOR_PACKAGE = new Comparator<AppEntry>() {
        final Collator sCollator = Collator.getInstance();

        @Override
        public int compare(AppEntry object1, AppEntry object2) {
            return sCollator.compare(object1.getPackage(), object2.getPackage());
        }
    };

    public static final Comparator<AppEntry> COMPARATOR_INSTALL = new Comparator<AppEntry>() {
        @Override
        public int compare(AppEntry object1, AppEntry object2) {
            // A null install time becomes 0, so the boxed compareTo never receives null.
            Long time1 = object1.getTimeInstall() != null ? object1.getTimeInstall() : 0;
            Long time2 = object2.getTimeInstall() != null ? object2.getTimeInstall() : 0;
            return time1.compareTo(time2);
        }
    };

    public static final Comparator<AppEntry> COMPARATOR_UPDATE = new Comparator<AppEntry>() {
        @Override
        public int compare(AppEntry object1, AppEntry object2) {
            // Uses the later of install and update time. For example, install 100 with update 250
            // gives 250, while update 50 keeps 100, and a null update keeps the install time.
            Long time1 = object1.getTimeInstall() != null ? object1.getTimeInstall() : 0;
            if (object1.getTimeUpdate() != null) {
                if (object1.getTimeUpdate() > time1) {
                    time1 = object1.getTimeUpdate();
                }
            }
            Long time2 = object2.getTimeInstall() != null ? object2.getTimeInstall() : 0;
            if (object2.getTimeUpdate() != null) {
                if (object2.getTimeUpdate() > time2) {
                    time2 = object2.getTimeUpdate();
                }
            }
            return time1.compareTo(time2);
        }
    };

    private Comparators() {
    }
}
