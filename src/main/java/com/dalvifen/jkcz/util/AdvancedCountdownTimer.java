/*
 * Declares a public class with no fields or methods.
 */
package com.dalvifen.jkcz.util;

public class AdvancedCountdownTimer {

}
