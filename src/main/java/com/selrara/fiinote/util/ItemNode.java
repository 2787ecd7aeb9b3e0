package com.selrara.fiinote.util;

/**
 * A link of an ItemList. Both links are null while the node is in no list.
 */
public class ItemNode {
	public ItemNode prev;
	public ItemNode next;
}
