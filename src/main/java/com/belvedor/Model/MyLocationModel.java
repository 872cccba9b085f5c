package com.belvedor.Model;

/**
 * A place on the map; EasyEatApplication only holds it.
 */
public class MyLocationModel {
}
