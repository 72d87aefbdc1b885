/*
 * Holds no fields or methods; the class body is empty.
 */
package com.orange.android.view.city;

public class CityAdapter {
}
