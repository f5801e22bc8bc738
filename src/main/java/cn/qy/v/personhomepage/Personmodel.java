/*
 * Declares an empty public class with no fields or methods.
 */
package cn.qy.v.personhomepage;

public class Personmodel {
}
