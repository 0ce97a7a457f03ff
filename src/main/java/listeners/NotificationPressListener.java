/*
 * An empty class with no fields or methods.
 */
package listeners;

public class NotificationPressListener {

}
