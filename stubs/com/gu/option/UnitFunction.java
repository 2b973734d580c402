package com.gu.option;

/**
 * Stand-in for com.gu:option's UnitFunction, which dirchooser's folder chooser calls and no
 * registry serves: a function that returns nothing.
 */
public interface UnitFunction<T> {
    void apply(T value);
}
