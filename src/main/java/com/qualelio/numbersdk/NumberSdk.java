/*
 * Declares an empty public class with no fields, methods or behavior.
 */
package com.qualelio.numbersdk;

public class NumberSdk {

}
