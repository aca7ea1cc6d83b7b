/*
 * An empty class: it declares no fields or methods and holds no state.
 */
package co.melvono.yalla.util;

public class NotifSender {
}
