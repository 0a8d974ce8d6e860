/*
 * Keeps items in an ArrayList with the top at the end. push appends, and the iterator walks
 * indexes down from the size, so after pushing a, b and c it yields c, b, a. remove takes out the
 * first equal item counting from the bottom, not the top.
 */
package me.solvino.common.function.algorithm.util;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * A stack over an array: iteration runs from the top (last pushed) down.
 */
public class ArrayStack<E> implements Iterable<E> {

    private final ArrayList<E> items = new ArrayList<>();

    public void push(E item) {
        items.add(item);
    }

    public boolean remove(Object item) {
        return items.remove(item);
    }

    public void clear() {
        items.clear();
    }

    @Override
    public Iterator<E> iterator() {
        return new Iterator<E>() {
            private int index = items.size();

            @Override
            public boolean hasNext() {
                return index > 0;
            }

            @Override
            public E next() {
                return items.get(--index);
            }
        };
    }
}
