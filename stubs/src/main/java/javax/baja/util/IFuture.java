// Stand-in for the framework's IFuture: handle on the result of a posted action. The default
// post() returns the finished Invocation, which carries the result.
package javax.baja.util;

/**
 * Result of an action post.
 */
public interface IFuture
{
}
