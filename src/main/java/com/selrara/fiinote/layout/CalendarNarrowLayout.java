package com.selrara.fiinote.layout;

/**
 * Stands for the portrait calendar panel; CalendarPanelLayout creates one before it sizes that panel.
 */
final class CalendarNarrowLayout {
}
