/*
 * Declares an empty class with no fields, methods or supertype.
 */
package cn.norrozo.rrt.ui.dec;

public class MixActivity {}
