/*
 * Declares a public class with no fields, constructors or methods.
 */
package com.zalnevex.relaxandsleep.sound;

public class VitamioPlayer {
	
}
