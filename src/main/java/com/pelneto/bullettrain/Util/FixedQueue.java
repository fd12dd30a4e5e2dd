/*
 * Keeps the most recent pushes with the newest at index 0; with capacity 3, pushing a, b, c, d
 * leaves d, c, b.
 */
package com.pelneto.bullettrain.Util;

public class FixedQueue<T> {

    T[] content;
    int size = 0;

    public FixedQueue(int size){
        this.content = (T[]) new Object[size];
    }

    public void push(T element){

        if (size >= 0) {
            System.arraycopy(this.content, 0, this.content, 1, size);
        }

        this.content[0] = element;
        if(size<content.length - 1){
            size++;
        }
    }

    /**
     * Slots not yet filled return null.
     */
    public T get(int i){
        return this.content[i];
    }
}
