/*
 * Declares an empty class with no fields or methods.
 */
package com.welnoria.shuidianke.control;

public class CirclePercentView {

}
