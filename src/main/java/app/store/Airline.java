/*
 * Holds one airline's code, image and name as public fields, which are set directly and never
 * checked.
 */
package app.store;

/**
 * An airline of the delivery flight search's spinner (from the airline list's entries).
 */
public class Airline {
    public String code;
    public String image;
    public String name;
}
