package com.velvalix.myapp.adapter;

/**
 * Only its nested DataTree type is used: the catalogue fragments and HomepageFragment declare
 * lists of it.
 */
public class SecondaryListAdapter {

    /**
     * A group item with its sub items.
     */
    public static class DataTree<K, V> {
    }
}
