/*
 * Callbacks for a change to a domain named by its key and for a saved file.
 */
package aiai.core.utility;

public interface DomainNotifier
{
    void domainChange( String domainKey );
    void savedFile( String file );
}
