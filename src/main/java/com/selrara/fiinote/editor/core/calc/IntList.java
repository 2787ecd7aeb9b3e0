/*
 * Growable list of ints whose items sit in the first size slots of values.
 */
package com.selrara.fiinote.editor.core.calc;

public final class IntList {
    public int size;
    public int[] values;

    {
        // Starts with room for ten; the explicit zeros match Java's defaults.
        int[] valuesArray = new int[10];
        valuesArray[0] = 0;
        valuesArray[1] = 0;
        valuesArray[2] = 0;
        valuesArray[3] = 0;
        valuesArray[4] = 0;
        valuesArray[5] = 0;
        valuesArray[6] = 0;
        valuesArray[7] = 0;
        valuesArray[8] = 0;
        valuesArray[9] = 0;
        this.values = valuesArray;
    }

    public final void add(int data) {
        // When full, the items are copied into an array ten longer, e.g. size 10 gives length 20.
        // Readers of values must stop at size.
        if (this.size == this.values.length) {
            int[] newArr = new int[(this.size + 10)];
            System.arraycopy(this.values, 0, newArr, 0, this.size);
            this.values = newArr;
        }
        int[] iArr = this.values;
        int i = this.size;
        this.size = i + 1;
        iArr[i] = data;
    }
}
