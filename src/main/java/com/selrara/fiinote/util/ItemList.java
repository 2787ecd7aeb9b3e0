package com.selrara.fiinote.util;

/**
 * Doubly linked list whose nodes carry their own links, so a node is in at most one list.
 */
public class ItemList {
	public ItemNode head;
	public ItemNode tail;
	public int size;

	/** Appends node at the tail. */
	public void add(ItemNode node) {
		node.next = null;
		node.prev = tail;
		if (tail == null) {
			head = node;
		} else {
			tail.next = node;
		}
		tail = node;
		size++;
	}

	public final void addFirst(ItemNode node) {
		node.prev = null;
		node.next = head;
		if (head == null) {
			tail = node;
		} else {
			head.prev = node;
		}
		head = node;
		size++;
	}

	/** Links node in right after the given node of this list. */
	public final void insertAfter(ItemNode after, ItemNode node) {
		node.prev = after;
		node.next = after.next;
		if (after.next == null) {
			tail = node;
		} else {
			after.next.prev = node;
		}
		after.next = node;
		size++;
	}

	/** Inserts node so that it ends up at index; an index at or past the end appends. */
	public final void insertAt(int index, ItemNode node) {
		ItemNode at = get(index);
		if (at == null) {
			add(node);
		} else if (at.prev == null) {
			addFirst(node);
		} else {
			insertAfter(at.prev, node);
		}
	}

	/** Returns the node at index, or null when index is outside the list. */
	public final ItemNode get(int index) {
		if (index < 0) {
			return null;
		}
		ItemNode node = head;
		for (int i = 0; node != null && i < index; i++) {
			node = node.next;
		}
		return node;
	}

	public void remove(ItemNode node) {
		if (node.prev == null) {
			head = node.next;
		} else {
			node.prev.next = node.next;
		}
		if (node.next == null) {
			tail = node.prev;
		} else {
			node.next.prev = node.prev;
		}
		node.prev = null;
		node.next = null;
		size--;
	}

	/** Moves every node of list to the tail of this list; list is left as it was. */
	public final void addAll(ItemList list) {
		if (list.head == null) {
			return;
		}
		list.head.prev = tail;
		if (tail == null) {
			head = list.head;
		} else {
			tail.next = list.head;
		}
		tail = list.tail;
		size += list.size;
	}

	/** Moves every node of list in front of this list's head; list is left as it was. */
	public final void addAllFirst(ItemList list) {
		if (list.head == null) {
			return;
		}
		list.tail.next = head;
		if (head == null) {
			tail = list.tail;
		} else {
			head.prev = list.tail;
		}
		head = list.head;
		size += list.size;
	}

	/** Forgets all nodes without touching their links, so they can be handed to another list. */
	public void clear() {
		head = null;
		tail = null;
		size = 0;
	}
}
