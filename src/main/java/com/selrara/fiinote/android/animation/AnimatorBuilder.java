package com.selrara.fiinote.android.animation;

import android.animation.ValueAnimator;
import android.util.Property;

/**
 * A float animator that writes each value into a named property ("alpha", "translationY", ...)
 * of its target, through the target's setter. Target and property can change until it runs.
 */
public class AnimatorBuilder extends ValueAnimator implements ValueAnimator.AnimatorUpdateListener {
    private Object target;
    private String property;
    private Property<Object, Float> setter;

    public AnimatorBuilder() {
        addUpdateListener(this);
    }

    public static AnimatorBuilder ofFloat(Object target, String property, float... values) {
        AnimatorBuilder animator = new AnimatorBuilder();
        animator.target = target;
        animator.property = property;
        animator.setFloatValues(values);
        return animator;
    }

    /**
     * The animator is ready once made; build only closes the ofFloat chain.
     */
    public final AnimatorBuilder build() {
        return this;
    }

    public final void setProperty(String property) {
        this.property = property;
        this.setter = null;
    }

    @Override
    public void setTarget(Object target) {
        this.target = target;
        this.setter = null;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onAnimationUpdate(ValueAnimator animation) {
        if (target == null || property == null) return;
        // Looked up on first use, since target and property may still change before the start.
        if (setter == null) setter = Property.of((Class<Object>) target.getClass(), Float.class, property);
        setter.set(target, (Float) getAnimatedValue());
    }
}
