/*
 * An empty class with no fields or methods.
 */
package com.cyrozo.speakerbooster.volumebooster.musicequalizer.dialog;

public class AdManager {
}
