/*
 * Declares an empty data class with no members.
 */
package com.solvevan.juntaro.jwez.data;

public class DataAreas {
}
