package com.meltatec.crm.activity;

import f.a.a.e.AMap;

/**
 * Stateless callback shared through INSTANCE. a() does nothing.
 */
public final class NoOpCallback implements AMap.f_2 {

    public static final NoOpCallback INSTANCE = new NoOpCallback();

    @Override
    public final void a() {
    }
}
