package aiai.core.utility;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.URI;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.tools.DiagnosticCollector;
import javax.tools.FileObject;
import javax.tools.ForwardingJavaFileManager;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileManager;
import javax.tools.JavaFileObject;
import javax.tools.SimpleJavaFileObject;
import javax.tools.ToolProvider;

/**
 * Compiles Java source held in a string and loads the resulting class, all in memory. The source
 * sees the class path of the running program. Needs a JDK (the jdk.compiler module) at run time.
 *
 * @param <T> the type the compiled class is used as
 */
public class Compilinator<T>
{
	private final ClassLoader parent;
	/**
	 * This map is shared by every compile on this instance and keyed by binary name (e.g. a.B$C),
	 * so a later compile replaces classes of the same name.
	 */
	private final Map<String, ByteArrayOutputStream> classBytes = new HashMap<>();

	/**
	 * @param parent loader of the classes the source uses; null for the loader of this class
	 */
	public Compilinator(ClassLoader parent)
	{
		this.parent = parent != null ? parent : Compilinator.class.getClassLoader();
	}

	/**
	 * @param qualifiedClassName name of the (public, top-level) class in javaSource
	 * @return the loaded class
	 * @throws CompilinatorException with the compiler's diagnostics if compiling or loading fails
	 */
	@SuppressWarnings("unchecked")
	public Class<T> compile(String qualifiedClassName, String javaSource) throws CompilinatorException
	{
		Set<String> names = Collections.singleton(qualifiedClassName);
		DiagnosticCollector<JavaFileObject> diagnostics = new DiagnosticCollector<>();
		JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
		if (compiler == null)
			throw new CompilinatorException("No Java compiler available (a JDK is needed)", names, diagnostics);

		// javac checks the public class against this file name, so qualifiedClassName must name
		// that class.
		JavaFileObject source = new SimpleJavaFileObject(
				URI.create("string:///" + qualifiedClassName.replace('.', '/') + JavaFileObject.Kind.SOURCE.extension),
				JavaFileObject.Kind.SOURCE)
		{
			@Override
			public CharSequence getCharContent(boolean ignoreEncodingErrors)
			{
				return javaSource;
			}
		};

		JavaFileManager fileManager = new ForwardingJavaFileManager<JavaFileManager>(
				compiler.getStandardFileManager(diagnostics, null, null))
		{
			@Override
			public JavaFileObject getJavaFileForOutput(Location location, String className, JavaFileObject.Kind kind,
					FileObject sibling)
			{
				// Every class file, nested and anonymous ones included, goes to memory under its
				// binary name; nothing is written to disk.
				return new SimpleJavaFileObject(URI.create("bytes:///" + className.replace('.', '/') + kind.extension), kind)
				{
					@Override
					public OutputStream openOutputStream()
					{
						ByteArrayOutputStream out = new ByteArrayOutputStream();
						// The stream is stored before javac writes the bytes; the bytes are read
						// only after compilation has finished.
						classBytes.put(className, out);
						return out;
					}
				};
			}
		};

		Boolean ok = compiler.getTask(null, fileManager, diagnostics, null, null, Collections.singletonList(source)).call();
		if (!ok)
			throw new CompilinatorException("Compilation of " + qualifiedClassName + " failed", names, diagnostics);

		// A new loader is made for each compile, so the same name can be compiled again as a new
		// class.
		ClassLoader loader = new ClassLoader(parent)
		{
			@Override
			protected Class<?> findClass(String name) throws ClassNotFoundException
			{
				ByteArrayOutputStream out = classBytes.get(name);
				if (out == null)
					throw new ClassNotFoundException(name);
				byte[] bytes = out.toByteArray();
				return defineClass(name, bytes, 0, bytes.length);
			}
		};
		try
		{
			// loadClass asks the parent first, so a class of the same name that the parent can
			// load is returned instead of the compiled one.
			return (Class<T>) loader.loadClass(qualifiedClassName);
		}
		catch (ClassNotFoundException e)
		{
			throw new CompilinatorException(names, e, diagnostics);
		}
	}
}
