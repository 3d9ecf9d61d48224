// Stand-in for RongCloud IMLib: a received IM message (none arrive here).
package io.rong.imlib.model;

public class Message {
}
