package com.mellevo.wonderpublish;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.a;

/**
 * Re-declares every chained option so that it returns AppRequestOptions and not the base type,
 * which keeps fluent chains typed to this class.
 */
public final class AppRequestOptions extends com.bumptech.glide.request.g_2 implements Cloneable {
    @Override
    public AppRequestOptions clone() {
        // The cast is safe because super.clone keeps the runtime class, which is
        // AppRequestOptions.
        return (AppRequestOptions) super.clone();
    }

    @Override
    public AppRequestOptions g(Class<?> type) {
        return (AppRequestOptions) super.g(type);
    }

    @Override
    public AppRequestOptions i(com.bumptech.glide.load.engine.h_2 cacheStrategy) {
        return (AppRequestOptions) super.i(cacheStrategy);
    }

    @Override
    public AppRequestOptions j(DownsampleStrategy strategy) {
        return (AppRequestOptions) super.j(strategy);
    }

    @Override
    public AppRequestOptions k(int value) {
        return (AppRequestOptions) super.k(value);
    }

    @Override
    public AppRequestOptions m(Drawable drawable) {
        return (AppRequestOptions) super.m(drawable);
    }

    @Override
    public AppRequestOptions S() {
        return (AppRequestOptions) super.S();
    }

    @Override
    public AppRequestOptions T() {
        return (AppRequestOptions) super.T();
    }

    @Override
    public AppRequestOptions U() {
        return (AppRequestOptions) super.U();
    }

    @Override
    public AppRequestOptions V() {
        return (AppRequestOptions) super.V();
    }

    /**
     * The two ints pass straight to the base method unchanged, and their meaning is defined there.
     */
    @Override
    public AppRequestOptions b0(int first, int second) {
        return (AppRequestOptions) super.b0(first, second);
    }

    @Override
    public AppRequestOptions c0(int value) {
        return (AppRequestOptions) super.c0(value);
    }

    @Override
    public AppRequestOptions d0(Drawable drawable) {
        return (AppRequestOptions) super.d0(drawable);
    }

    @Override
    public AppRequestOptions e0(Priority priority) {
        return (AppRequestOptions) super.e0(priority);
    }

    /**
     * The generic Y ties the value to the option's type, so a mismatched pair fails at compile
     * time.
     */
    @Override
    public <Y> AppRequestOptions i0(com.bumptech.glide.load.d_2<Y> option, Y value) {
        return (AppRequestOptions) super.i0(option, value);
    }

    @Override
    public AppRequestOptions j0(com.bumptech.glide.load.c_2 key) {
        return (AppRequestOptions) super.j0(key);
    }

    @Override
    public AppRequestOptions k0(float value) {
        return (AppRequestOptions) super.k0(value);
    }

    @Override
    public AppRequestOptions l0(boolean flag) {
        return (AppRequestOptions) super.l0(flag);
    }

    @Override
    public AppRequestOptions o0(com.bumptech.glide.load.h_2<Bitmap> transformation) {
        return (AppRequestOptions) super.o0(transformation);
    }

    @Override
    public AppRequestOptions s0(boolean flag) {
        return (AppRequestOptions) super.s0(flag);
    }

    /**
     * Merging another options object still returns this type, so callers can keep chaining after
     * the merge.
     */
    @Override
    public AppRequestOptions a(a<?> other) {
        return (AppRequestOptions) super.a(other);
    }

    @Override
    public AppRequestOptions b() {
        return (AppRequestOptions) super.b();
    }

    @Override
    public AppRequestOptions c() {
        return (AppRequestOptions) super.c();
    }

    @Override
    public AppRequestOptions d() {
        return (AppRequestOptions) super.d();
    }
}
