/*
 * Creates non-daemon RequestThread instances named pool-N-thread-M. N comes from a counter shared
 * by all factories and M from this factory's own counter, so names stay distinct across factories.
 * Threads join the security manager's thread group when one is installed, otherwise the creating
 * thread's group.
 */
package com.mellario.barrage.config;

import com.mellario.barrage.network.RequestThread;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 线程创建工厂，创建的线程可以统一设置名称
 */
public class NamedThreadFactory implements ThreadFactory {
    private static final AtomicInteger poolCounter = new AtomicInteger(1);
    private final AtomicInteger threadCounter = new AtomicInteger(1);
    private final ThreadGroup group;
    private final String namePrefix;
    private int priority;

    /**
     * 构造ThreadFactory，
     *
     * @param priority 创建线程的优先级别 最低级别是默认的Thread.MIN_PRIORITY(1),最高级别是默认的Thread.MAX_PRIORITY（10）。
     */
    public NamedThreadFactory(int priority) {
        SecurityManager s = System.getSecurityManager();
        group = (s != null) ? s.getThreadGroup() : Thread.currentThread().getThreadGroup();
        namePrefix = "pool-" + poolCounter.getAndIncrement() + "-thread-";
        this.priority = priority;
    }

    @Override
    public Thread newThread(Runnable r) {
        RequestThread t = new RequestThread(group, r, namePrefix + threadCounter.getAndIncrement(), 0);
        if (t.isDaemon()) {
            t.setDaemon(false);
        }
        // An out-of-range priority is replaced with NORM_PRIORITY in the field itself, so later
        // threads from this factory get it too; for example 12 becomes 5.
        if (priority > Thread.MAX_PRIORITY || priority < Thread.MIN_PRIORITY) {
            priority = Thread.NORM_PRIORITY;
        }
        t.setPriority(priority);
        return t;
    }

}
