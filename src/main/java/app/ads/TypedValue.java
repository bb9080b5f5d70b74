/*
 * Pairs a value with a Class object describing its type.
 */
package app.ads;

@SuppressWarnings({"unchecked", "unused"})
public class TypedValue {
    public Class type;
    public Object value;


}
