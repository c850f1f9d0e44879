/*
 * Stand-in for the outside adapter framework: an adapter that presents its delegate as another
 * type.
 */
package edu.stsci.tina.adapter;

public interface TinaAdapter<T>
    {
    void setDelegate(T delegate);

    T getDelegate();
    }
