package com.mellario.barrage.config;

/**
 * 链表的Node信息
 */
class Node<E> {
    E value; // 弱一致性，非完全线程安全
    /**
     * Null at the tail. NodeIterator treats a node linking to itself as detached.
     */
    Node<E> next;

    /**
     * 构造Node
     *
     * @param value value字段不能为null
     */
    Node(E value) {
        this.value = value;
    }
}
