/*
 * Single-method test that decides whether a value of type T passes.
 */
package com.privatro.weact.common.base;

public interface IPredicate<T> {
    boolean apply(T type);
}
