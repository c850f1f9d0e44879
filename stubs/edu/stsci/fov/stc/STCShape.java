/*
 * Stand-in for the outside STC library: a region on the sky whose toString is its STC-S text.
 */
package edu.stsci.fov.stc;

public interface STCShape
    {
    }
