/*
 * Empty marker type; TouchRepeatListener and its handler only check whether their target reference
 * is null.
 */
package com.selrara.fiinote.commonviews;

public interface TouchRepeatTarget
{
}
