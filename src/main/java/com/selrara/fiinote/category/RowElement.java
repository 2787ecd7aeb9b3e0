package com.selrara.fiinote.category;

/**
 * A row of the category list; RowVisitor takes it back for reuse when the list is rebuilt.
 */
interface RowElement {
	void accept(RowVisitor visitor);
}
