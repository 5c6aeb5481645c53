package com.mellario.barrage.config;

import java.util.concurrent.locks.ReentrantLock;

/**
 * 链表：head是不存值的哨兵节点，由NodeIterator遍历
 */
class NodeList<E> {
    Node<E> head = new Node<E>(null);
    private final ReentrantLock listLock = new ReentrantLock();

    void lock() {
        listLock.lock();
    }

    void unlock() {
        listLock.unlock();
    }

    /**
     * Unlinks p from its predecessor trail. The caller holds the lock.
     */
    void unlink(Node<E> p, Node<E> trail) {
        p.value = null;
        trail.next = p.next;
    }
}
