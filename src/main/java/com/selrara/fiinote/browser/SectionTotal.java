package com.selrara.fiinote.browser;

/**
 * The sum of the amounts booked on one tag, and how many lines booked it.
 */
final class SectionTotal {
    float sum;
    int count;
}
