package com.selrara.fiinote.layout;

/**
 * Stands for the landscape calendar panel; CalendarPanelLayout creates one before it sizes that panel.
 */
final class CalendarWideLayout {
}
