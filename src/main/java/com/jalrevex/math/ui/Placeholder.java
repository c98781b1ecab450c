/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.jalrevex.math.ui;

class Placeholder {
}
