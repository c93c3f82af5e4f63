// Stand-in for the framework's BIStatus: an object that has a status.
package javax.baja.status;

/**
 * Object with a status.
 */
public interface BIStatus
{
  BStatus getStatus();
}
