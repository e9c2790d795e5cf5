package com.solnevik.util.concurrent;

/**
 * 任务优先级：PriorityThreadPool 先执行 HIGH，再 NORMAL，最后 LOW
 */
public enum Priority {
    HIGH, NORMAL, LOW
}
