package com.belvedor.app;

/**
 * The application creates one loader; no screen loads images through it yet.
 */
public class LazyImageLoader {
}
