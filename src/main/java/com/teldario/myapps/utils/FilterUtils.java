/*
 * Adds an app to the persisted filter list, either by its exact package or by a two-segment
 * wildcard template from Utils.getTemplate. Each method loads the whole list with
 * FilterItem.loadList, changes it in memory, then writes it all back with saveListToPref, so every
 * call is a full read-modify-write. When the pattern equals one of FilterItem.TEMPLATES, the
 * existing items with that pattern are enabled instead of a new item being appended.
 */
package com.teldario.myapps.utils;

import android.content.Context;

import com.teldario.myapps.model.AppEntry;
import com.teldario.myapps.model.FilterItem;

import java.util.List;

public class FilterUtils {
    private FilterUtils() {
    }

    public static void addToFilter(Context context, AppEntry dataItem) {
        final List<FilterItem> items = FilterItem.loadList(context);
        String pack = dataItem.getPackage();
        boolean isPackageEqualsStandart = false;
        // The loop runs over every template without stopping; the flag only records whether any
        // template equals the package.
        for (String standart : FilterItem.TEMPLATES) {
            if (standart.equals(pack)) {
                isPackageEqualsStandart = true;
            }
        }
        if (isPackageEqualsStandart) {
            for (FilterItem item : items) {
                if (pack.equals(item.getPattern())) {
                    item.setEnabled(true);
                }
            }
        } else {
            // Non-template packages are appended as a new FilterItem built with the arguments
            // (package, true, false), without looking for an existing item with the same pattern.
            items.add(new FilterItem(dataItem.getPackage(), true, false));
        }
        FilterItem.saveListToPref(context, items);
    }

    public static void addToFilterTemplate(Context context, AppEntry dataItem) {
        final String template = Utils.getTemplate(dataItem.getPackage());
        // getTemplate returns null for a package with fewer than two dot-separated segments; in
        // that case the list is neither loaded nor saved.
        if (template != null) {
            final List<FilterItem> items = FilterItem.loadList(context);
            boolean isTemplateEqualsStandart = false;
            for (String standart : FilterItem.TEMPLATES) {
                if (standart.equals(template)) {
                    isTemplateEqualsStandart = true;
                }
            }
            if (isTemplateEqualsStandart) {
                for (FilterItem item : items) {
                    if (template.equals(item.getPattern())) {
                        item.setEnabled(true);
                    }
                }
            } else {
                items.add(new FilterItem(template, true, false));
            }
            FilterItem.saveListToPref(context, items);
        }
    }
}
