// Stand-in for the framework's BIDataValue: marker for simple data values (facet values).
package javax.baja.data;

/**
 * Marker of simple data values.
 */
public interface BIDataValue
{
}
