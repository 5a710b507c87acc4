/*
 * Declares a class with no fields or methods.
 */
package com.obrilor.playview.business;

public class AggregateUiBusiness {

}
