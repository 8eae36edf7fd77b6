package com.telbevio.sdk;

import java.util.ArrayList;

/**
 * Items the server listed, in its order.
 */
public class ItemList<T> extends ArrayList<T> {
}
