package com.mj.f;

/**
 * Held by the layout; nothing in this library queues through it yet.
 */
public class JsonQueue {
}
