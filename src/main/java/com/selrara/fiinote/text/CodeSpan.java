package com.selrara.fiinote.text;

/**
 * Tag marker inserted from the left menu's tag buttons: the icon of its kind, stored like a list
 * marker under tag 111.
 */
public final class CodeSpan extends ListMarkerSpan {
	public CodeSpan() {
		super(0, null);
	}

	public CodeSpan(int kind) {
		super(kind, 0, null);
	}

	private CodeSpan(int kind, int extraId, boolean italic, boolean underline) {
		super(kind, extraId, italic, underline, null, 0);
	}

	@Override
	public final int getTag() {
		return 111;
	}

	@Override
	public final ListMarkerSpan duplicate() {
		CodeSpan copy = new CodeSpan(kind, extraId, italic, underline);
		copy.groupCount = groupCount;
		copy.symbol = symbol;
		return copy;
	}
}
