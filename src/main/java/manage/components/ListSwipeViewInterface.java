/*
 * Declares one callback that hands an implementer an int key and a String value.
 */
package manage.components;

public interface ListSwipeViewInterface {
    public void swipeViewList(int key, String value);
}
