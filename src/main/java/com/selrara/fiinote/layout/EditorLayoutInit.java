package com.selrara.fiinote.layout;

/**
 * Stands for the editor screen; EditorScreenLayout creates one before it sizes layout_editor.
 */
final class EditorLayoutInit {
}
