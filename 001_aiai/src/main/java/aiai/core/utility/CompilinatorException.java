/*
 * Checked exception for a failed compilation, carrying the qualified class names involved and the
 * compiler diagnostics collected for them.
 */
package aiai.core.utility;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.tools.DiagnosticCollector;
import javax.tools.JavaFileObject;

public class CompilinatorException extends Exception
{
    private static final long serialVersionUID = 5165641325072468779L;
    private Set<String> classNames;
    /**
     * Transient, so diagnostics are not serialized and come back null after deserialization.
     */
    transient private DiagnosticCollector<JavaFileObject> diagnostics;

    public CompilinatorException( final String msg, Set<String> qualifiedClassNames, DiagnosticCollector<JavaFileObject> diagnostics )
    {
        super(msg);
        // Copies the names so later changes to the caller's set leave the exception unchanged; a
        // null set throws here.
        classNames = new HashSet<>(qualifiedClassNames);
        this.diagnostics = diagnostics;
    }

    public CompilinatorException( final Set<String> qualifiedClassNames, final Throwable cause, final DiagnosticCollector<JavaFileObject> diagnostics )
    {
        super(cause);
        classNames = new HashSet<>(qualifiedClassNames);
        this.diagnostics = diagnostics;
    }

    public DiagnosticCollector<JavaFileObject> getDiagnostics() { return diagnostics; }

    /**
     * Read-only view of the internal copy.
     */
    public Collection<String> getClassNames() { return Collections.unmodifiableSet(classNames); }
}
