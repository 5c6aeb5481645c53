package com.mellario.barrage.config;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Node iterator returned by iteration operations over NodeList.
 */
class NodeIterator implements Iterator {
    /**
     * The list lock is held only while reading links; between calls other threads may unlink nodes
     * or clear their values.
     */
    final NodeList list; // the list whose nodes we are iterating over
    private Node next; // the next node to hand out, or null if at end
    private Object nextValue; // cache of next value field to maintain weak consistency
    private Node lastReturned;

    /**
     * Create list iterator.
     */
    NodeIterator(NodeList list) {
        this.list = list;
        // head.next and its value are read under one lock, so the first value always belongs to
        // the first node.
        list.lock();
        try {
            this.next = list.head.next;
            if (this.next != null) {
                this.nextValue = next.value;
            }
        } finally {
            list.unlock();
        }
    }

    /**
     * Find the next element past the given one
     */
    private Node findNext(Node elm) {
        // A node with a null value counts as deleted and is passed over. Null is returned only at
        // the end of the list.
        for (;;) {
            Node n = elm.next;
            if (n == elm) {
                return list.head.next; // restart if detached from list
            }
            if (n == null || n.value != null) {
                return n;
            } else {
                elm = n; // skip over deleted elements
            }
        }
    }

    /*
     * @see java.util.Iterator#hasNext()
     */
    @Override
    public boolean hasNext() {
        return next != null;
    }

    /*
     * @see java.util.Iterator#next()
     */
    @Override
    public Object next() {
        list.lock();
        try {
            if (next == null) {
                throw new NoSuchElementException();
            }
            // This returns the value cached when the node was reached, so clearing it afterwards
            // still yields the old non-null value.
            Object x = nextValue;
            lastReturned = next;
            next = findNext(next);
            nextValue = (next == null) ? null : next.value;
            return x;
        } finally {
            list.unlock();
        }
    }

    /*
     * @see java.util.Iterator#remove()
     */
    @Override
    public void remove() {
        // remove is allowed once per next. lastReturned is cleared before the search, so a second
        // call throws.
        if (lastReturned == null) {
            throw new IllegalStateException();
        }
        list.lock();
        try {
            Node l = lastReturned;
            lastReturned = null;
            Node q = list.head;
            // The walk starts from head and keeps the predecessor q for unlink. If the node has
            // already left the list, nothing is removed.
            for (Node p = q.next; p != null; ) {
                if (p == l) {
                    list.unlink(p, q);
                    return;
                }
                Node n = p.next;
                q = p;
                p = n;
            }
        } finally {
            list.unlock();
        }
    }
}
