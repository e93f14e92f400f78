/*
 * Holds a single private list of objects, starting out null.
 */
package app.util;

import java.util.List;

public final class ValueList
{
    private List<Object> items = null;
}
